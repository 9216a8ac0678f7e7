/*
 * One cell of the picked-image list: url holds the image path, and isAdd marks the trailing cell
 * that adds an image rather than showing one.
 */
package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

/**
 * 选图列表的一项：url 是图片路径；isAdd 为 true 的是末尾的“添加”格子。
 */
public class ImageUploadModel extends Entity {
	private String url;
	private boolean isAdd;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
}
