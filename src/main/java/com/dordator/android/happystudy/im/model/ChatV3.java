/*
 * Stores one conversation between a sender and a receiver as a row of the ChatV3 table, with
 * messages linked through the ChatV3 column of Message. A row is found by topic_id when that is
 * non-empty, otherwise by the two client ids in either order, so a reply from the other side finds
 * the same row. update() stamps the time and then either inserts this object or overwrites the
 * stored row's fields. deleteSelf() removes the matched row and its messages.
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

@Table(name = "ChatV3")
public class ChatV3 extends Model implements Serializable {
    @Column(name = "newMessage")
    public String newMessage;
    @Column(name = "sendId")
    public String sendId;
    @Column(name = "sendClientId")
    public String sendClientId;
    @Column(name = "toId")
    public String toId;
    @Column(name = "toClientId")
    public String toClientId;
    @Column(name = "sendName")
    public String sendName;
    @Column(name = "toName")
    public String toName;
    @Column(name = "topic_id")
    public String topic_id;
    @Column(name = "sendLogoPath")
    public String sendLogoPath;
    @Column(name = "toLogoPath")
    public String toLogoPath;
    @Column(name = "userType")
    public String userType;
    @Column(name = "updateTime")
    public long updateTime;


    /**
     * Only finds messages once this object has a row id from save() or loading.
     */
    public List<Message> messages() {
        return new Select().from(Message.class).where("ChatV3 = \"" + getId() + "\" ").execute();
    }

    public Message lastMessage() {
        // Newest message first; executeSingle keeps only that one, or null when the chat has none.
        return new Select().from(Message.class).where("ChatV3 = \"" + getId() + "\"").orderBy("time DESC").executeSingle();
    }

    public void deleteSelf() {
        // Looks the row up by its key fields, so an unsaved object built with the same ids can
        // delete the stored chat.
        ChatV3 chat = getFromTable();
        if (chat != null) {
            chat.delete();
            // Uses the stored row's id; nothing is removed when no row matches.
            new Delete().from(Message.class).where("ChatV3 = \"" + chat.getId() + "\" ").execute();
        }
    }

    public ChatV3 getFromTable() {
        ChatV3 chat;
        if (!StringUtils.isEmpty(topic_id)) {
            chat = new Select().from(ChatV3.class).where("topic_id = ?", topic_id).executeSingle();
        } else {
            // matches the conversation in either direction
            chat = new Select().from(ChatV3.class).where("(sendClientId = ? and toClientId = ?)  or (sendClientId= ? and toClientId = ?)", String.valueOf(sendClientId), String.valueOf(toClientId), String.valueOf(toClientId), String.valueOf(sendClientId)).executeSingle();
        }
        return chat;
    }

    public void update() {
        Calendar c = Calendar.getInstance();
        updateTime = c.getTimeInMillis();
        // Because getFromTable is used, a stored row whose sender and receiver are swapped also
        // matches.
        ChatV3 exist = getFromTable();

        if (exist == null) {
            save();
        } else {
            exist.updateTime = updateTime;
            exist.newMessage = newMessage;
            // The stored row takes both sides from this object, so if the roles were swapped, its
            // sender and receiver now follow the latest direction.
            exist.sendClientId = sendClientId;
            exist.sendId = sendId;
            exist.sendLogoPath = sendLogoPath;
            exist.sendName = sendName;
            exist.toClientId = toClientId;
            exist.toId = toId;
            exist.toLogoPath = toLogoPath;
            exist.toName = toName;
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

    //未读消息
    private int newMessageNumber = 0;

    public int getNewMessageNumber() {
        return newMessageNumber;
    }

    public void setNewMessageNumber(int newMessageNumber) {
        this.newMessageNumber = newMessageNumber;
    }


}
