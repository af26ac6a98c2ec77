package com.torreto.lianxue.model;

/**
 * Holds one answer: question id, order, answer text and an answered flag, each stored exactly as
 * set.
 */
public class AnswerRecord {

	private int questionId;
	private int order;
	private String answer;
	private boolean answered;

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

}
