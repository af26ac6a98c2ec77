/*
 * Mutable mistake category: id, name and an int count, each stored and returned exactly as set,
 * with no range check on count.
 */
package com.torreto.lianxue.model;

public class MistakeCategory {

	private int id;
	private String name;
	private int count;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
