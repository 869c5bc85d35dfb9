/*
 * Read-only record pairing a work (musicId, musicName) with a name, head picture URL and addtime,
 * all strings; with getters only, unset fields stay null.
 */
package com.jaldavan.wybz.bean;

public class ZambiaBean {

	private String musicId;
	private String name;
	private String headurl;
	private String addtime;
	private String musicName;

	public String getMusicId() {
		return musicId;
	}
	public String getName() {
		return name;
	}
	public String getHeadurl() {
		return headurl;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getMusicName() {
		return musicName;
	}
}
