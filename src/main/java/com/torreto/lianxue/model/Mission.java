/*
 * Mutable mission record: id, name, rating, full, a clear flag, times and its Stage list.
 * setStages stores the list by reference.
 */
package com.torreto.lianxue.model;

import java.util.List;

public class Mission {

	private int id;
	private String name;
	private int rating;
	private int full;
	private boolean clear;
	private int times;
	/**
	 * Each Stage carries its own rating, times and locked flag, separate from the mission-level
	 * rating and times held here.
	 */
	private List<Stage> stages;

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

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getFull() {
		return full;
	}

	public void setFull(int full) {
		this.full = full;
	}

	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setStages(List<Stage> stages) {
		this.stages = stages;
	}

}
