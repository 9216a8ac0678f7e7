/*
 * Stores an entry of the new_friend table through ActiveAndroid, filled from a fastjson object and
 * saved or refreshed by friend_id. getModelByJsonObj copies the JSON into this instance and
 * returns it, so a new FriendModel can be parsed and passed to update in one chain. isVisul has no
 * @Column and starts at 0, so it is not saved.
 */
package com.dordator.android.happystudy.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;

@Table(name = "new_friend")
public class FriendModel extends Model {
	@Column(name = "db_id")
	private int db_id;
	@Column(name = "friend_id")
	private long friend_id;
	@Column(name = "friend_arrownock_id")
	private String friend_arrownock_id;
	@Column(name = "friend_type")
	private int friend_type;
	@Column(name = "friend_display_name")
	private String friend_display_name;
	@Column(name = "friend_user_type")
	private int friend_user_type;
	@Column(name = "logo_path")
	private String logo_path;
	@Column(name = "client_id")
	private String client_id;
	private int isVisul = 0;

	/**
	 * friend_type is always set to 1 and friend_user_type to 40 whatever the JSON holds; the
	 * display name comes from the real_name key.
	 */
	public FriendModel getModelByJsonObj(JSONObject object) {
		// getInteger returns an Integer, and unboxing it into the int field throws
		// NullPointerException when "id" or "friend_id" is missing or null.
		db_id = object.getInteger("id");
		friend_id = object.getInteger("friend_id");
		friend_arrownock_id = object.getString("arrownock_id");
		friend_type = 1;
		friend_display_name = object.getString("real_name");
		friend_user_type = 40;
		client_id = object.getString("client_id");
		logo_path = object.getString("logo_path");
		return this;
	}

	/**
	 * For friend_id 7 the clause is "friend_id =7"; on a match only the display name changes, and
	 * every other stored field keeps its value.
	 */
	public void update() {
		FriendModel exisit = new Select().from(FriendModel.class)
				.where("friend_id =" + this.friend_id).executeSingle();
		if (exisit == null) {
			this.save();
		} else {
			exisit.setFriend_display_name(friend_display_name);
			exisit.save();
		}
	}

	public int getIsVisul() {
		return isVisul;
	}

	public void setIsVisul(int isVisul) {
		this.isVisul = isVisul;
	}

	public String getLogo_path() {
		return logo_path;
	}

	public void setLogo_path(String logo_path) {
		this.logo_path = logo_path;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public int getDb_id() {
		return db_id;
	}

	public void setDb_id(int db_id) {
		this.db_id = db_id;
	}

	public long getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(long friend_id) {
		this.friend_id = friend_id;
	}

	public String getFriend_arrownock_id() {
		return friend_arrownock_id;
	}

	public void setFriend_arrownock_id(String friend_arrownock_id) {
		this.friend_arrownock_id = friend_arrownock_id;
	}

	public int getFriend_type() {
		return friend_type;
	}

	public void setFriend_type(int friend_type) {
		this.friend_type = friend_type;
	}

	public String getFriend_display_name() {
		return friend_display_name;
	}

	public void setFriend_display_name(String friend_display_name) {
		this.friend_display_name = friend_display_name;
	}

	public int getFriend_user_type() {
		return friend_user_type;
	}

	public void setFriend_user_type(int friend_user_type) {
		this.friend_user_type = friend_user_type;
	}

}
