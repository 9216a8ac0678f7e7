/*
 * Bean with one String field, kq, and its getter and setter.
 */
package com.dordator.android.happystudy.models;

public class ClsssReportModel {
	private String kq;//出勤率

	public String getKq() {
		return kq;
	}

	public void setKq(String kq) {
		this.kq = kq;
	}

}
