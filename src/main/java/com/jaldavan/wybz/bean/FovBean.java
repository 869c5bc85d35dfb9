/*
 * Holds only a head image address behind a single getter.
 */
package com.jaldavan.wybz.bean;

public class FovBean {

	private String headurl;

	public String getHeadurl() {
		return headurl;
	}
}
