/*
 * Mutable summary of one period: id, name, number, year and duration, all stored as given.
 * duration is a plain int, and this class does not fix its unit.
 */
package com.torreto.lianxue.model;

public class PeriodSummary {

	private int id;
	private String name;
	private int number;
	private int year;
	private int duration;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
