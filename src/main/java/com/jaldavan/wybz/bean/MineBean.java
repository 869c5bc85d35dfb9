/*
 * Profile record: name, info and head image, plus three lists, with works and favorites as
 * MusicBean and lyrics as LyricBean. The getters return the stored lists themselves, not copies.
 */
package com.jaldavan.wybz.bean;

import java.util.List;

public class MineBean {

	private String name;
	private String info;
	private String headurl;
	private List<MusicBean> workList;
	private List<MusicBean> fovList;
	private List<LyricBean> lyricList;

	public String getName() {
		return name;
	}
	public String getInfo() {
		return info;
	}
	public String getHeadurl() {
		return headurl;
	}
	public List<MusicBean> getWorkList() {
		return workList;
	}
	public List<MusicBean> getFovList() {
		return fovList;
	}
	public List<LyricBean> getLyricList() {
		return lyricList;
	}
}
