/*
 * Plain serializable bean of thirteen fields, eleven Strings plus the ints flag and count, each
 * with a getter and setter and no other logic. Because it implements Serializable and every field
 * is a String or an int, a whole instance can travel through Java serialization, such as an Intent
 * extra, without extra handling.
 */
package com.dordator.android.happystudy.models;

import java.io.Serializable;

public class CircleModel implements Serializable{
	private String content;
	private String arrownock_id;
	private String add_user_id;
	private String image;
	private String title;
	/**
	 * flag and count are ints, so an unset instance reports 0 for them, while every String field
	 * starts as null.
	 */
	private int flag;
	private String mood_type;
	private String mood_user_name;
	private String mood_user_logo;
	private String info_type;
	/**
	 * postId is camel case while the other fields keep underscores, and each accessor follows its
	 * field's spelling, such as getAdd_user_id.
	 */
	private String postId;
	private int count;
	/**
	 * user_type is a String here, so it must be compared as text, not as a number.
	 */
	private String user_type;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getArrownock_id() {
		return arrownock_id;
	}

	public void setArrownock_id(String arrownock_id) {
		this.arrownock_id = arrownock_id;
	}

	public String getInfo_type() {
		return info_type;
	}

	public void setInfo_type(String info_type) {
		this.info_type = info_type;
	}

	public String getMood_type() {
		return mood_type;
	}

	public void setMood_type(String mood_type) {
		this.mood_type = mood_type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAdd_user_id() {
		return add_user_id;
	}

	public void setAdd_user_id(String add_user_id) {
		this.add_user_id = add_user_id;
	}

	public String getMood_user_logo() {
		return mood_user_logo;
	}

	public void setMood_user_logo(String mood_user_logo) {
		this.mood_user_logo = mood_user_logo;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getMood_user_name() {
		return mood_user_name;
	}

	public void setMood_user_name(String mood_user_name) {
		this.mood_user_name = mood_user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
