/*
 * Holds a public list of tab browser category value objects, which stays null until a caller
 * assigns it.
 */
package com.elnomex.guitartabs.model;

import com.elnomex.guitartabs.vo.TabBrowserCategoryListVo;

import java.util.ArrayList;

public class TabBrowserModel {

    public ArrayList<TabBrowserCategoryListVo> tabBrowserList;

    public TabBrowserModel() {

    }


}
