/*
 * Read-only system message: sender name and head image, send time, text, a picture address, a
 * detail address and the int flag issetpic.
 */
package com.jaldavan.wybz.bean;

public class SystemBean {

	private String sysname;
	private String sendtime;
	private String sysheadurl;
	private String content;
	private String picurl;
	private String detailurl;
	/**
	 * An int, so it reads as 0 when the value was never set.
	 */
	private int issetpic;

	public String getSysname() {
		return sysname;
	}
	public String getSendtime() {
		return sendtime;
	}
	public String getSysheadurl() {
		return sysheadurl;
	}
	public String getContent() {
		return content;
	}
	public String getPicurl() {
		return picurl;
	}
	public String getDetailurl() {
		return detailurl;
	}
	public int getIssetpic() {
		return issetpic;
	}
}
