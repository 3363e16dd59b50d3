package com.elnomex.guitartabs.vo;

import java.util.ArrayList;

/**
 * One group of the tab browser list: the category title (a letter, artist, difficulty or genre)
 * and the tabs filed under it.
 */
public class TabBrowserCategoryListVo {

	String category;
	/**
	 * Stays null until initializeList runs; addTab needs it set.
	 */
	private ArrayList<TabBrowserListItemVo> list;

	/**
	 * Return list of tabs for given category
	 * @return
	 */
	public ArrayList<TabBrowserListItemVo> getList() {
		return list;
	}

	/**
	 * Return category
	 * @return
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Set category
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Initialize tabs list
	 */
	public void initializeList() {
		// Replaces any existing list, dropping its tabs.
		list = new ArrayList<TabBrowserListItemVo>();
	}

	/**
	 * Add tab to list
	 * @param tab
	 */
	public void addTab(TabBrowserListItemVo tab) {
		list.add(tab);
	}
}
