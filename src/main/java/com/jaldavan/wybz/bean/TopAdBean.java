/*
 * Data holder of four strings: imgurl, des, targettype and targetval. Each setter stores its value
 * unchecked and each getter returns it unchanged, so any parsing is left to callers.
 */
package com.jaldavan.wybz.bean;

public class TopAdBean {
	
	private String imgurl;
	private String des;
	private String targettype;
	private String targetval;
	
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getTargettype() {
		return targettype;
	}
	public void setTargettype(String targettype) {
		this.targettype = targettype;
	}
	public String getTargetval() {
		return targetval;
	}
	public void setTargetval(String targetval) {
		this.targetval = targetval;
	}

}
