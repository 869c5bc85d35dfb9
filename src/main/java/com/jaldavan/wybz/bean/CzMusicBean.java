/*
 * Mutable record with a getter and a setter for each of its thirteen fields, all held as strings,
 * including number-like ones such as speed, times and recordSize. UserMusicBean holds one
 * alongside a MusicBean.
 */
package com.jaldavan.wybz.bean;

public class CzMusicBean {

	private String id;
	private String title;
	private String lyrics;
	private String createtype;
	private String hotid;
	private String diyids;
	/**
	 * speed and useheadset are strings, so any number or yes/no meaning must be parsed by the
	 * reader; both are null until set.
	 */
	private String speed;
	private String useheadset;
	private String playurl;
	private String times;
	/**
	 * Holds raw text only; nothing in this class parses it.
	 */
	private String json;
	/**
	 * A string, not a number, so comparing or adding sizes needs a parse first.
	 */
	private String recordSize;
	private String createtime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLyrics() {
		return lyrics;
	}
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}
	public String getCreatetype() {
		return createtype;
	}
	public void setCreatetype(String createtype) {
		this.createtype = createtype;
	}
	public String getHotid() {
		return hotid;
	}
	public void setHotid(String hotid) {
		this.hotid = hotid;
	}
	public String getDiyids() {
		return diyids;
	}
	public void setDiyids(String diyids) {
		this.diyids = diyids;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getUseheadset() {
		return useheadset;
	}
	public void setUseheadset(String useheadset) {
		this.useheadset = useheadset;
	}
	public String getPlayurl() {
		return playurl;
	}
	public void setPlayurl(String playurl) {
		this.playurl = playurl;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public String getRecordSize() {
		return recordSize;
	}
	public void setRecordSize(String recordSize) {
		this.recordSize = recordSize;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
