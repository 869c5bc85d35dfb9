/*
 * Read-only record behind one InforCommentAdapter row: id is the value the reply button posts in
 * Event.ReplyComment, and name, head image, comment, addtime and musicName fill the row.
 */
package com.jaldavan.wybz.bean;

public class InforCommentBean {

	private String workid;
	private String id;
	private String name;
	private String headurl;
	private String comment;
	private String addtime;
	private String musicName;

	public String getWorkid() {
		return workid;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getHeadurl() {
		return headurl;
	}
	public String getComment() {
		return comment;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getMusicName() {
		return musicName;
	}
}
