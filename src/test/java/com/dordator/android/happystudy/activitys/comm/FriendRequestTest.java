/*
 * Exercises the friend-request flow between seeded users. One user posts friend_add, and the
 * receiver, once signed in, answers the resulting type-8 task through FriendSureActivity. Both
 * tests check the outcome against the server's contact lists and confirm the task is gone
 * afterwards. The first test reaches the answer screen from the to-do list, agrees, and then
 * follows the new contact from the address-book tab to a detail screen. The second test builds the
 * answer screen's extras by hand from the task JSON and refuses.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.PeopleTest;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.message.WaitToDoActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 好友申请: the other user's request arrives as task 8 and is agreed or refused. */
public class FriendRequestTest extends PeopleTest {

    /**
     * Fetches the user's message tasks and returns the first one of type 8 whose sender id
     * matches, or null when none is left. The null case is how the tests confirm that answering
     * removed the task.
     */
    private static JSONObject task(String user, int sender) throws Exception {
        return JSON.parseObject(accepted("message_task", "user_id", user)).getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(t -> t.getIntValue("task_type") == 8 && t.getIntValue("send_notice_id") == sender).findFirst().orElse(null);
    }

    private static String contacts(String user) throws Exception {
        // Returns the raw "data" field as a JSON string, so the checks on it are plain substring
        // tests on names.
        return JSON.parseObject(accepted("contract_list", "id", user)).getString("data");
    }

    @Test
    public void agreeingMakesBothContactsAndTheTeacherOpensAsAPerson() throws Exception {
        // User 12 asks user 22; the request reaches 22 as a task that the to-do list shows.
        accepted("friend_add", "user_id", "12", "friend_id", "22", "friend_user_type", "30");
        // The Intent toward the main screen is kept so it can be followed after the request has
        // been answered.
        Intent toMain = signIn("13900000022", "123456");
        WaitToDoActivity todo = launch(WaitToDoActivity.class, null);
        // The list is laid out before a row is looked up by its text.
        layout(todo);
        View row = row(todo, todo.findViewById(R.id.listView), "好友申请");
        row.performClick();
        // The tapped row starts FriendSureActivity, which is followed so the sender's name can be
        // awaited on it.
        FriendSureActivity sure = follow(nextStarted(todo));
        waitUntil("the sender", () -> texts(sure.findViewById(R.id.txtName)).contains("张老师"));
        click(sure, R.id.btnOk);
        // The answer screen finishing is the sign that the server replied.
        waitUntil("the answer", () -> sure.isFinishing());
        assertEquals("操作成功", lastToast());
        assertTrue(contacts("22").contains("张老师"));
        assertTrue(contacts("12").contains("赵爸爸"));
        // After agreeing, no type-8 task from 12 remains for 22.
        assertEquals(null, task("22", 12));

        // the new contact shows in 通讯录 and opens the person screen, which shows the teacher's profile
        MainActivity main = follow(toMain);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Fragment lookup by the tag "通讯录" returns null until the tab has attached it, hence the
        // wait.
        waitUntil("the address book", () -> main.getSupportFragmentManager().findFragmentByTag("通讯录") != null);
        View book = main.getSupportFragmentManager().findFragmentByTag("通讯录").getView();
        row(main, book.findViewById(R.id.listView), "张老师").findViewById(R.id.linContentBox).performClick();
        ParentDetailActivity detail = follow(nextStarted(main));
        // The teacher, user 12, opens through ParentDetailActivity with id 12 as its extra.
        assertEquals(12, detail.getIntent().getIntExtra("id", 0));
        waitUntil("the teacher", () -> texts(detail.findViewById(R.id.name)).contains("张老师（ID：100012）"));
        assertEquals("13800000012", texts(detail.findViewById(R.id.tel)).get(0));
        // The add-friend strip is expected hidden for someone who is now a contact.
        assertEquals(View.GONE, detail.findViewById(R.id.linAddFriend).getVisibility());
    }

    @Test
    public void refusingMakesNoContacts() throws Exception {
        accepted("friend_add", "user_id", "11", "friend_id", "22", "friend_user_type", "30");
        signIn("13900000022", "123456");
        JSONObject t = task("22", 11);
        Bundle b = new Bundle();
        // link_id goes in as an int and the other four keys as strings, matching how they are
        // copied out of the task JSON.
        b.putInt("link_id", t.getIntValue("link_id"));
        for (String k : new String[]{"send_notice_logo", "send_notice_name", "send_notice_id", "content"}) b.putString(k, t.getString(k));
        FriendSureActivity sure = launch(FriendSureActivity.class, b);
        RadioGroup choice = sure.findViewById(R.id.radioGroup);
        // Picks the second option of the radio group, the refusal this test checks.
        choice.getChildAt(1).performClick();
        click(sure, R.id.btnOk);
        waitUntil("the answer", () -> sure.isFinishing());
        assertFalse(contacts("22").contains("李老师"));
        assertFalse(contacts("11").contains("赵爸爸"));
        assertEquals(null, task("22", 11));
    }
}
