/*
 * Holds a district's id, display name and url string. The setters store values as given, without
 * validating or parsing the url.
 */
package com.torreto.lianxue.model;

public class DistrictItem {

	private int id;
	private String name;
	private String url;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
