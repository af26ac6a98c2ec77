/*
 * Mutable stage record of the kind Mission keeps in its stage list: id, name, index, rating, times
 * and a locked flag.
 */
package com.torreto.lianxue.model;

public class Stage {

	private int id;
	private String name;
	private int index;
	private int rating;
	private int times;
	/**
	 * Defaults to false, so a stage reads as unlocked until setLocked(true) is called.
	 */
	private boolean locked;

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

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}
