/*
 * Tests the 消息通知 screen, reached the way a user reaches it. open signs in, follows into the main
 * screen, waits for the message list and taps its first row. The screen holds two pager pages,
 * told apart by the index argument of their fragments. page returns each page's list, and row and
 * shows find a row by its text. Each test seeds tasks or notices through Server before opening,
 * since the lists load when the screen opens. delete long-presses a row and picks the first item
 * of the dialog, which must read 删除.
 */
package com.dordator.android.happystudy.activitys.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.me.PersionDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 消息通知 (WaitToDoActivity): tasks open their screens, notices show, both delete by long-press. */
public class WaitToDoTest extends AppTest {

    /** Signs in and opens 消息通知 from the message list, as a user does. */
    static WaitToDoActivity open(String phone) throws Exception {
        // follow turns the intent signIn started into the running main screen.
        MainActivity main = follow(signIn(phone, "123456"));
        RecyclerView list = list(main, R.id.listView);
        // At least two rows must be bound before the first is tapped; row 0 is taken to be 消息通知.
        waitUntil("the message list", () -> rows(list).size() >= 2);
        list.getChildAt(0).performClick();
        return follow(nextStarted(main));
    }

    /** Page 0 = tasks, 1 = notices. */
    static RecyclerView page(WaitToDoActivity a, int index) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their index argument, not by their place in the manager's
            // list.
            if (f.getArguments().getInt("index") == index) {
                return list(f.getView(), R.id.listView);
            }
        }
        throw new AssertionError("no page " + index);
    }

    static View row(RecyclerView rv, String text) {
        // Returns the child at the first matching index, or null when no row contains text; rows
        // is read again on each pass.
        for (int i = 0; i < rows(rv).size(); i++) if (rows(rv).get(i).contains(text)) return rv.getChildAt(i);
        return null;
    }

    static boolean shows(RecyclerView rv, String text) {
        // Visibility is checked as well, so a hidden list never counts as showing the row.
        return rv.getVisibility() == View.VISIBLE && row(rv, text) != null;
    }

    @Test
    public void teacherOpensAnInvitationTaskAndReadsNotices() throws Exception {
        int invite = Server.inviteTeacher(2, 11);
        WaitToDoActivity todo = open("13800000011");
        RecyclerView tasks = page(todo, 0), notices = page(todo, 1);
        waitUntil("the invitation task", () -> shows(tasks, "阳光艺术培训中心邀请您加入"));
        // Notices are only checked for an adapter being set, which means that page has bound its
        // data.
        waitUntil("the notices", () -> notices.getAdapter() != null);
        row(tasks, "阳光艺术培训中心邀请您加入").performClick();
        Intent next = nextStarted(todo);
        assertEquals(WelcomeTeacherCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(invite, next.getIntExtra("link_id", 0));
        // The organisation name travels as send_notice_name, alongside link_id.
        assertEquals("阳光艺术培训中心", next.getStringExtra("send_notice_name"));
    }

    @Test
    public void tasksOpenTheirScreensWithIntIds() throws Exception {
        // The profile task must open with the user's own id 22, while the report task carries 41
        // from its reminder.
        Server.remind(22, 10, "请完善资料", 1);
        Server.remind(22, 13, "课报提醒", 41);
        WaitToDoActivity todo = open("13900000022");
        RecyclerView tasks = page(todo, 0);
        waitUntil("the tasks", () -> shows(tasks, "课报提醒") && shows(tasks, "请完善资料"));

        row(tasks, "请完善资料").performClick();
        Intent profile = nextStarted(todo);
        assertEquals(PersionDetailActivity.class.getName(), profile.getComponent().getClassName());
        // get returns the boxed value, so this passes only when id is stored as an Integer, not as
        // a String or Long.
        assertEquals(22, profile.getExtras().get("id"));

        row(tasks, "课报提醒").performClick();
        Intent report = nextStarted(todo);
        assertEquals(ClassReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(41, report.getExtras().get("id"));
    }

    @Test
    public void longPressDeletesATaskAndANotice() throws Exception {
        Server.remind(21, 11, "宝贝资料待完善", 1);
        Server.notice(21, "通知", "周六停课一次");
        WaitToDoActivity todo = open("13900000021");
        RecyclerView tasks = page(todo, 0), notices = page(todo, 1);
        waitUntil("the task", () -> shows(tasks, "宝贝资料待完善"));
        delete(row(tasks, "宝贝资料待完善"));
        // the row goes only when the server has deleted it (info_type 1 tasks, 2 notices)
        waitUntil("the task to go", () -> row(tasks, "宝贝资料待完善") == null);

        // the 通知 segment turns the pager to the notices
        RadioGroup segments = todo.findViewById(R.id.controlView);
        // Tapping the second segment must turn the pager to page 1; the notice is only waited on
        // after that.
        segments.getChildAt(1).performClick();
        waitUntil("the notices page", () -> ((ViewPager) todo.findViewById(R.id.pager)).getCurrentItem() == 1);
        waitUntil("the notice", () -> shows(notices, "周六停课一次"));
        delete(row(notices, "周六停课一次"));
        waitUntil("the notice to go", () -> row(notices, "周六停课一次") == null);
    }

    static void delete(View row) {
        // performLongClick returns true only if a listener handled it, so a row without the menu
        // fails here.
        assertTrue(row.performLongClick());
        // The latest dialog is taken to be the menu this long-press opened.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
    }
}
