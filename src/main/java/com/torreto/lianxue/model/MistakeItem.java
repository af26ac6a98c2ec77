/*
 * Serializable question entry held in ExerciseResult's question list: id, type, ability, url,
 * intro, times, and the checked and correct flags. It has to stay Serializable, or serializing an
 * ExerciseResult that holds it fails with NotSerializableException.
 */
package com.torreto.lianxue.model;

import java.io.Serializable;

public class MistakeItem implements Serializable {

	private int id;
	private int type;
	private int ability;
	private String url;
	private String intro;
	private int times;
	private boolean checked;
	private boolean correct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAbility(int ability) {
		this.ability = ability;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

}
