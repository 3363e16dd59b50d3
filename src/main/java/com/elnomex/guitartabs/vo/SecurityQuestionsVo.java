package com.elnomex.guitartabs.vo;

/**
 * One account security question: the id sent back to the server and the text shown to the user.
 */
public class SecurityQuestionsVo {
	private String id;
	private String text;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
