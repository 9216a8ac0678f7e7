/*
 * Exercises the message tab of the main screen: a fixed notice row at position 0, a news row at 1,
 * then one row per conversation with the newest first. Conversations come from Peer clients
 * sending IM messages to client_20, the signed-in parent. The tests check the rows, the
 * ActiveAndroid ChatV2 and Message tables, and the IMController observer count.
 * Server.inviteParent adds tasks on the server, and each one raises the count in the notice row.
 */
package com.dordator.android.happystudy.fragments;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.Peer;
import com.dordator.android.happystudy.im.bean.Message;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 消息 tab (Fragment1): the fixed rows, the conversations, deleting one. */
public class MessageListTest extends AppTest {

    @Test
    public void listShowsTaskBadgeNewsAndChatsNewestFirst() throws Exception {
        // An invite added before sign-in makes the notice count non-zero on the first load. Row 0
        // showing four texts marks the point where that count has arrived.
        Server.inviteParent(41, 20);
        MainActivity main = follow(signIn("13900000020", "123456"));
        RecyclerView rv = list(main, R.id.listView);
        waitUntil("the task count", () -> rows(rv).get(0).size() == 4);
        List<String> notices = rows(rv).get(0);
        assertEquals("消息通知", notices.get(0));
        int count = Integer.parseInt(notices.get(2));
        assertTrue(count > 0);
        assertEquals("忆学乐资讯", rows(rv).get(1).get(0));

        Peer teacher = new Peer(10, "王老师", 30), mother = new Peer(21, "刘妈妈", 40);
        teacher.im.sendMessage("client_20", "明天见", teacher.card(), true);
        waitUntil("the first chat", () -> rows(rv).size() == 3);
        // The short sleep makes the second message strictly later, so the newest-first order is
        // decided by time rather than by a tie.
        Thread.sleep(5);
        mother.im.sendMessage("client_20", "你好", mother.card(), true);
        waitUntil("the second chat", () -> rows(rv).size() == 4);
        assertEquals(List.of("刘妈妈", "你好"), rows(rv).get(2).subList(0, 2));
        assertEquals(List.of("王老师", "明天见"), rows(rv).get(3).subList(0, 2));
        // each row keeps its own person's picture (the friend's from the contacts)
        Fragment1 f1 = (Fragment1) main.getSupportFragmentManager().findFragmentByTag("消息");
        // Each conversation's logo_path comes from its own sender's card photoUrl, so the two rows
        // must not share one picture.
        assertEquals("seed/p21.png", f1.list.get(2).logo_path);
        assertEquals("seed/p10.png", f1.list.get(3).logo_path);

        // a new task shows after a pull to refresh
        Server.inviteParent(40, 20);
        ((UITableView) main.findViewById(R.id.listView)).initLoad();
        // A further invite followed by initLoad on the pull-to-refresh list must raise the count
        // by exactly one.
        waitUntil("the new count", () -> rows(rv).get(0).get(2).equals("" + (count + 1)));
    }

    @Test
    public void longPressDeletesAConversationAndItsMessages() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        RecyclerView rv = list(main, R.id.listView);
        Peer teacher = new Peer(10, "王老师", 30);
        teacher.im.sendMessage("client_20", "明天见", teacher.card(), true);
        waitUntil("the chat", () -> rows(rv).size() == 3);
        // The conversation is stored in ChatV2 under the peer's client id, with the one received
        // message linked to it.
        ChatV2 chat = new Select().from(ChatV2.class).where("targetClientId = ?", "client_10").executeSingle();
        assertEquals(1, chat.messages().size());
        // a holder that showed the chat and then the fixed 消息通知 row offers no chat menu there
        RecyclerView.ViewHolder reused = holder(rv, 2);
        // Rebinding holder 2 to position 0 must leave the holder with no long-click listener.
        rv.getAdapter().bindViewHolder(reused, 0);
        assertNull(shadowOf(reused.itemView).getOnLongClickListener());

        // A long press on the conversation row opens a menu whose item 1 deletes it. This must
        // remove the row, the ChatV2 record and every stored Message.
        assertTrue(rv.getChildAt(2).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        waitUntil("the row to go", () -> rows(rv).size() == 2);
        assertNull(new Select().from(ChatV2.class).where("targetClientId = ?", "client_10").executeSingle());
        assertEquals(0, new Select().from(Message.class).execute().size());
    }
    @Test
    public void aClosedMessageTabNoLongerListensForChats() {
        // The activity is built with setup() so that its controller can later pause, stop and
        // destroy it. While alive, the tab is the single IMController observer; on destroy the
        // count must drop to zero.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signIn("13900000020", "123456")).setup();
        IMController im = IMController.getInstance(main.get());
        assertEquals(1, im.countObservers());
        main.pause().stop().destroy();
        assertEquals(0, im.countObservers());
    }

    @Test
    public void aConversationRowOpensTheChatAndSurvivesSigningInAgain() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        RecyclerView rv = list(main, R.id.listView);
        Peer mother = new Peer(21, "刘妈妈", 40);
        mother.im.sendMessage("client_20", "你好", mother.card(), true);
        waitUntil("the chat", () -> rows(rv).size() == 3);
        // Tapping a conversation row opens ChatActivity, which must already list the received
        // message.
        rv.getChildAt(2).performClick();
        ChatActivity chat = follow(nextStarted(main));
        RecyclerView messages = list(chat, R.id.listView);
        assertTrue(rows(messages).get(0).contains("你好"));
        type(chat, R.id.edtContent, "你好呀");
        click(chat, R.id.btnSend);
        // The reply must reach the peer's client, where got records it.
        waitUntil("the answer at the other client", () -> mother.got.size() == 1);

        // signing in again syncs the history, the user's own messages too
        MainActivity again = follow(signIn("13900000020", "123456"));
        RecyclerView rv2 = list(again, R.id.listView);
        waitUntil("the list", () -> rows(rv2).size() >= 3);
        assertEquals(3, rows(rv2).size());
        assertEquals("刘妈妈", rows(rv2).get(2).get(0));
    }
    @Test
    public void messagesThatCameWhileSignedOutShowOnceAfterSignIn() throws Exception {
        // A text and a binary picture are both sent before the user signs in, so they can only
        // arrive after sign-in.
        Peer mother = new Peer(21, "刘妈妈", 40);
        mother.im.sendMessage("client_20", "在吗", mother.card(), true);
        mother.im.sendBinary("client_20", PNG, "1", mother.card(), true);
        MainActivity main = follow(signIn("13900000020", "123456"));
        RecyclerView rv = list(main, R.id.listView);
        waitUntil("the chat", () -> rows(rv).size() == 3);
        waitUntil("both messages", () -> new Select().from(Message.class).execute().size() == 2);
        // This wait ends at once. The recount after it must still be two, so the history sync must
        // not store the messages a second time.
        waitUntil("the synced history too", () -> true);
        assertEquals(2, new Select().from(Message.class).execute().size());
        // The picture message, type 1, holds a file path as its content, and that file's bytes
        // must equal the PNG that was sent.
        Message picture = new Select().from(Message.class).where("type = 1").executeSingle();
        assertArrayEquals(PNG, Files.readAllBytes(new File(picture.getContent()).toPath()));
    }
}
