/*
 * Turns incoming push payloads into system notifications. showNotification reads display settings
 * from the payload's "android" object, resolves the icon resource and sound URI, and asks
 * getIntentByPayload for the activity to open on tap. That helper reads routing fields from the
 * payload root and picks a target screen by its info_type code. Every notification is posted under
 * the same id, so only the newest stays visible, and the tap intent carries the whole payload as
 * text.
 */
package com.dordator.android.happystudy.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.arrownock.push.PushBroadcastReceiver;
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.FriendSureActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.message.ChildAttionActivity;
import com.dordator.android.happystudy.activitys.message.WaitToDoActivity;
import com.dordator.android.happystudy.activitys.message.WelcomParentCkeckAcitivity;
import com.dordator.android.happystudy.activitys.message.WelcomeTeacherCheckActivity;
import com.dordator.android.happystudy.activitys.study.ContractsChildActivity;
import com.dordator.android.happystudy.base.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends PushBroadcastReceiver {

	public NotificationReceiver() {
	}

	/**
	 *
	 * @param context
	 *            The Context in which the receiver is running.
	 * @param payload
	 *            Extracted payload JSONObject from received notification.
	 * @param notificationId
	 *            The id associated with the notification that has been
	 *            received.
	 */
	@Override
	public void showNotification(Context context, JSONObject payload, int notificationId) {
		// A null payload posts nothing; the method logs and returns.
		if (payload == null) {
			Log.e(LOG_TAG, "Payload is null!");
			return;
		}

		// Extract the data from payload
		String alert = null;
		boolean vibrate = false;
		// Vibration pattern: 0 ms delay, then 500 ms on; used only when the payload sets vibrate
		// to true.
		long[] vibrateTag = new long[] { 0, 500 };
		String sound = null;
		Uri soundUri = null;
		String title = null;
		String icon = null;
		int badge = 0;

		// Only getJSONObject can throw here, since the opt* reads fall back to defaults. If
		// "android" is absent or not an object, every field keeps its default and the catch shows
		// the raw payload JSON as the text.
		try {
			JSONObject pushAndroid = payload.getJSONObject("android");

			// use opt* here to avoid an exception of JSONException when the
			// payload doesn't contain this data
			alert = pushAndroid.optString("alert", null);
			vibrate = pushAndroid.optBoolean("vibrate", false);
			sound = pushAndroid.optString("sound", null);
			title = pushAndroid.optString("title", null);
			icon = pushAndroid.optString("icon", null);
			badge = pushAndroid.optInt("badge", 0);
		} catch (JSONException e) {
			if (alert == null) {
				alert = payload.toString();
			}
		}

		// With no title, the app's label is used; if that lookup fails the title stays empty.
		if (title == null) {
			title = "";
			try {
				title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
			} catch (Exception e) {
			}
		}

		int iconID;

		if (icon != null) {
			try {
				// getIdentifier returns 0 when no drawable has that name, so any value below 1
				// falls back to the app icon.
				iconID = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
				if (iconID < 1) {
					iconID = context.getApplicationInfo().icon;
				}
			} catch (Exception e) {
				iconID = context.getApplicationInfo().icon;
			}
		} else {
			iconID = context.getApplicationInfo().icon;
		}

		if (sound != null) {
			if (sound.startsWith("media:")) {
				String audioID = null;
				try {
					audioID = sound.substring(6);
				} catch (Exception e) {
				}
				if (audioID != null) {
					soundUri = Uri.parse("content://media/internal/audio/media/" + audioID);
				}
			} else if (sound.startsWith("sd:")) {
				String filePath = null;
				try {
					filePath = sound.substring(3);
				} catch (Exception e) {
				}
				if (filePath != null) {
					soundUri = Uri.parse("file://sdcard/" + filePath);
				}
			} else {
				String uriAddr = "android.resource://" + context.getPackageName() + "/raw/" + sound;
				soundUri = Uri.parse(uriAddr);
			}
		}

		Intent intent = getIntentByPayload(context, payload);

		// Request code 0 with FLAG_UPDATE_CURRENT: intents for the same target activity map to one
		// PendingIntent, whose extras are replaced by the newest payload's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder notifBuilder = new Notification.Builder(context);

		notifBuilder.setContentIntent(pendingIntent).setSmallIcon(iconID).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentTitle(title);

		// A zero or negative badge count leaves the notification number unset.
		if (badge > 0) {
			notifBuilder.setNumber(badge);
		}

		// An empty or missing alert leaves the body text unset, so only the title shows.
		if (alert != null && !"".equals(alert)) {
			notifBuilder.setContentText(alert);
		}

		// "default" selects the system sound through DEFAULT_SOUND instead of the raw URI built
		// above; with no sound key, setSound receives null.
		if (sound != null && sound.equals("default")) {
			notifBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}else {
			notifBuilder.setSound(soundUri);
		}

		if (vibrate == true) {
			notifBuilder.setVibrate(vibrateTag);
		}

		Notification notif = notifBuilder.getNotification();

		// Send a notification; a fixed id replaces the previous one
		int notifyId = 1;
		notifManager.notify(notifyId, notif);
	}

	/**
	 * Reads routing fields from the payload root, not from "android". A missing key stops reading
	 * at that field, and later fields keep their empty or zero defaults; a missing, empty or
	 * non-numeric link_id reads as 0. An empty info_type falls through to MainActivity.
	 */
	private Intent getIntentByPayload(Context context,JSONObject payload) {
		// b is created only in the branches that add extras; the fallback MainActivity intent gets
		// none.
		Bundle b;
		String info_type="";
        int link_id=0;
        String send_notice_logo="";
        String send_notice_name="";
        String send_notice_id="";
		String content="";
		try {
			info_type=payload.getString("info_type");
			link_id=payload.optInt("link_id");
			send_notice_logo=payload.getString("send_notice_logo");
			send_notice_name=payload.getString("send_notice_name");
			send_notice_id=payload.getString("send_notice_id");
			content=payload.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent;
		// Codes are matched as exact strings, so "15" and "15-1" are separate cases; "15-1",
		// "08-2" and "07-1" all open WaitToDoActivity with the same title.
		if(info_type.equals("15")){
			//宝贝家长的审核
			intent = new Intent(context, ChildAttionActivity.class);
			b = new Bundle();
			b.putInt("link_id", link_id);
			b.putString("send_notice_logo",send_notice_logo);
			b.putString("send_notice_name",send_notice_name);
			b.putString("send_notice_id",send_notice_id);
			b.putString("activityTitle", "宝贝粉丝审核");
			intent.putExtras(b);
		}else if(info_type.equals("15-1")){
			intent = new Intent(context, WaitToDoActivity.class);
			b = new Bundle();
			b.putString("activityTitle", "消息通知");
			intent.putExtras(b);
		}else if(info_type.equals("15-2")){
			intent = new Intent(context, ContractsChildActivity.class);
			b = new Bundle();
			b.putString("activityTitle", "孩子");
			intent.putExtras(b);
		}else if(info_type.equals("12")){
			//学习课报，这里传的id，需要取详情
			intent = new Intent(context, ClassReportActivity.class);
			b = new Bundle();
			// Integer.parseInt needs send_notice_id to hold a decimal integer; an empty or
			// non-numeric value throws NumberFormatException, which is not caught here, so
			// showNotification stops before posting.
			b.putInt("id",Integer.parseInt( send_notice_id));
			b.putString("activityTitle", "学习课报");
			intent.putExtras(b);
		}else if(info_type.equals("12-1")){
			intent = new Intent(context, ClassReportActivity.class);
			b = new Bundle();
			b.putInt("id",Integer.parseInt( send_notice_id));
			b.putString("activityTitle", "学习课报");
			intent.putExtras(b);
		}else if(info_type.equals("12-2")){
			intent = new Intent(context, ClassReportActivity.class);
			b = new Bundle();
			b.putInt("id",Integer.parseInt( send_notice_id));
			b.putString("activityTitle", "学习课报");
			intent.putExtras(b);
		} else if(info_type.equals("17")){
			//收到班级邀请
			intent = new Intent(context, WelcomParentCkeckAcitivity.class);
			b = new Bundle();
			b.putInt("link_id", link_id);
			b.putString("send_notice_logo",send_notice_logo);
			b.putString("send_notice_name",send_notice_name);
			b.putString("send_notice_id",send_notice_id);
			b.putString("activityTitle", "班级邀请");
			intent.putExtras(b);
		} else if(info_type.equals("08")){
			//收到好友申请
			intent = new Intent(context, FriendSureActivity.class);
			b = new Bundle();
			b.putInt("link_id", link_id);
			b.putString("send_notice_logo",send_notice_logo);
			b.putString("send_notice_name",send_notice_name);
			b.putString("send_notice_id",send_notice_id);
			b.putString("content",content);
			b.putString("activityTitle", "好友申请");
			intent.putExtras(b);
		}else if(info_type.equals("08-1")){
			intent = new Intent(context, MainActivity.class);
			b = new Bundle();
			b.putString("activityTitle", "忆学乐");
			intent.putExtras(b);
		}else if(info_type.equals("08-2")){
			intent = new Intent(context, WaitToDoActivity.class);
			b = new Bundle();
			b.putString("activityTitle", "消息通知");
			intent.putExtras(b);
		}else if(info_type.equals("07")){
			//机构邀请
			intent = new Intent(context, WelcomeTeacherCheckActivity.class);
			b = new Bundle();
			b.putInt("link_id", link_id);
			b.putString("send_notice_logo",send_notice_logo);
			b.putString("send_notice_name",send_notice_name);
			b.putString("send_notice_id",send_notice_id);
			b.putString("activityTitle", "机构邀请");
			intent.putExtras(b);
		} else if(info_type.equals("07-1")){
			intent = new Intent(context, WaitToDoActivity.class);
			b = new Bundle();
			b.putString("activityTitle", "消息通知");
			intent.putExtras(b);
		} else if(info_type.equals("99")){
			//资讯详情页
			intent = new Intent(context, CommHtmlActivity.class);
			b = new Bundle();
			b.putString("activityTitle", "忆学乐资讯");
			// The link id is appended as a query parameter: link_id 42 gives ORG_INFO_DETAIL +
			// "?id=42", and a missing or non-numeric one gives "?id=0".
			b.putString("to_url",UrlConfig.ORG_INFO_DETAIL+"?id="+link_id);
			intent.putExtras(b);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		// NEW_TASK allows the launch from a receiver context; CLEAR_TOP removes activities stacked
		// above an existing instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every target, the fallback included, receives the full payload JSON under "custom_data".
		intent.putExtra("custom_data", payload.toString());
		return intent;
	}

}
