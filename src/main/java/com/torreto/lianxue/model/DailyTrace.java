/*
 * Groups one day's record: a date string, an integer news value and that day's Lesson list, which
 * setCourses stores by reference, not as a copy.
 */
package com.torreto.lianxue.model;

import java.util.List;

public class DailyTrace {

	private String date;
	private int news;
	private List<Lesson> courses;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNews() {
		return news;
	}

	public void setNews(int news) {
		this.news = news;
	}

	public List<Lesson> getCourses() {
		return courses;
	}

	public void setCourses(List<Lesson> courses) {
		this.courses = courses;
	}

}
