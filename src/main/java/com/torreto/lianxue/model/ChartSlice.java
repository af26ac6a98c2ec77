/*
 * One chart slice whose value is fixed by the constructor; color, start angle, sweep angle and
 * percent are filled in later through setters.
 */
package com.torreto.lianxue.model;

public class ChartSlice {

	/**
	 * Set only by the constructor, with no setter, so a slice's value cannot change after it is
	 * created.
	 */
	private int value;
	private int color;
	private float startAngle;
	private float sweepAngle;
	private float percent;

	public ChartSlice(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

}
