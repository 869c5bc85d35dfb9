/*
 * Read-only trio of a name, a color and a times value, all strings.
 */
package com.jaldavan.wybz.bean;

public class MakeBean {

	private String name;
	private String color;
	private String times;

	public String getName() {
		return name;
	}
	public String getColor() {
		return color;
	}
	public String getTimes() {
		return times;
	}
}
