/*
 * Read-only trio of an itemid, a name and a picture address.
 */
package com.jaldavan.wybz.bean;

public class RecommendSongBean {

	private String itemid;
	private String name;
	private String pic;

	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
}
