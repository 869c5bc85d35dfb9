/*
 * Read-only template record; DiyAdapter shows its name and pic, while itemid, playurl, times and
 * the int type are not read there.
 */
package com.jaldavan.wybz.bean;

public class TemplateBean {

	private String itemid;
	private String name;
	private String pic;
	private String playurl;
	private String times;
	private int type;

	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public String getPic() {
		return pic;
	}
	public String getPlayurl() {
		return playurl;
	}
	public String getTimes() {
		return times;
	}
	public int getType() {
		return type;
	}
}
