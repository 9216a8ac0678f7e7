/*
 * Stores a contact as an ActiveAndroid row in the Friend table, with client_id held in the
 * targetClientId column that update uses as its key. update inserts a new row when no row has that
 * key, and otherwise copies the other mapped fields onto the stored row and saves it, so one
 * client id stays one row. isVisul has no @Column, so it lives only in memory and is not saved
 * with the row.
 */
package com.dordator.android.happystudy.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

@Table(name = "Friend")
public class Friend extends Model {
	/**
	 * The field name and the column name differ; queries must use targetClientId, as update does.
	 */
	@Column(name = "targetClientId")
	public String client_id;
	@Column(name = "arrownock_id")
	private String arrownock_id;
	@Column(name = "friend_id")
	private int friend_id;
	@Column(name = "user_id")
	private int user_id;
	@Column(name = "friend_user_type")
	private int friend_user_type;
	@Column(name = "real_name")
	private String real_name;
	@Column(name = "mobile")
	public String mobile;
	@Column(name = "uuid")
	public String uuid;
	@Column(name = "logo_path")
	private String logo_path;
	private int isVisul;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getLogo_path() {
		return logo_path;
	}

	public void setLogo_path(String logo_path) {
		this.logo_path = logo_path;
	}

	public int getIsVisul() {
		return isVisul;
	}

	public void setIsVisul(int isVisul) {
		this.isVisul = isVisul;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getArrownock_id() {
		return arrownock_id;
	}

	public void setArrownock_id(String arrownock_id) {
		this.arrownock_id = arrownock_id;
	}

	public int getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(int friend_id) {
		this.friend_id = friend_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getFriend_user_type() {
		return friend_user_type;
	}

	public void setFriend_user_type(int friend_user_type) {
		this.friend_user_type = friend_user_type;
	}

	/**
	 * When client_id is null, String.valueOf turns it into the text "null", and the lookup matches
	 * only a row holding that text.
	 */
	public void update() {
		Friend exisit = new Select().from(Friend.class)
				.where("targetClientId = ?", String.valueOf(client_id)).executeSingle();
		if (exisit == null) {
			this.save();
		} else {
			exisit.arrownock_id = arrownock_id;
			exisit.friend_id = friend_id;
			exisit.user_id = user_id;
			exisit.friend_user_type = friend_user_type;
			exisit.real_name = real_name;
			exisit.mobile = mobile;
			exisit.uuid = uuid;
			exisit.logo_path = logo_path;
			exisit.save();
		}
	}

	/**
	 * Deletes every row of the table, not only this one; it reads no field of this instance.
	 */
	public void deleteAll() {
		new Delete().from(Friend.class).execute();
	}

}
