/*
 * Entity subclass with nine fields, a getter and setter for each and no other logic; the int
 * fields read 0 and the String fields null until set.
 */
package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

public class ReportSignModel extends Entity {
	private int id;
	/**
	 * sign_state is a plain int with no range checked in this class; the setter accepts any value.
	 */
	private int sign_state;
	private String sign_content;
	/**
	 * report_id is a String while the other id fields are ints, so it is handled as text.
	 */
	private String report_id;
	private int add_user_id;
	private String children_name;
	private String children_logo;
	private int course_id;
	private int children_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSign_state() {
		return sign_state;
	}

	public void setSign_state(int sign_state) {
		this.sign_state = sign_state;
	}

	public String getSign_content() {
		return sign_content;
	}

	public void setSign_content(String sign_content) {
		this.sign_content = sign_content;
	}

	public String getReport_id() {
		return report_id;
	}

	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}

	public int getAdd_user_id() {
		return add_user_id;
	}

	public void setAdd_user_id(int add_user_id) {
		this.add_user_id = add_user_id;
	}

	public String getChildren_name() {
		return children_name;
	}

	public void setChildren_name(String children_name) {
		this.children_name = children_name;
	}

	public String getChildren_logo() {
		return children_logo;
	}

	public void setChildren_logo(String children_logo) {
		this.children_logo = children_logo;
	}

	public int getCourse_id() {
		return course_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public int getChildren_id() {
		return children_id;
	}

	public void setChildren_id(int children_id) {
		this.children_id = children_id;
	}

}
