package com.jaldavan.wybz.bean;

public class ZambiaBean {

	private String musicId;

	public String getMusicId() {
		return musicId;
	}
}
