/*
 * Read-only record of one listed work: fields have getters but no setters or constructor, so each
 * keeps its default (null or 0) unless set by reflection, such as a JSON parser.
 */
package com.jaldavan.wybz.bean;

public class WeekListBean {

	private String itemid;
	private String pic;
	private String name;
	private String author;
	private int looknum;
	private String hotname;
	private int createday;

	public String getItemid() {
		return itemid;
	}
	public String getPic() {
		return pic;
	}
	public String getName() {
		return name;
	}
	public String getAuthor() {
		return author;
	}
	public int getLooknum() {
		return looknum;
	}
	public String getHotname() {
		return hotname;
	}
	public int getCreateday() {
		return createday;
	}
}
