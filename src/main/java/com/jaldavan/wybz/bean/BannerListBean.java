/*
 * Read-only pair of a work's itemid and its picture address, with getters only.
 */
package com.jaldavan.wybz.bean;

public class BannerListBean {

	private String itemid;
	private String pic;

	public String getItemid() {
		return itemid;
	}
	public String getPic() {
		return pic;
	}
}
