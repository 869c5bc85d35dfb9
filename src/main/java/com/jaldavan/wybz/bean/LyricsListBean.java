/*
 * Pairs an item title with a list of strings; the setter stores the list reference as given,
 * without copying.
 */
package com.jaldavan.wybz.bean;

import java.util.List;

public class LyricsListBean {
	
	private String itemtitle;
	private List<String> lyricsList;
	public String getItemtitle() {
		return itemtitle;
	}
	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}
	public List<String> getLyricsList() {
		return lyricsList;
	}
	public void setLyricsList(List<String> lyricsList) {
		this.lyricsList = lyricsList;
	}

}
