package com.jaldavan.wybz.bean;

import java.util.List;

public class HomeBean {

	private List<TopAdBean> bannerMusicList;
	private List<MusicBean> hotMusicList;
	private List<MusicBean> newestMusicList;
	private String neweststart;

	public List<TopAdBean> getBannerMusicList() {
		return bannerMusicList;
	}
	public List<MusicBean> getHotMusicList() {
		return hotMusicList;
	}
	public List<MusicBean> getNewestMusicList() {
		return newestMusicList;
	}
	public String getNeweststart() {
		return neweststart;
	}
	public void setNeweststart(String neweststart) {
		this.neweststart = neweststart;
	}
}
