/*
 * Read-only pair of a picture address and a link address, with getters only.
 */
package com.jaldavan.wybz.bean;

public class ActBean {

	private String pic;
	private String url;

	public String getPic() {
		return pic;
	}
	public String getUrl() {
		return url;
	}
}
