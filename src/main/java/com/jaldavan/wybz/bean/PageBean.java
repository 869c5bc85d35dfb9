/*
 * Holds a single id string behind a getter.
 */
package com.jaldavan.wybz.bean;

public class PageBean {

	private String id;

	public String getId() {
		return id;
	}
}
