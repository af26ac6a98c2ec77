/*
 * Serializable mark record: id, marked text, note, position, expression and date strings. Every
 * field is read back exactly as it was set.
 */
package com.torreto.lianxue.model;

import java.io.Serializable;

public class MarkModel implements Serializable {

	private int id;
	private String text;
	private String note;
	/**
	 * Stored as a double, so fractional positions are kept; it defaults to 0 when never set.
	 */
	private double position;
	private String expression;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(double position) {
		this.position = position;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
