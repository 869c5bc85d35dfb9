/*
 * Read-only pair of an error code and a message, both strings.
 */
package com.jaldavan.wybz.bean;

public class MsgBean {

	private String errorcode;
	private String message;

	public String getErrorcode() {
		return errorcode;
	}
	public String getMessage() {
		return message;
	}
}
