package com.jaldavan.wybz.bean;

public class UserMusicBean {

	private String type;
	private MusicBean musicBean;
	private CzMusicBean czMusicBean;

	public String getType() {
		return type;
	}
	public MusicBean getMusicBean() {
		return musicBean;
	}
	public CzMusicBean getCzMusicBean() {
		return czMusicBean;
	}
}
