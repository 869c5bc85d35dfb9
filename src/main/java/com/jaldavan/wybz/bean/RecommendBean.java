package com.jaldavan.wybz.bean;

public class RecommendBean {

	private String itemid;
	private String name;
	private String author;
	private String pic;
	private int looknum;
	private int status;

	public String getItemid() {
		return itemid;
	}
	public String getName() {
		return name;
	}
	public String getAuthor() {
		return author;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getLooknum() {
		return looknum;
	}
	public int getStatus() {
		return status;
	}
}
