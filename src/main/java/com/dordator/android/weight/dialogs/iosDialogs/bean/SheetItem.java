/*
 * Immutable pair of the text shown in IosDialog and the id passed back when that row is clicked.
 */
package com.dordator.android.weight.dialogs.iosDialogs.bean;

/**
 * 底部菜单的一项：显示的文字与点击时回传的 id
 */
public class SheetItem {
	private final String title;
	private final int id;

	public SheetItem(String title, int id) {
		this.title = title;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public int getId() {
		return id;
	}
}
