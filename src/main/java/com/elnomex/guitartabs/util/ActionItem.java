package com.elnomex.guitartabs.util;

/**
 * One entry of a {@link QuickAction} menu. Only a title is shown.
 */
public class ActionItem {

	private String title;

	/**
	 * @return the text shown for this entry
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the text shown for this entry
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
