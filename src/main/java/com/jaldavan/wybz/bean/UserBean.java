/*
 * Mutable user record in which every field except nickname has a setter. status is an int that
 * defaults to 0; the other fields are strings that default to null.
 */
package com.jaldavan.wybz.bean;

public class UserBean {

	private String userid;
	private String name;
	private String nickname;
	private String state;
	private String headurl;
	private int status;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
