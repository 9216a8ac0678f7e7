/*
 * ActiveAndroid table row for one chat message, keyed for lookup by msgId. update() is an upsert:
 * it finds a stored row with the same msgId through getFromTable and copies every column onto it
 * before saving, or saves this object as a new row when none exists. The remaining methods are
 * plain accessors for the columns.
 */
package com.dordator.android.happystudy.im.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.model.ChatV3;

/**
 * 一条聊天消息，按 AnIM 的消息 id（msgId）存一行。type：3 文字，1 图片（content 是本地图片路径）；
 * isSend 为 true 是自己发出的。
 */
@Table(name = "Message")
public class Message extends Model {
    @Column(name = "ChatV2")
    public ChatV2 chat;
    @Column(name = "ChatV3")
    public ChatV3 chatV3;
    /**
     * msgId is the key used by getFromTable and update; no uniqueness is declared here, so one row
     * per msgId holds only while messages are stored through update rather than save.
     */
    @Column(name = "msgId")
    private String msgId;
    @Column(name = "currentClientId")
    public String currentClientId;
    @Column(name = "toClientId")
    private String toClientId;
    @Column(name = "fromClientId")
    private String fromClientId;
    @Column(name = "content")
    private String content;
    @Column(name = "type")
    private int type;
    @Column(name = "time")
    private long time;
    @Column(name = "isSend")
    private boolean isSend;
    /**
     * Column names form the stored schema; renaming one here reads a different column from
     * existing databases.
     */
    @Column(name = "sendSucces")
    private boolean sendSucces;
    @Column(name = "fromUserName")
    private String fromUserName;
    @Column(name = "fromUserAvatar")
    private String fromUserAvatar;
    @Column(name = "userType")
    private String userType;
    @Column(name = "userId")
    private String userId;
    @Column(name = "fileURL")
    private String fileURL;

    /** 按 msgId 找已存的那一行，没有时返回 null */
    public Message getFromTable() {
        // Returns the first row whose msgId matches, or null; a null msgId would be searched as
        // the text "null", which update avoids by not calling this then.
        return new Select().from(Message.class).where("msgId = ?", String.valueOf(msgId)).executeSingle();
    }

    /** 有同一 msgId 的行就更新它，否则新存一行 */
    public void update() {
        // A message without msgId skips the lookup and is always inserted as a new row.
        Message exist = msgId == null ? null : getFromTable();
        if (exist == null) {
            save();
            return;
        }
        // Copying onto the found instance keeps its row id, so save() overwrites that row instead
        // of adding a second one; a new column must also be copied here or update keeps its old
        // value.
        exist.chat = chat;
        exist.chatV3 = chatV3;
        exist.currentClientId = currentClientId;
        exist.toClientId = toClientId;
        exist.fromClientId = fromClientId;
        exist.content = content;
        exist.type = type;
        exist.time = time;
        exist.isSend = isSend;
        exist.sendSucces = sendSucces;
        exist.fromUserName = fromUserName;
        exist.fromUserAvatar = fromUserAvatar;
        exist.userType = userType;
        exist.userId = userId;
        exist.fileURL = fileURL;
        exist.save();
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getToClientId() {
        return toClientId;
    }

    public void setToClientId(String toClientId) {
        this.toClientId = toClientId;
    }

    public void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public void setSendSucces(boolean sendSucces) {
        this.sendSucces = sendSucces;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void settFileURL(String fileURL) {
        this.fileURL = fileURL;
    }
}
