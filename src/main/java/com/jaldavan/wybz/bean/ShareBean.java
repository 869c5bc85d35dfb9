/*
 * Immutable: the constructor sets all six values and there are no setters. The arguments run
 * title, author, content, link, pic, playurl, so swapping two of them still compiles but mixes up
 * the fields.
 */
package com.jaldavan.wybz.bean;

public class ShareBean {

	private String title;
	private String author;
	private String content;
	private String link;
	private String pic;
	private String playurl;

	public ShareBean(String title, String author, String content, String link, String pic, String playurl) {
		this.title = title;
		this.author = author;
		this.content = content;
		this.link = link;
		this.pic = pic;
		this.playurl = playurl;
	}

	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
	public String getContent() {
		return content;
	}
	public String getLink() {
		return link;
	}
	public String getPic() {
		return pic;
	}
}
