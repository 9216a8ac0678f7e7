/*
 * Holds one tile of the class home page: an int picture value and a name, with getters and setters
 * only.
 */
package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

/**
 * 班级主页的图块：图片资源和名字。
 */
public class ClazzMainPicModel extends Entity {
	private int pic;
	private String name;

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
