/*
 * Serializable push message: id, a userId, title, content, url, a dismiss flag and an int type.
 * Being Serializable lets it travel through Java serialization, such as an Intent extra.
 */
package com.torreto.lianxue.model;

import java.io.Serializable;

public class PushMessage implements Serializable {

	private int id;
	private int userId;
	private String title;
	private String content;
	private String url;
	/**
	 * Defaults to false when the setter is never called.
	 */
	private boolean dismiss;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isDismiss() {
		return dismiss;
	}

	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
