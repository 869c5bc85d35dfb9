/*
 * Work record read by the list adapters: AllSongAdapter uses pic, name, author, looknum and
 * status, and AdAdapter uses itemid and pic. Counts such as looknum, fovnum and upnum are strings,
 * while status is an int. Apart from the pic setter, only the two boolean flags can be changed,
 * and they hold per-item UI state.
 */
package com.jaldavan.wybz.bean;

public class MusicBean {

	private String itemid;
	private String name;
	private String author;
	private String pic;
	private String looknum;
	private String fovnum;
	private String upnum;
	/**
	 * An int, so it reads as 0 when never set; AllSongAdapter treats only 1 specially.
	 */
	private int status;
	private String createday;
	private boolean ischecked;
	private boolean isvisibleselect;

	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public String getAuthor() {
		return author;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getLooknum() {
		return looknum;
	}
	public String getFovnum() {
		return fovnum;
	}
	public String getUpnum() {
		return upnum;
	}
	public int getStatus() {
		return status;
	}
	public String getCreateday() {
		return createday;
	}
	public boolean ischecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	public boolean isvisibleselect() {
		return isvisibleselect;
	}
	public void setIsvisibleselect(boolean isvisibleselect) {
		this.isvisibleselect = isvisibleselect;
	}
}
