/*
 * Mutable message entry with title, content, an int count, a date string and an int type; type and
 * count are kept as raw numbers, with no mapping or validation here.
 */
package com.torreto.lianxue.model;

public class MsgItem {

	private String title;
	private String content;
	private int count;
	private String date;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
