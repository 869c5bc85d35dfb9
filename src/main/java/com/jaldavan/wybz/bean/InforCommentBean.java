package com.jaldavan.wybz.bean;

public class InforCommentBean {

	private String workid;

	public String getWorkid() {
		return workid;
	}
}
