/*
 * Mutable title, content and date strings for one inner message; the date stays as text, so any
 * ordering or formatting is up to callers.
 */
package com.torreto.lianxue.model;

public class InnerMsgItem {

	private String title;
	private String content;
	private String date;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
