/*
 * Serializable result of one exercise: correct rate, start and end progress, a duration and the
 * MistakeItem question list. MistakeItem is Serializable too, so the whole result serializes
 * together with its list.
 */
package com.torreto.lianxue.model;

import java.io.Serializable;
import java.util.List;

public class ExerciseResult implements Serializable {

	/**
	 * These three fields are boxed Doubles, so they stay null when never set, unlike duration,
	 * which defaults to 0; unboxing a null from their getters throws NullPointerException.
	 */
	private Double correctRate;
	private Double startProgress;
	private Double endProgress;
	private int duration;
	private List<MistakeItem> questions;

	public Double getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(Double correctRate) {
		this.correctRate = correctRate;
	}

	public Double getStartProgress() {
		return startProgress;
	}

	public void setStartProgress(Double startProgress) {
		this.startProgress = startProgress;
	}

	public Double getEndProgress() {
		return endProgress;
	}

	public void setEndProgress(Double endProgress) {
		this.endProgress = endProgress;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public List<MistakeItem> getQuestions() {
		return questions;
	}

	public void setQuestions(List<MistakeItem> questions) {
		this.questions = questions;
	}

}
