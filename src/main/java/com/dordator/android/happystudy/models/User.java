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

	public void parseJSON(Friend json) {
		this.clientId = json.getClient_id();
		this.userId = json.getUser_id();
		this.userName = json.getReal_name();
		this.usertype = json.getFriend_user_type();
		this.userPhotoUrl = json.getLogo_path();
		this.arrownockId = json.getArrownock_id();
		this.uuid = json.getUuid();
		this.mobile = json.getMobile();
		this.logoPath = json.getLogo_path();

	}

}
