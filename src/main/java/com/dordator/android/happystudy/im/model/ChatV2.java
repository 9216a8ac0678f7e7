/*
 * Stores one chat conversation as a row of the ChatV2 table through ActiveAndroid and reaches its
 * messages, which are Message rows whose ChatV2 column holds this row's id. A conversation is
 * found by topic_id when that is non-empty, otherwise by the pair targetClientId and
 * currentClientId. Callers fill the fields and call update(), which stamps the time and then
 * either inserts this object or copies its fields onto the matching stored row. deleteSelf()
 * removes the matched row and its messages.
 */
package com.dordator.android.happystudy.im.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.im.bean.Message;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

@Table(name = "ChatV2")
public class ChatV2 extends Model implements Serializable {
    @Column(name = "newMessage")
    public String newMessage;
    @Column(name = "targetClientId")
    public String targetClientId;
    @Column(name = "targetName")
    public String targetName;
    @Column(name = "targetId")
    public String targetId;
    @Column(name = "from_id")
    public String fromId;
    @Column(name = "currentClientId")
    public String currentClientId;
    @Column(name = "topic_id")
    public String topic_id;
    @Column(name = "logo_path")
    public String logo_path;
    @Column(name = "userType")
    public String userType;

    @Column(name = "updateTime")
    public long updateTime;
    @Column(name = "fileURL")
    public String fileURL;

    private int charType=0;

    /**
     * getId() is the row id set by save() or loading, so call this on a stored row.
     */
    public List<Message> messages() {
        return new Select().from(Message.class).where("ChatV2 = \"" + getId() + "\" ").execute();
    }

    public Message lastMessage() {
        // Sorts by time descending and keeps the first row, giving the newest message or null when
        // there are none.
        return new Select().from(Message.class).where("ChatV2 = \"" + getId() + "\"").orderBy("time DESC").executeSingle();
    }

    public List<Message> unReadedMessages() {//获取当前连接设备未读信息
        // Also requires the message's currentClientId to equal this chat's; String.valueOf turns a
        // null id into the text "null".
        return new Select().from(Message.class).where("ChatV2 = \"" + getId() + "\" and currentClientId = ?", String.valueOf(currentClientId)).execute();
    }

    public void deleteSelf() {
        // Looks the row up again by its key fields, so this works on a freshly built object that
        // was never saved.
        ChatV2 chat = getFromTable();
        if (chat != null) {
            chat.delete();
            // Uses the stored row's id, read before delete(); nothing is removed when no row
            // matches.
            new Delete().from(Message.class).where("ChatV2 = \"" + chat.getId() + "\" ").execute();
        }
    }

    public ChatV2 getFromTable() {
        ChatV2 chat;
        if (!StringUtils.isEmpty(topic_id)) {
           chat = new Select().from(ChatV2.class).where("topic_id = ?", topic_id).executeSingle();
        } else {
            chat = new Select().from(ChatV2.class).where("targetClientId = ? and currentClientId = ?", String.valueOf(targetClientId), String.valueOf(currentClientId)).executeSingle();
        }
        return chat;
    }

    public void update() {
        Calendar c = Calendar.getInstance();
        // Set before the lookup, so both the insert and the copy paths store the same time.
        updateTime = c.getTimeInMillis();
        ChatV2 exist;
        if (!StringUtils.isEmpty(topic_id)) {
            // This topic lookup is also limited to currentClientId, so the same topic can have one
            // row per current client.
            exist = new Select().from(ChatV2.class).where("topic_id = ? and currentClientId = ?", topic_id, String.valueOf(currentClientId)).executeSingle();
        } else {
            exist = new Select().from(ChatV2.class).where("targetClientId = ? and currentClientId = ?", String.valueOf(targetClientId), String.valueOf(currentClientId)).executeSingle();
        }

        // With no match, save() inserts this object as a new row; otherwise the stored row keeps
        // its id, so its messages stay linked.
        if (exist == null) {
            save();
        } else {
            exist.updateTime = updateTime;
            exist.newMessage = newMessage;
            exist.logo_path = logo_path;
            exist.targetName = targetName;
            exist.newMessage = newMessage;
            exist.targetId = targetId;
            exist.fromId = fromId;
            exist.userType=userType;
            exist.save();
        }

    }
    private boolean isGD;

    public boolean isGD() {
        return isGD;
    }

    public void setIsGD(boolean isGD) {
        this.isGD = isGD;
    }

    /**
     * Empties both tables, messages first.
     */
    public static void clear(){
        new Delete().from(Message.class).execute();
        new Delete().from(ChatV2.class).execute();
    }

    //未读消息
    private int newMessageNumber=0;

    public int getNewMessageNumber() {
        return newMessageNumber;
    }

    public void setNewMessageNumber(int newMessageNumber) {
        this.newMessageNumber = newMessageNumber;
    }

    public int getCharType() {
        return charType;
    }

    public void setCharType(int charType) {
        this.charType = charType;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }
}
