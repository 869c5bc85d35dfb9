/*
 * Lyric entry: its text fields are read through getters, while title, pic and two boolean flags
 * can be changed through setters. sampleid is an int, so it reads as 0 when never set.
 */
package com.jaldavan.wybz.bean;

public class LyricBean {

	private String itemid;
	private String id;
	private String title;
	private String time;
	private String createday;
	private String author;
	private String lyrics;
	private int sampleid;
	private String pic;
	/**
	 * Both flags start false and change only through their setters, so state kept here stays with
	 * the item rather than with a reused row view.
	 */
	private boolean ischecked;
	private boolean isvisibleselect;

	public String getItemid() {
		return itemid;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTime() {
		return time;
	}
	public String getCreateday() {
		return createday;
	}
	public String getAuthor() {
		return author;
	}
	public String getLyrics() {
		return lyrics;
	}
	public int getSampleid() {
		return sampleid;
	}
	public void setPic(String pic) {
		this.pic = pic;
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
