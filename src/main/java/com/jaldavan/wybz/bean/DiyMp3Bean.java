/*
 * Plain data holder for three strings, connectid, mp3 and mp3times, each stored and returned by
 * its setter and getter without checks.
 */
package com.jaldavan.wybz.bean;

public class DiyMp3Bean {
	
	private String connectid;
	private String mp3;
	private String mp3times;
	
	public String getConnectid() {
		return connectid;
	}
	public void setConnectid(String connectid) {
		this.connectid = connectid;
	}
	public String getMp3() {
		return mp3;
	}
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}
	public String getMp3times() {
		return mp3times;
	}
	public void setMp3times(String mp3times) {
		this.mp3times = mp3times;
	}

}
