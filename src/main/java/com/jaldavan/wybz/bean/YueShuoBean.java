package com.jaldavan.wybz.bean;

public class YueShuoBean {

	private String itemid;

	public String getItemid() {
		return itemid;
	}
}
