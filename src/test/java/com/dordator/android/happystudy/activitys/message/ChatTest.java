/*
 * Tests chat through the real ChatActivity against Peer objects, which act as other IM users and
 * record what they receive in got. say types text and presses send. last waits until a peer's
 * newest item has the wanted callback type and returns it. The one-to-one test covers sending
 * text, a reply, an incoming picture and an outgoing picture. The group test checks a topic
 * message written before sign-in, delivery to every member and a reply. An ended class must refuse
 * the group chat.
 */
package com.dordator.android.happystudy.activitys.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.query.Select;
import com.arrownock.im.callback.AnIMBinaryCallbackData;
import com.arrownock.im.callback.AnIMMessageCallbackData;
import com.arrownock.im.callback.AnIMTopicMessageCallbackData;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.mail.ClassHomeTest;
import com.dordator.android.happystudy.activitys.mail.ClazzMainActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;
import com.dordator.android.happystudy.im.Peer;
import com.dordator.android.happystudy.im.bean.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ChatActivity: one to one from a contact's detail screen, and the class group chat. */
public class ChatTest extends AppTest {

    static void say(Activity chat, String text) {
        type(chat, R.id.edtContent, text);
        click(chat, R.id.btnSend);
    }

    static <T> T last(Peer p, Class<T> type) {
        // Only the newest item is checked, so anything of another type arriving after the wanted
        // one keeps the wait going.
        waitUntil("a message at the other client", () -> !p.got.isEmpty() && type.isInstance(p.got.get(p.got.size() - 1)));
        return type.cast(p.got.get(p.got.size() - 1));
    }

    @Test
    public void parentChatsWithAFriendInTextAndPictures() throws Exception {
        Peer friend = new Peer(21, "刘妈妈", 40);
        signIn("13900000020", "123456");
        ParentDetailActivity detail = launch(ParentDetailActivity.class, extras("Client_id", "client_21", "id", 21));
        waitUntil("the profile", () -> texts(detail.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("刘妈妈")));
        click(detail, R.id.btnChat);
        ChatActivity chat = follow(nextStarted(detail));

        say(chat, "周六一起去吗？");
        AnIMMessageCallbackData sent = last(friend, AnIMMessageCallbackData.class);
        assertEquals("周六一起去吗？", sent.getMessage());
        // Outgoing messages carry the sender's client id and custom data holding name and userId,
        // here those of seeded account 20.
        assertEquals("client_20", sent.getFrom());
        assertEquals("陈爸爸", sent.getCustomData().get("name"));
        assertEquals("20", sent.getCustomData().get("userId"));
        // The sent message is also stored locally, linked to a chat whose target is the friend's
        // client.
        Message stored = new Select().from(Message.class).where("content = ?", "周六一起去吗？").executeSingle();
        assertEquals("client_21", stored.chat.targetClientId);

        friend.im.sendMessage("client_20", "好的", friend.card(), true);
        RecyclerView list = list(chat, R.id.listView);
        // The list must hold the sent message and then the reply, in that order.
        waitUntil("the answer in the open chat", () -> rows(list).size() == 2 && rows(list).get(1).contains("好的"));

        // a picture from the friend arrives as a file and shows as an image
        friend.im.sendBinary("client_20", PNG, "1", friend.card(), true);
        waitUntil("the picture", () -> rows(list).size() == 3);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.imgMsg).getVisibility());
        // The only Message with type 1 is the picture. Its content is a local file path holding
        // exactly the bytes the friend sent.
        Message picture = new Select().from(Message.class).where("type = 1").executeSingle();
        assertArrayEquals(PNG, Files.readAllBytes(new File(picture.getContent()).toPath()));

        // and one picked from the gallery goes to the friend
        File photo = new File(chat.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), PNG);
        // The more button reveals the menu, and its first item asks for content. The result is fed
        // back with the photo's file Uri, as if it had been picked.
        click(chat, R.id.btnMore);
        click(chat, R.id.tvMenu1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The friend receives it as binary with file type 1 and the same bytes, and the sender's
        // list grows to four rows.
        AnIMBinaryCallbackData image = last(friend, AnIMBinaryCallbackData.class);
        assertEquals("1", image.getFileType());
        assertArrayEquals(PNG, image.getContent());
        waitUntil("the sent picture", () -> rows(list).size() == 4);
    }

    @Test
    public void classMembersTalkInTheClassGroupChat() throws Exception {
        Peer parent = new Peer(20, "陈爸爸", 40);
        // The parent writes to the class topic before the teacher signs in, so the chat must load
        // messages sent earlier.
        parent.im.sendMessageToTopic("topic_40", "老师好", parent.topicCard("少儿美术A班"));
        Peer quiet = new Peer(21, "刘妈妈", 40); // a parent of the class who has never written in it
        signIn("13800000010", "123456");
        ClazzMainActivity home = ClassHomeTest.openClass(40);
        // Row 2 of class 40's home list opens its group chat.
        row(home.findViewById(R.id.recyclerView), 2).performClick();
        ChatActivity chat = follow(nextStarted(home));
        RecyclerView list = list(chat, R.id.listView);
        waitUntil("the message written before the teacher signed in", () -> rows(list).stream().anyMatch(r -> r.contains("老师好")));

        say(chat, "大家好");
        // Every member gets the teacher's message on the topic, including one who never wrote
        // there.
        for (Peer member : new Peer[]{parent, quiet}) {
            AnIMTopicMessageCallbackData sent = last(member, AnIMTopicMessageCallbackData.class);
            assertEquals("topic_40", sent.getTopic());
            assertEquals("大家好", sent.getMessage());
        }

        parent.im.sendMessageToTopic("topic_40", "收到", parent.topicCard("少儿美术A班"));
        waitUntil("the member's message", () -> rows(list).stream().anyMatch(r -> r.contains("收到")));
    }

    @Test
    public void anEndedClassHasNoGroupChat() throws Exception {
        signIn("13800000010", "123456");
        ClazzMainActivity home = ClassHomeTest.openClass(42);
        // For class 42 the same row only shows the ended-class toast and starts no screen.
        row(home.findViewById(R.id.recyclerView), 2).performClick();
        assertEquals("该班级已结课，不能进行群聊！", lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
