/*
 * Keeps the signed-in user's account data in one private SharedPreferences file named after the
 * app_name string, through one lazily created instance. Each save method writes through one shared
 * editor and commits every put at once, so each value is stored before the next is written.
 * Getters read the same keys back, with "" or 0 when a key is absent. hasSignIn counts the user as
 * signed in only while both the stored username and password are non-empty.
 */
package com.dordator.android.happystudy.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.happystudy.R;

/**
 * 应用数据管理Preference类
 */
public class SpfHelper {

	/**
	 * These key strings are what is stored; renaming one makes values saved under the old name
	 * unreadable through these getters.
	 */
	private static final String KEY_USER_USERNAME = "username";
	private static final String KEY_USER_PWD = "pwd";
	private static final String KEY_USER_USERID = "userid";
	private static final String KEY_USER_NICKNAME="nickname";
	private static final String KEY_USER_CLIENTID = "clientid";
	private static final String KEY_USER_TYPE="usertype";
	private static final String KEY_USER_ARROWNOCK_ID="arrownockid";
	private static final String KEY_USER_LOGO_PATH="logopath";
	private static final String KEY_USER_REAL_NAME="realname";
	
	/**
	 * Both fields are public, so code outside this class can read or write the same file directly;
	 * the editor is created once and reused by every save method.
	 */
	public SharedPreferences Account;
	public SharedPreferences.Editor editor;

	private static SpfHelper sSpfHelper;

	private SpfHelper(Context ct) {
		
		Account = ct.getSharedPreferences(ct.getString(R.string.app_name), Context.MODE_PRIVATE);
		editor = Account.edit();
	}
	
	/**
	 * Only the first Context passed is used to open the file; later calls return the same instance
	 * and ignore their argument.
	 */
	public static SpfHelper getInstance(Context ct){
		
		if(sSpfHelper == null){
			sSpfHelper = new SpfHelper(ct);
		}
		return sSpfHelper;
	}
	
	/**
	 * Writes back the same defaults the getters use for a missing key, so afterwards getMyUserId
	 * returns 0 and hasSignIn returns false.
	 */
	public void clearUserInfo(){
		editor.putString(KEY_USER_USERNAME, "").commit();
		editor.putString(KEY_USER_PWD, "").commit();
		editor.putInt(KEY_USER_USERID, 0).commit();
		editor.putString(KEY_USER_CLIENTID, "").commit();
		editor.putInt(KEY_USER_TYPE, 0).commit();
		editor.putString(KEY_USER_ARROWNOCK_ID, "").commit();
		editor.putString(KEY_USER_LOGO_PATH, "").commit();
		editor.putString(KEY_USER_REAL_NAME, "").commit();
	}
	
	//保存当前登陆用户信息
	public void saveUserInfo(String username, String pwd, String nickname,int userId,
			String clientId,int usertype,String arrownockid,String logopath,String realname) {
		editor.putString(KEY_USER_USERNAME, username).commit();
		editor.putString(KEY_USER_PWD, pwd).commit();
		editor.putInt(KEY_USER_USERID, userId).commit();
		editor.putString(KEY_USER_NICKNAME, nickname).commit();
		editor.putString(KEY_USER_CLIENTID, clientId).commit();
		editor.putInt(KEY_USER_TYPE, usertype).commit();
		editor.putString(KEY_USER_ARROWNOCK_ID, arrownockid).commit();
		editor.putString(KEY_USER_LOGO_PATH, logopath).commit();
		editor.putString(KEY_USER_REAL_NAME, realname).commit();
	}

	public void savePwd(String pwd) {
		editor.putString(KEY_USER_PWD, pwd).commit();
	}
	
	public void saveUserName(String name) {
		editor.putString(KEY_USER_USERNAME, name).commit();
	}
	
	public void saveRealName(String name) {
		editor.putString(KEY_USER_REAL_NAME, name).commit();
	}
	public void saveUserLogoPath(String logoPath){
		editor.putString(KEY_USER_LOGO_PATH, logoPath).commit();
	}
	public void updateNickname(String nickname) {
		editor.putString(KEY_USER_NICKNAME, nickname).commit();
	}

	public int getMyUserId() {
		return Account.getInt(KEY_USER_USERID, 0);
	}
	
	public String getMyClientId() {
		return Account.getString(KEY_USER_CLIENTID, "");
	}
	
	/**
	 * Example: username "user1" with a stored password of "" fails the second pair of tests, so
	 * this returns false.
	 */
	public boolean hasSignIn() {
		return this.getMyUsername() != null && this.getMyUsername().length() > 0
				&& this.getMyPwd() != null && this.getMyPwd().length() > 0;
	}
	
	public String getMyUsername() {
		return Account.getString(KEY_USER_USERNAME, "");
	}
	
	public String getMyPwd() {
		return Account.getString(KEY_USER_PWD, "");
	}
	
	public int getUserType() {
		return Account.getInt(KEY_USER_TYPE, 0);
	}
	
	public String getUserArrownockId() {
		return Account.getString(KEY_USER_ARROWNOCK_ID, "");
	}
	
	public String getLogoPath() {
		return Account.getString(KEY_USER_LOGO_PATH, "");
	}
	
	public String getRealName() {
		return Account.getString(KEY_USER_REAL_NAME, "");
	}
}
