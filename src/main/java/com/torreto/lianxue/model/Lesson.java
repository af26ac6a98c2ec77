/*
 * Serializable lesson record: id, name, thumbnail, category text, type, learner count, process and
 * progress, rating, date, intro, and the learned and recommend flags. Being Serializable lets a
 * lesson travel through Java serialization, such as an Intent extra.
 */
package com.torreto.lianxue.model;

import java.io.Serializable;

public class Lesson implements Serializable {

	private int id;
	private String name;
	private String thumb;
	private String category;
	private int type;
	private int learnerCount;
	/**
	 * process is an int and progress a double; they are separate fields, and setting one leaves
	 * the other unchanged.
	 */
	private int process;
	/**
	 * A double, so fractional values such as 0.75 are kept as given; nothing here clamps them to a
	 * range.
	 */
	private double progress;
	private int rating;
	private String date;
	private String intro;
	/**
	 * Both flags default to false, so a lesson that is never given them reads as not learned and
	 * not recommended.
	 */
	private boolean learned;
	private boolean recommend;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLearnerCount() {
		return learnerCount;
	}

	public void setLearnerCount(int learnerCount) {
		this.learnerCount = learnerCount;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public boolean isLearned() {
		return learned;
	}

	public void setLearned(boolean learned) {
		this.learned = learned;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

}
