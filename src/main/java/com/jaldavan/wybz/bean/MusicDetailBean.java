/*
 * Serializable detail of one work: identity, author, media addresses, lyrics, counters, the nested
 * CommentList, and prev and next values. Only is_zan, isfov, fovnum and upnum have setters, so
 * those are the fields that can be updated in place once the object exists.
 */
package com.jaldavan.wybz.bean;

import java.io.Serializable;
import java.util.List;

public class MusicDetailBean implements Serializable {

	private String itemid;
	private String name;
	private String author;
	private String authorid;
	private String headurl;
	private String pic;
	private String playurl;
	private String lyrics;
	private String times;
	private String createday;
	private String hotid;
	/**
	 * A String here, unlike the int is_zan in LyricsdisplayBean.
	 */
	private String is_zan;
	private boolean isfov;
	/**
	 * fovnum and upnum are ints here, while looknum stays a String.
	 */
	private int fovnum;
	private int upnum;
	private String looknum;
	private CommentList commentlist;
	private String prev;
	private String next;

	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public String getAuthor() {
		return author;
	}
	public String getAuthorid() {
		return authorid;
	}
	public String getHeadurl() {
		return headurl;
	}
	public String getPic() {
		return pic;
	}
	public String getPlayurl() {
		return playurl;
	}
	public String getLyrics() {
		return lyrics;
	}
	public String getTimes() {
		return times;
	}
	public String getCreateday() {
		return createday;
	}
	public String getPrev() {
		return prev;
	}
	public String getNext() {
		return next;
	}
	public String getHotid() {
		return hotid;
	}
	public String getIs_zan() {
		return is_zan;
	}
	public void setIs_zan(String is_zan) {
		this.is_zan = is_zan;
	}
	public boolean isfov() {
		return isfov;
	}
	public void setIsfov(boolean isfov) {
		this.isfov = isfov;
	}
	public int getFovnum() {
		return fovnum;
	}
	public void setFovnum(int fovnum) {
		this.fovnum = fovnum;
	}
	public int getUpnum() {
		return upnum;
	}
	public void setUpnum(int upnum) {
		this.upnum = upnum;
	}
	public String getLooknum() {
		return looknum;
	}
	public CommentList getCommentlist() {
		return commentlist;
	}

	/**
	 * Static nested, so it can be created without an outer instance. It is Serializable too, which
	 * keeps the whole detail serializable together with its CommentBean items.
	 */
	public static class CommentList implements Serializable {

		private List<CommentBean> items;

		public List<CommentBean> getItems() {
			return items;
		}
		public void setItems(List<CommentBean> items) {
			this.items = items;
		}
	}
}
