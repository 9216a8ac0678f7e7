/*
 * Plain in-memory user with public fields, convertible to and from a Friend row. The Friend
 * constructor and parseJSON copy a Friend's values in, filling both userPhotoUrl and logoPath from
 * its logo_path. addFriend builds a Friend from six of these fields and upserts it through
 * Friend.update, keyed by clientId.
 */
package com.dordator.android.happystudy.models;

public class User {
	public String clientId;
	public String userPhotoUrl;
	public int userId;
	public String userName;
	public String realName;
	public String mobile;
	public String uuid;
	public String logoPath;
	public String arrownockId;
	public int usertype;

	public User() {
	}

	public User(Friend friend) {
		parseJSON(friend);
	}

	public void addFriend() {
		Friend friend = new Friend();
		friend.setClient_id(this.clientId);
		friend.setArrownock_id(this.arrownockId);
		friend.setReal_name(this.userName);
		friend.setLogo_path(this.userPhotoUrl);
		friend.setUuid(this.uuid);
		friend.setMobile(this.mobile);
		friend.update();
	}

	public void parseJSON(Friend friend) {
		this.clientId = friend.getClient_id();
		this.userId = friend.getUser_id();
		this.userName = friend.getReal_name();
		this.usertype = friend.getFriend_user_type();
		this.userPhotoUrl = friend.getLogo_path();
		this.arrownockId = friend.getArrownock_id();
		this.uuid = friend.getUuid();
		this.mobile = friend.getMobile();
		this.logoPath = friend.getLogo_path();

	}

}
