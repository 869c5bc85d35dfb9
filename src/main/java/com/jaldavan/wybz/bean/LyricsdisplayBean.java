/*
 * Serializable lyric display record. Only name, lyrics and sampleid have setters; id, author
 * fields, head image, is_zan, day and picture can only be read.
 */
package com.jaldavan.wybz.bean;

import java.io.Serializable;

public class LyricsdisplayBean implements Serializable {

	private String itemid;
	private String name;
	private String lyrics;
	private int sampleid;
	private String authorid;
	private String author;
	private String headurl;
	/**
	 * is_zan is an int here but a String in MusicDetailBean, so moving the value between the two
	 * needs a conversion.
	 */
	private int is_zan;
	private String createday;
	private String pic;

	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLyrics() {
		return lyrics;
	}
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}
	public int getSampleid() {
		return sampleid;
	}
	public void setSampleid(int sampleid) {
		this.sampleid = sampleid;
	}
	public String getAuthorid() {
		return authorid;
	}
	public String getAuthor() {
		return author;
	}
	public String getHeadurl() {
		return headurl;
	}
	public int getIs_zan() {
		return is_zan;
	}
	public String getCreateday() {
		return createday;
	}
	public String getPic() {
		return pic;
	}
}
