/*
 * Read-only pair of yunjiao and text strings.
 */
package com.jaldavan.wybz.bean;

public class RhymeBean {

	private String yunjiao;
	private String text;

	public String getYunjiao() {
		return yunjiao;
	}
	public String getText() {
		return text;
	}
}
