/*
 * Serializable holder of a column's id, name and numeric type; being Serializable lets instances
 * pass through Java serialization, such as Intent extras.
 */
package com.torreto.lianxue.model;

import java.io.Serializable;

public class Column implements Serializable {

	private int id;
	private String name;
	private int type;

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

	public void setType(int type) {
		this.type = type;
	}

}
