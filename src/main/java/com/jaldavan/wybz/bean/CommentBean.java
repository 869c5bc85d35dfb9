/*
 * A comment with its id, author, head image, text and day, plus child comments of the same type,
 * so replies nest into a tree. Because it is Serializable, the concrete child list must be
 * serializable too for a whole tree to pass through Java serialization.
 */
package com.jaldavan.wybz.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {

	private String id;
	private String name;
	private String headurl;
	private String comment;
	private String createday;
	/**
	 * Each child is a CommentBean and may carry its own childcommentlist.
	 */
	private List<CommentBean> childcommentlist;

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
	public String getCreateday() {
		return createday;
	}
	public List<CommentBean> getChildcommentlist() {
		return childcommentlist;
	}
}
