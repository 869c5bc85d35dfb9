/*
 * Read-only record of a title, description, link and cover image address, all strings.
 */
package com.jaldavan.wybz.bean;

public class MusicDetail {

	private String title;
	private String description;
	private String url;
	private String coverUrl;

	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getUrl() {
		return url;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
}
