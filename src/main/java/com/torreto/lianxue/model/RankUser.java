/*
 * Mutable ranking row for one user: id, real name, department, avatar string, gender, ranking,
 * rating and accuracy, each stored exactly as set.
 */
package com.torreto.lianxue.model;

public class RankUser {

	private int id;
	private String realName;
	private String department;
	private String avatar;
	/**
	 * A raw int; this class maps it to no labels.
	 */
	private int gender;
	private int ranking;
	private int rating;
	/**
	 * A double, so fractional values are kept; the scale of the number is set by whoever fills it,
	 * not by this class.
	 */
	private double accuracy;

	public void setId(int id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

}
