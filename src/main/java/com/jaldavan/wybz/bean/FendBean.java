/*
 * Mutable triple of a user id, free-text content and a phone number, each with a getter and a
 * setter; none of the values is checked.
 */
package com.jaldavan.wybz.bean;

public class FendBean {

	private String userId;
	private String content;
	private String phone;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
