/*
 * Pairs a type tag with a MusicBean and a CzMusicBean, all fixed by the constructor. The tag
 * decides which of the two beans is meant, and the class does not check that the filled bean
 * matches it.
 */
package com.jaldavan.wybz.bean;

public class UserMusicBean {

	private String type;
	private MusicBean musicBean;
	private CzMusicBean czMusicBean;

	/** type "over": uploaded (musicBean); otherwise local, not uploaded yet (czMusicBean). */
	public UserMusicBean(String type, MusicBean musicBean, CzMusicBean czMusicBean) {
		this.type = type;
		this.musicBean = musicBean;
		this.czMusicBean = czMusicBean;
	}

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
