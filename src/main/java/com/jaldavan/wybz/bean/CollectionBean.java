/*
 * Read-only record of a collection entry: who (name and head image), when (addtime) and which work
 * (musicName and musicId), all kept as strings.
 */
package com.jaldavan.wybz.bean;

public class CollectionBean {

	private String headurl;
	private String name;
	private String addtime;
	private String musicName;
	private String musicId;

	public String getHeadurl() {
		return headurl;
	}
	public String getName() {
		return name;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getMusicName() {
		return musicName;
	}
	public String getMusicId() {
		return musicId;
	}
}
