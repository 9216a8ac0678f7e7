/*
 * Holds one selectable row: name and the int p_index have getters and setters, value has only a
 * setter, and selected has only a getter, so it stays false unless assigned outside these methods.
 */
package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

/**
 * 地区选择的一行：p_index 是地区编号，name 是地区名。
 */
public class CommSelectModel extends Entity {
	private String value;
	private String name;
	private int p_index;
	private boolean selected;

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getP_index() {
		return p_index;
	}

	public void setP_index(int p_index) {
		this.p_index = p_index;
	}

	public boolean isSelected() {
		return selected;
	}
}
