/*
 * Entity holding a list of ClazzActionReplyModel items; the list starts empty, not null, and
 * setList replaces it by reference.
 */
package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

import java.util.ArrayList;
import java.util.List;

public class ClazzActionModel extends Entity {

	private List<ClazzActionReplyModel> list=new ArrayList<ClazzActionReplyModel>();

	public List<ClazzActionReplyModel> getList() {
		return list;
	}

	public void setList(List<ClazzActionReplyModel> list) {
		this.list = list;
	}
	
}
