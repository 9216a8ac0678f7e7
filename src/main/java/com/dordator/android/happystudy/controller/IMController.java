/*
 * Wraps one AnIM instant-messaging client for the app. It connects a client id, reacts to server
 * callbacks, saves incoming and outgoing messages as Message and ChatV2 rows, and broadcasts
 * changes through java.util.Observable. Live callbacks, offline history and synced history all
 * pass into handleChatMessage, which saves the chat, saves the message, then notifies observers
 * with that Message. When the status becomes ONLINE it starts AnLive, binds push and pages offline
 * history; when it goes OFFLINE with an error it shows a toast, forces a logout or schedules a
 * reconnect. Most calls read currentClientId, which only connect sets, so connect must run first.
 */
package com.dordator.android.happystudy.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.arrownock.exception.ArrownockException;
import com.arrownock.im.AnIM;
import com.arrownock.im.AnIMMessage;
import com.arrownock.im.AnIMStatus;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMCallbackAdapter;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMMessageSentCallbackData;
import com.arrownock.im.callback.AnIMNoticeCallbackData;
import com.arrownock.im.callback.AnIMReadACKCallbackData;
import com.arrownock.im.callback.AnIMReceiveACKCallbackData;
import com.arrownock.im.callback.AnIMRemoveClientsEventData;
import com.arrownock.im.callback.AnIMStatusUpdateCallbackData;
import com.arrownock.im.callback.AnIMTopicBinaryCallbackData;
import com.arrownock.im.callback.AnIMTopicMessageCallbackData;
import com.arrownock.im.callback.IAnIMHistoryCallback;
import com.arrownock.im.callback.IAnIMPushBindingCallback;
import com.arrownock.live.AnLive;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.utils.FileUtils;
import com.dordator.android.happystudy.im.Controller.MyIAnLiveEventListener;
import com.dordator.android.happystudy.im.bean.Message;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.FriendModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * A single shared instance. Observers get either a Message (from handleChatMessage) or an
 * UpdateType (from the notify methods) as the notifyObservers argument, so they must check which
 * one arrived.
 */
public class IMController extends Observable {
	/**
	 * Created lazily by getInstance; it keeps the Context from the first call.
	 */
	private static IMController sIMManager;
	private String currentClientId;
	/**
	 * Delay in milliseconds before a reconnect after an OFFLINE error: 1 * 1000 = 1000 ms.
	 */
	private static final int RECONNECT_RATE = 1 * 1000;
	/**
	 * Built in the constructor with new Handler(), so it is bound to the Looper of the thread that
	 * first called getInstance; toasts, the logout dialog, reconnects and the chat list callback
	 * are all posted to that thread.
	 */
	private Handler handler;
	private AnIM anIM;
	public static String WELCOME_MESSAGE_ID = "100000000";
	private Context ct;
	/**
	 * Set to true by connect and false by disconnect; the OFFLINE branch reconnects only while it
	 * is true.
	 */
	private boolean retryConnect = false;
	/**
	 * Kept as a field so the OK button's listener, created before the dialog exists, can dismiss
	 * it later.
	 */
	private AlertDialog mActionDialog;
	/**
	 * Registered on anIM in the constructor, so every server event for this client arrives through
	 * these overrides.
	 */
	private AnIMCallbackAdapter imCallback = new AnIMCallbackAdapter() {

		@Override
		public void messageSent(AnIMMessageSentCallbackData data) {
			// The acknowledged id is the value sendMessage stored with setMsgId, so a Message that
			// carries only this id is used to reach the stored row through getFromTable.
			LogUtil.e("messageSent"+data.getMsgId());
			Message msg=new Message();
			msg.setMsgId(data.getMsgId());
			msg.getFromTable().update();

		}

		@Override
		public void receivedRemoveClientsFromTopicEvent(
				AnIMRemoveClientsEventData data) {

			super.receivedRemoveClientsFromTopicEvent(data);
			Message msg = new Message();
			String topicId = data.getTopicId();
			// addChat stores the topic id as targetClientId and leaves topic_id unset, unlike
			// addTopicChat.
			ChatV2 chat = getInstance(ct).addChat(topicId);

			msg.setToClientId(currentClientId);
			msg.chat = chat;
			msg.setMsgId(data.getEventId());
			msg.setFromClientId(data.getFrom());
			msg.setTime(data.getTimestamp());

		}

		@Override
		public void receivedBinary(AnIMBinaryCallbackData data) {
			LogUtil.d("receivedBinary");
			// The file type string decides the handling. "send" marks a request exchange whose
			// step (send, approve or reject) is in the custom "type" value. "1" is an image chat
			// message. Any other type is dropped.
			if("send".equals(data.getFileType()))
			{

				String type  =  customValue(data.getCustomData(), "type");
				LogUtil.e("receivedBinary="+type);
				//请求
				if("send".equals(type))
				{
				}else if("approve".equals(type)){
				}else if("reject".equals(type)){
					//好友拒绝
				}



			}else if("1".equals(data.getFileType()))
			{
				handleChatMessage(data);
			}

		}

		@Override
		public void receivedMessage(AnIMMessageCallbackData data) {
			// Live one-to-one text; handleChatMessage selects its text branch by the runtime type.
			handleChatMessage(data);

		}

		@Override
		public void receivedNotice(AnIMNoticeCallbackData data) {

		}

		@Override
		public void receivedReadACK(AnIMReadACKCallbackData data) {

		}

		@Override
		public void receivedReceiveACK(AnIMReceiveACKCallbackData data) {

		}

		@Override
		public void receivedTopicBinary(AnIMTopicBinaryCallbackData data) {
			// The file type is null-checked before equals. Only type "1" (image) is stored; other
			// topic binaries are dropped.
			if (data.getFileType() != null && data.getFileType().equals("1")) {
				handleChatMessage(data);
			}
		}

		@Override
		public void receivedTopicMessage(AnIMTopicMessageCallbackData data) {

			// Live topic text goes to the topic branch of handleChatMessage.
			handleChatMessage(data);
		}

		@Override
		public void statusUpdate(AnIMStatusUpdateCallbackData data) {
			LogUtil.d("statusUpdate=="+data.getStatus().name());
			// Going ONLINE runs three independent steps: start AnLive, bind push, and fetch
			// offline one-to-one and topic history.
			if (data.getStatus() == AnIMStatus.ONLINE) {
				MyIAnLiveEventListener lsr = new MyIAnLiveEventListener(ct);

				BaseAppApplication app= (BaseAppApplication) ct.getApplicationContext();
				// Any failure in AnLive.initialize leaves app.anLive null rather than holding an
				// earlier instance.
				try {

					app.anLive = AnLive.initialize(ct, getAnIM(), lsr);
				}
				catch (Exception e1) {
					app.anLive = null;
				}

				try {
					// This overload throws and has no callback, unlike bindAnPush below. It reads
					// the static BaseAppApplication.anPush, so that must be set up before the
					// client comes online.
					anIM.bindAnPushService(BaseAppApplication.anPush.getAnID(),
							ct.getString(R.string.app_key), currentClientId);
				} catch (ArrownockException e1) {
					e1.printStackTrace();
				}
				// Pages of 100. While leftCount is above zero the same callback object asks again,
				// so paging continues until the server reports none left. For example, pages that
				// report leftCount 150, then 50, then 0 make three requests in all.
				anIM.getOfflineHistory(currentClientId, 100,
						new IAnIMHistoryCallback() {
							@Override
							public void onSuccess(List<AnIMMessage> data, int leftCount) {
								handleOfflineHistory(data);
								if (leftCount > 0) {
									anIM.getOfflineHistory(currentClientId, 100, this);
								}
							}

							@Override
							public void onError(ArrownockException data) {
								Log.e(IMController.class.getName(), "Fetch offline history error: " + data);

							}
						});
				// Runs at the same time as the one-to-one fetch above. There is no ordering
				// between the two histories, and each page is saved as it arrives.
				anIM.getOfflineTopicHistory(currentClientId, 100,
						new IAnIMHistoryCallback() {

							@Override
							public void onSuccess(List<AnIMMessage> data, int leftCount) {
								handleOfflineHistory(data);
								if (leftCount > 0) {
									anIM.getOfflineTopicHistory(currentClientId, 100, this);
								}
							}

							@Override
							public void onError(ArrownockException data) {
								Log.e(IMController.class.getName(), "Fetch offline history error: " + data);

							}
						});
			} else if (data.getStatus() == AnIMStatus.OFFLINE) {
				// An OFFLINE status with no exception does nothing, not even a reconnect.
				if (data.getException() != null) {
					data.getException().printStackTrace();
					if (data.getException().getErrorCode() == 3103) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ct, ct.getString(R.string.im_disconnect), Toast.LENGTH_LONG)
										.show();
							}
						});
					} else if (data.getException().getErrorCode() == 3105) {
						// Forced logout. It is posted to the handler so the dialog is built on the
						// handler's thread with a live Activity.
						handler.post(new Runnable() {

							@Override
							public void run() {
								SpfHelper.getInstance(ct).clearUserInfo();
								// Clearing the id also stops the reconnect branch from firing on
								// later OFFLINE events, although retryConnect stays true.
								currentClientId = null;

								final BaseAppApplication app = (BaseAppApplication) ct.getApplicationContext();

								//获取当前栈
								final List<BaseAppActivity> activeActivityList = app.getActiveActivityList();

								// The last entry in the application's active list is taken as the
								// foreground activity; an AlertDialog needs an Activity context,
								// not the application.
								BaseAppActivity currentAct = activeActivityList.get(activeActivityList.size() - 1);

								AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(currentAct);
								View view = LayoutInflater.from(currentAct).inflate(
										R.layout.view_kick_off_alert, null);
								view.findViewById(R.id.btn_ok).setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												//清空栈 然后调转至登陆页

												for(BaseAppActivity act:activeActivityList)
												{
													act.finish();
												}

												Intent i=new Intent(app,LoginActivity.class);
												// The intent is started from the application
												// context, which requires FLAG_ACTIVITY_NEW_TASK.
												i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
												app.startActivity(i);

												mActionDialog.dismiss();
											}
										});
								dialogBuiler.setView(view);
								mActionDialog = dialogBuiler.create();
								// Not cancelable, so back cannot dismiss it; the OK button is the
								// only way out, and it always leads to login.
								mActionDialog.setCancelable(false);
								mActionDialog.show();
							}
						});
					} else if (currentClientId != null && retryConnect) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								connect(currentClientId);
							}
						}, RECONNECT_RATE);
					}
				}
			}
		}
	};


	/**
	 * The first call creates the instance and later calls return it, ignoring their Context
	 * argument.
	 */
	public static IMController getInstance(Context ct) {
		if (sIMManager == null) {
			sIMManager = new IMController(ct);
		}
		return sIMManager;
	}

	private IMController(Context ct) {
		this.ct=ct;
		handler = new Handler();
		try {
			anIM = new AnIM(ct, ct.getString(R.string.app_key));
			anIM.setCallback(imCallback);
		} catch (ArrownockException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the id and enables retry before connecting. The result arrives later through
	 * statusUpdate, not as a return value; exceptions here are only printed.
	 */
	public void connect(String clientId) {
		currentClientId = clientId;
		this.retryConnect = true;
		try {
				anIM.connect(currentClientId);
		} catch (ArrownockException e) {
			e.printStackTrace();
		}

	}

	public void disconnect(boolean logout) {
		// Cleared before disconnecting so that the OFFLINE status this causes does not schedule a
		// reconnect.
		this.retryConnect = false;
		// Pass true to forget the client id; pass false to keep it, which checkCoonnection can use
		// to reconnect.
		if (logout) {
			currentClientId = null;
		}
		try {
			anIM.disconnect();
		} catch (ArrownockException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reconnects with the stored id only when offline and an id is known. Unlike the OFFLINE
	 * branch, it ignores retryConnect.
	 */
	private void checkCoonnection() {
		if (!anIM.isOnline() && currentClientId != null) {
			connect(currentClientId);
		}
	}

	public AnIM getAnIM() {
		return anIM;
	}

	public String getCurrentClientId() {
		return currentClientId;
	}



	/**
	 * Pages of up to 100, as with offline history, newest first. While leftCount > 0 the next page
	 * is asked for before the oldest message of this one.
	 */
	public void syncHistory() {
		anIM.syncHistory(currentClientId, 100, -1L, new IAnIMHistoryCallback() {
			@Override
			public void onSuccess(List<AnIMMessage> data, int leftCount) {
				// handleOfflineHistory walks each page from its last element, so messages in a
				// newest-first page are saved oldest first.
				handleOfflineHistory(data);
				if (leftCount > 0) {
					anIM.syncHistory(currentClientId, 100, data.get(data.size() - 1).getTimestamp(), this);
				}
			}

			@Override
			public void onError(ArrownockException data) {
				Log.e(IMController.class.getName(), "Sync history error: " + data);
			}
		});
	}

	/**
	 * The custom data sent with every message carries the sender's name, avatar, target id, from
	 * id, user type and user id. Receivers read these keys back through customValue in
	 * handleChatMessage. A non-empty chat.topic_id selects a topic send; otherwise the message
	 * goes to getToClientId.
	 */
	public Message sendMessage(ChatV2 chat, Message message) {
		String msgId = null;
		Map<String, String> customData = new HashMap<>();
		customData.put("name", message.getFromUserName());
		customData.put("photoUrl", message.getFromUserAvatar());
		customData.put("targetId", chat.targetId+"");
		customData.put("fromId", chat.fromId);
		customData.put("userType", message.getUserType());
		customData.put("userId", message.getUserId());

		try {
			if (!StringUtils.isEmpty(chat.topic_id)) {

				customData.put("topic_photo", chat.logo_path);
				customData.put("topic_name", chat.targetName);
				//文字
				if(message.getType()==3)
				{
					customData.put("fileURL", message.getFileURL());

					// The push text is "name: content"; for example, sender "A" and content "hi"
					// give "A: hi".
					customData.put("notification_alert", message.getFromUserName()+": "+message.getContent());
					msgId = anIM.sendMessageToTopic(chat.topic_id, message.getContent(), customData);
					chat.fileURL = "";
				}else if(message.getType()==1)
				{


					//图片
					customData.put("notification_alert", message.getFromUserName()+ " "+ct.getString(R.string.noti_image));
					customData.put("type", message.getType()+"");
					//加入本地文件路径

					customData.put("url", message.getContent());

					// The message content is a local file path here. The whole file is read into
					// memory, and "url" carries that same path.
					byte[] files = FileUtils.File2byte(message.getContent());

					// The binary's file type is sent as "1", the only type receivedBinary and
					// receivedTopicBinary store.
					msgId = anIM.sendBinaryToTopic(chat.topic_id, files, message.getType() + "", customData);
				}

			} else {
				if(message.getType()==3)
				{
					//点对点
					customData.put("fileURL", message.getFileURL());

					customData.put("notification_alert", message.getFromUserName()+": "+message.getContent());
					msgId = anIM.sendMessage(message.getToClientId(), message.getContent(), customData, true);
					chat.fileURL = "";
				}else if(message.getType()==1)
				{
					//图片
					customData.put("notification_alert", message.getFromUserName()+ " "+ct.getString(R.string.noti_image));
					customData.put("type", "1");
					//加入本地文件路径

					customData.put("url", message.getContent());

					byte[] files = FileUtils.File2byte(message.getContent());

					// Same image path as the topic branch, sent to a single client id.
					msgId = anIM.sendBinary(message.getToClientId(), files, message.getType() + "", customData, true);
				}

			}
		} catch (ArrownockException e) {
			e.printStackTrace();
		}
		// msgId is null if sending threw, or if the type was neither 3 nor 1. The row is still
		// saved with isSend set, and messageSent later matches rows by this id.
		message.setMsgId(msgId);
		message.setIsSend(true);
		message.update();
		return message;
	}



	/**
	 * Queries run on a new thread and the result is posted back through the handler, so onFinish
	 * runs on the handler's thread; a null callback is skipped. Rows are filtered by the client id
	 * stored in SpfHelper, not by currentClientId.
	 */
	public void getAllMyChat(final GetChatCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<ChatV2> data = new Select().from(ChatV2.class)
						.where("currentClientId = ? ", SpfHelper.getInstance(ct).getMyClientId())
						.execute();

				//处理logo_path 从用戶錶找
				List<FriendModel> friendModels=new Select().from(FriendModel.class)
						.execute();

				// Only one-to-one chats take their logo from the local friend table. A friend
				// whose client id matches targetClientId replaces the logo, and if several match,
				// the last one wins.
				if(data!=null)
				{
				   for (ChatV2 chat:data)
				   {
					   if(StringUtils.isEmpty(chat.topic_id))
					   {
						   //查找用戶
						   if(friendModels!=null)
						   {
							   for (FriendModel model:friendModels)
							   {
								   if (model.getClient_id() != null && model.getClient_id().equals(chat.targetClientId))
									   chat.logo_path=model.getLogo_path();
							   }
						   }
					   }
				   }
				}

				// Newest last message first; chats with no last message go last.
				Collections.sort(data, new Comparator<ChatV2>() {
					@Override
					public int compare(ChatV2 lhs, ChatV2 rhs) {
						// Each last message is a query: read once per side.
						Message left = lhs.lastMessage();
						Message right = rhs.lastMessage();
						// Trace: left has a message and right none gives -1, so left comes first;
						// both without gives 0; only right gives 1. With both present, times of
						// 200 and 100 give -1.
						int ret = left != null ? -1 : right != null ? 1 : 0;
						if (left != null && right != null) {
							long timeLeft = left.getTime();
							long timeRight = right.getTime();
							if (timeLeft > timeRight) {
								ret = -1;
							} else if (timeLeft < timeRight) {
								ret = 1;
							} else {
								ret = 0;
							}
						}
						return ret;
					}
				});

				LogUtil.e("所有Chat数量="+data.size());

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (callback != null) {
							callback.onFinish(data);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The topic id is stored both as topic_id and as targetClientId. The row from getFromTable is
	 * returned, not the new object, so callers edit and save that row.
	 */
	public  ChatV2 addTopicChat(String topic_id) {
		ChatV2 chat = new ChatV2();

		chat.currentClientId = currentClientId;
		chat.topic_id = topic_id;
		chat.targetClientId = topic_id;
		chat.update();
        return chat.getFromTable();
	}

	/**
	 * Same as addTopicChat without topic_id. Every handleChatMessage branch then overwrites the
	 * chat's fields and saves it again.
	 */
	public  ChatV2 addChat(String targetClientId) {


		ChatV2 chat = new ChatV2();

		chat.currentClientId = currentClientId;
		chat.targetClientId = targetClientId;
		chat.update();
		return chat.getFromTable();
	}

	/**
	 * Observable.notifyObservers does nothing unless setChanged was called first, and it clears
	 * the flag afterwards, so each notify method pairs the two calls.
	 */
	public void notifyChatUpdated() {
		setChanged();
		notifyObservers(UpdateType.Chat);
	}



	public void notifyTopicUpdated() {
		setChanged();
		notifyObservers(UpdateType.Topic);
	}

	public void notifyFriendRequest() {
		setChanged();
		notifyObservers(UpdateType.FriendRequest);
	}

	private void handleLikeNotice(Object data) {
		if (data instanceof AnIMBinaryCallbackData) {

		} else if (data instanceof AnIMMessage) {

		}
		notifyLike();
	}

	public void notifyLike() {
		setChanged();
		notifyObservers(UpdateType.Like);
	}

	/**
	 * Picks a branch by the runtime type of data. Each branch saves the chat, fills the Message
	 * and calls update. Observers are notified after whichever branch ran; the only early exit is
	 * the own-message case in history.
	 */
	private void handleChatMessage(Object data) {
		Message msg = new Message();
		if (data instanceof AnIMMessageCallbackData) {
			//普通信息 文字
			AnIMMessageCallbackData msgData = (AnIMMessageCallbackData) data;
			ChatV2 chat = getInstance(ct).addChat(msgData.getFrom());
			// newMessage is the chat list preview. In the text branches it is the message text,
			// and in the image branches it is a fixed string.
			chat.newMessage = msgData.getMessage();
			chat.targetName = customValue(msgData.getCustomData(), "name");
			chat.logo_path = customValue(msgData.getCustomData(), "photoUrl");
			chat.targetId = customValue(msgData.getCustomData(), "targetId");
			chat.userType = customValue(msgData.getCustomData(), "userType");
			chat.fromId = customValue(msgData.getCustomData(), "fromId");
			chat.fileURL = customValue(msgData.getCustomData(), "fileURL");
			chat.update();
			msg.setToClientId(currentClientId);
			msg.chat = chat;
			msg.setContent(msgData.getMessage());
			msg.setMsgId(msgData.getMsgId());
			msg.setUserType(customValue(msgData.getCustomData(), "userType"));
			msg.setUserId(customValue(msgData.getCustomData(), "userId"));
			msg.setFromClientId(msgData.getFrom());
			msg.setSendSucces(true);
			msg.settFileURL(customValue(msgData.getCustomData(), "fileURL"));
			msg.setType(3);

			msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
			msg.setIsSend(false);
			msg.setTime(msgData.getTimestamp());
			// The sender name is set only when the key is present, so without it the name stays
			// unset.
			if (msgData.getCustomData() != null) {
				if (msgData.getCustomData().containsKey("name")) {
					msg.setFromUserName(customValue(msgData.getCustomData(), "name"));
				}
				if (msgData.getCustomData().containsKey("photoUrl")) {
					msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
				}
			}

			msg.update();
		} else if (data instanceof AnIMTopicMessageCallbackData) {
			//群 文字
			AnIMTopicMessageCallbackData msgData = (AnIMTopicMessageCallbackData) data;
			String topicId = msgData.getTopic();
			ChatV2 chat = getInstance(ct).addTopicChat(topicId);
			chat.newMessage = msgData.getMessage();
			chat.targetName = customValue(msgData.getCustomData(), "topic_name");
			chat.logo_path = customValue(msgData.getCustomData(), "topic_photo");
			chat.topic_id = topicId;
			chat.targetId = customValue(msgData.getCustomData(), "targetId");
			chat.userType = customValue(msgData.getCustomData(), "userType");
			chat.fromId = customValue(msgData.getCustomData(), "fromId");
			chat.fileURL = customValue(msgData.getCustomData(), "fileURL");
			chat.update();
			msg.setToClientId(currentClientId);
			msg.chat = chat;
			msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
			msg.setContent(msgData.getMessage());
			msg.setMsgId(msgData.getMsgId());
			msg.setFromClientId(msgData.getFrom());
			msg.setSendSucces(true);
			msg.settFileURL(customValue(msgData.getCustomData(), "fileURL"));
			msg.setType(3);
			msg.setUserType(customValue(msgData.getCustomData(), "userType"));
			msg.setUserId(customValue(msgData.getCustomData(), "userId"));

			msg.setIsSend(false);
			msg.setTime(msgData.getTimestamp());

			if (msgData.getCustomData() != null) {
				if (msgData.getCustomData().containsKey("name")) {
					msg.setFromUserName(customValue(msgData.getCustomData(), "name"));
				}
				if (msgData.getCustomData().containsKey("photoUrl")) {
					msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
				}

			}

			msg.update();
		} else if (data instanceof AnIMMessage) {
			//离线信息
			AnIMMessage msgData = (AnIMMessage) data;
			ChatV2 chat = null;
			// A non-empty topic id makes it a topic chat. Otherwise the sender's client id names
			// the one-to-one chat, unless the sender is the current client.
			if (msgData.getTopicId() != null && msgData.getTopicId().length() > 0) {
				String topicId = msgData.getTopicId();
				chat = getInstance(ct).addTopicChat(topicId);
				chat.targetName = customValue(msgData.getCustomData(), "topic_name");
				chat.logo_path = customValue(msgData.getCustomData(), "topic_photo");
			} else {
				if (!getInstance(ct).getCurrentClientId()
						.equals(msgData.getFrom())) {
					chat = getInstance(ct).addChat(msgData.getFrom());
				}
				// 同步历史里自己发的单聊消息没有接收方，发送时已存过
				if (chat == null) return;
				chat.targetName = customValue(msgData.getCustomData(), "name");
				chat.logo_path = customValue(msgData.getCustomData(), "photoUrl");
			}
			chat.userType = customValue(msgData.getCustomData(), "userType");
			chat.targetId = customValue(msgData.getCustomData(), "targetId");
			chat.newMessage = msgData.getMessage();
			chat.fromId = customValue(msgData.getCustomData(), "fromId");

			chat.fileURL = customValue(msgData.getCustomData(), "fileURL");
			chat.update();

			msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
			msg.setToClientId(currentClientId);
			msg.chat = chat;
			msg.setUserType(customValue(msgData.getCustomData(), "userType"));
			msg.setUserId(customValue(msgData.getCustomData(), "userId"));
			msg.settFileURL(customValue(msgData.getCustomData(), "fileURL"));
			msg.setContent(msgData.getMessage());
			msg.setMsgId(msgData.getMsgId());
			msg.setFromClientId(msgData.getFrom());

			msg.setIsSend(false);

			msg.setTime(msgData.getTimestamp());

			LogUtil.d(msgData.getFileType()+"?");
			//没有文件类型即为文字，否则内容取url
			if (msgData.getFileType() == null) {
				msg.setType(3);
			} else {
				// Callers pass only null or "1" as file type, so this yields 1. The image is kept
				// as a local file, as live ones are ("url" is a path on the sender's device).
				msg.setType(Integer.parseInt(msgData.getFileType()));

				// The cache file is named after the message id, so fetching the same message again
				// writes the same file. Live binaries below are named by the current time and make
				// a new file each time.
				msg.setContent(FileUtils.saveFileCache(msgData.getContent(), ct.getExternalCacheDir().getPath(), msgData.getMsgId() + ".png"));

			}

			if (msgData.getCustomData() != null) {
				if (msgData.getCustomData().containsKey("name")) {
					msg.setFromUserName(customValue(msgData.getCustomData(), "name"));
				}
				if (msgData.getCustomData().containsKey("photoUrl")) {
					msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
				}
			}
			msg.update();
		} else if (data instanceof AnIMBinaryCallbackData) {
			//BIN信息 图片
			AnIMBinaryCallbackData msgData = (AnIMBinaryCallbackData) data;
			ChatV2 chat = getInstance(ct).addChat(msgData.getFrom());
			// Image messages have no text, so the chat preview is a fixed string.
			chat.newMessage = "收到一张图片";
			chat.targetName = customValue(msgData.getCustomData(), "name");
			chat.logo_path = customValue(msgData.getCustomData(), "photoUrl");

			chat.targetId = customValue(msgData.getCustomData(), "targetId");
			chat.userType = customValue(msgData.getCustomData(), "userType");

			chat.fromId = customValue(msgData.getCustomData(), "fromId");

			chat.update();
			msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
			msg.setToClientId(currentClientId);
			msg.chat = chat;
			msg.setMsgId(msgData.getMsgId());
			msg.setFromClientId(msgData.getFrom());
			msg.setUserType(customValue(msgData.getCustomData(), "userType"));
			msg.setUserId(customValue(msgData.getCustomData(), "userId"));
			// receivedBinary passes only file type "1" here, so parseInt yields 1.
			msg.setType(Integer.parseInt(msgData.getFileType()));
			//保存到缓存目录，内容为文件路徑
			String path = FileUtils.saveFileCache(msgData.getContent(), ct.getExternalCacheDir().getPath(), (System.currentTimeMillis() + ".png"));
			msg.setContent(path);
			msg.setTime(msgData.getTimestamp());

			if (msgData.getCustomData() != null) {
				if (msgData.getCustomData().containsKey("name")) {
					msg.setFromUserName(customValue(msgData.getCustomData(), "name"));
				}
				if (msgData.getCustomData().containsKey("photoUrl")) {
					msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
				}
			}
			msg.update();
		} else if (data instanceof AnIMTopicBinaryCallbackData) {
			//BIN信息 topic
			AnIMTopicBinaryCallbackData msgData = (AnIMTopicBinaryCallbackData) data;
			String topicId = msgData.getTopic();
			// Topic image. It takes the same save-to-cache path as the one-to-one branch, but the
			// chat is keyed by the topic.
			ChatV2 chat = getInstance(ct).addTopicChat(topicId);
			chat.newMessage = "收到图片";
			chat.targetId = customValue(msgData.getCustomData(), "targetId");
			chat.targetName = customValue(msgData.getCustomData(), "topic_name");
			chat.logo_path = customValue(msgData.getCustomData(), "topic_photo");
			chat.topic_id = topicId;

			chat.userType = customValue(msgData.getCustomData(), "userType");
			chat.fromId = customValue(msgData.getCustomData(), "fromId");
			chat.update();

			msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
			msg.setToClientId(currentClientId);
			msg.chat = chat;
			msg.setMsgId(msgData.getMsgId());
			msg.setUserType(customValue(msgData.getCustomData(), "userType"));
			msg.setUserId(customValue(msgData.getCustomData(), "userId"));
			msg.setFromClientId(msgData.getFrom());
			msg.setType(Integer.parseInt(msgData.getFileType()));

			String path = FileUtils.saveFileCache(msgData.getContent(), ct.getExternalCacheDir().getPath(), (System.currentTimeMillis() + ".png"));
			msg.setContent(path);
			msg.setIsSend(false);

			if (msgData.getCustomData() != null) {
				if (msgData.getCustomData().containsKey("name")) {
					msg.setFromUserName(customValue(msgData.getCustomData(), "name"));
				}
				if (msgData.getCustomData().containsKey("photoUrl")) {
					msg.setFromUserAvatar(customValue(msgData.getCustomData(), "photoUrl"));
				}
			}

			msg.setTime(msgData.getTimestamp());

			msg.update();
		}
		setChanged();
		notifyObservers(msg);

		LogUtil.i("收到文字消息:" + msg.getContent());
	}

	/**
	 * Returns null when the map is null, the key is missing or the value is not a String. For
	 * example, an Integer 5 under "name" gives null.
	 */
	private static String customValue(Map<String, ?> customData, String key) {
		if (customData == null) {
			return null;
		}
		Object value = customData.get(key);
		return value instanceof String ? (String) value : null;
	}

	/**
	 * An empty list does nothing. Null file type (text) and "1" (image) are saved; "send" request
	 * steps and any other type are not.
	 */
	private void handleOfflineHistory(List<AnIMMessage> data) {
		for (int i = data.size() - 1; i >= 0; i--) {
			AnIMMessage msg = data.get(i);
			LogUtil.d(msg.getMessage()+"?");
			if(msg.getFileType()==null)
			{
				handleChatMessage(msg);
			}else if(msg.getFileType().equals("send"))
			{
				String type = customValue(msg.getCustomData(), "type");
				//请求
				if ("send".equals(type)) {

				} else if ("approve".equals(type)) {
					//好友同意后
				} else if ("reject".equals(type)) {
					//好友拒绝
				}
			}else if(msg.getFileType().equals("1"))
			{
				handleChatMessage(msg);
			}
		}
	}

	/**
	 * Uses currentClientId at the time of the call; success and failure are only logged.
	 */
	public void bindAnPush() {
		anIM.bindAnPushService(BaseAppApplication.anPush.getAnID(), ct.getString(R.string.app_key),
				currentClientId, new IAnIMPushBindingCallback() {

					@Override
					public void onSuccess() {
						LogUtil.d("bindAnPushService successful");
					}

					@Override
					public void onError(ArrownockException error) {
						LogUtil.e("bindAnPushService failed");
					}
				});

	}

	/**
	 * Unbinds push for the current client id; the result is only logged.
	 */
	public void unbindAnPush() {
		anIM.unbindAnPushService(currentClientId,
				new IAnIMPushBindingCallback() {

					@Override
					public void onSuccess() {
						LogUtil.d("unbindAnPushService successful");
					}

					@Override
					public void onError(ArrownockException error) {
						LogUtil.d("unbindAnPushService failed");
					}
				});
	}

	/**
	 * Called on the handler's thread with the sorted chat list.
	 */
	public interface GetChatCallback {

		void onFinish(List<ChatV2> chats);
	}

	public interface GetUnReadedMessageCountCallback {

		void onFinish(int count);
	}

	/**
	 * Widened from protected to public so code outside the class can mark the Observable as
	 * changed.
	 */
	@Override
	public void setChanged() {
		super.setChanged();
	}

	/**
	 * Arguments that the notify methods pass to observers in place of a Message.
	 */
	public enum UpdateType {

		Topic,
		Chat,
		FriendRequest,
		Like
	}

}
