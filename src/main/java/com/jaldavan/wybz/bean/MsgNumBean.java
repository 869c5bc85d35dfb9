package com.jaldavan.wybz.bean;

public class MsgNumBean {

	private int commentnum;
	private int zannum;
	private int fovnum;

	public int getCommentnum() {
		return commentnum;
	}
	public int getZannum() {
		return zannum;
	}
	public int getFovnum() {
		return fovnum;
	}
}
