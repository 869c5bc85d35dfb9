package com.jaldavan.wybz.bean;

public class MusicDetail {

	private String id;
	private String title;
	private String author;
	private String description;
	private String url;
	private String coverUrl;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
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
