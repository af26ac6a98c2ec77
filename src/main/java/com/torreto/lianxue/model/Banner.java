package com.torreto.lianxue.model;

/**
 * Mutable holder for one banner entry: numeric id, title, thumbnail reference, source and date,
 * all kept as the strings given, with no parsing or checks in the setters.
 */
public class Banner {

	private int id;
	private String title;
	private String thumb;
	private String source;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
