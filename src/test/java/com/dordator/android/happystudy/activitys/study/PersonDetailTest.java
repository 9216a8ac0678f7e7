/*
 * Tests three people detail screens against the stub server. Each test signs in as the same
 * parent, launches a detail screen by id and waits for the name text. It then taps rows or buttons
 * and checks the intent they start. The friend-request test also reads the server's task list
 * through accepted, then answers the created task with status 2. tapAll covers ids the server does
 * not know: after the refusal toast, every listed tap must start nothing and show no toast.
 */
package com.dordator.android.happystudy.activitys.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.PeopleTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent's, a student's and a child's detail screens. */
public class PersonDetailTest extends PeopleTest {

    @Test
    public void parentDetailShowsChildrenAndSendsAFriendRequest() throws Exception {
        signIn("13900000022", "123456");
        ParentDetailActivity detail = launch(ParentDetailActivity.class, extras("id", 20));
        waitUntil("the parent", () -> texts(detail.findViewById(R.id.name)).contains("陈爸爸（ID：100020）"));
        assertEquals("13900000020", texts(detail.findViewById(R.id.tel)).get(0));
        // row finds the child entry by its 监护人 text; tapping it must open the student's detail
        // with id 30.
        View child = row(detail, detail.findViewById(R.id.qrRecyclerview), "监护人");
        child.performClick();
        Intent student = nextStarted(detail);
        assertEquals(StudentDetailActivity.class.getName(), student.getComponent().getClassName());
        assertEquals(30, student.getIntExtra("id", 0));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.linAddFriend).getVisibility());
        click(detail, R.id.txtAdd);
        waitUntil("the request sent", () -> "好友添加请求成功!".equals(lastToast()));
        // A second tap must be refused with 已发送过好友申请 rather than send another request.
        click(detail, R.id.txtAdd);
        waitUntil("the second request refused", () -> "已发送过好友申请".equals(lastToast()));
        // The request must appear as a task for user 20 with task_type 8 from sender 22;
        // findFirst().get() fails the test if there is none.
        JSONObject task = JSON.parseObject(accepted("message_task", "user_id", "20")).getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(t -> t.getIntValue("task_type") == 8 && t.getIntValue("send_notice_id") == 22).findFirst().get();
        assertEquals("赵爸爸", task.getString("send_notice_name"));
        // Answers the request through its link_id with status 2.
        accepted("add_friend_sure", "id", task.getString("link_id"), "status", "2");
    }

    @Test
    public void studentDetailShowsRelativesWhoOpenTheirDetail() throws Exception {
        signIn("13900000022", "123456");
        Bundle b = extras("id", 32);
        // from is added as an int beside the id.
        b.putInt("from", 2);
        StudentDetailActivity detail = launch(StudentDetailActivity.class, b);
        waitUntil("the student", () -> texts(detail.findViewById(R.id.name)).contains("刘天天（ID：500032）"));
        assertEquals("天天向上", texts(detail.findViewById(R.id.signature)).get(0));
        assertTrue(texts(detail.findViewById(R.id.linAtation)).contains("申请关注"));
        row(detail, detail.findViewById(R.id.qrRecyclerview), "妈妈").performClick();
        Intent parent = nextStarted(detail);
        assertEquals(ParentDetailActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals(21, parent.getIntExtra("id", 0));
        ParentDetailActivity relative = follow(parent);
        waitUntil("the relative", () -> texts(relative.findViewById(R.id.name)).contains("刘妈妈（ID：100021）"));
    }

    /** Taps on a detail screen whose person the server did not send do nothing (and do not crash it). */
    @Test
    public void tapsOnADetailThatDidNotLoadDoNothing() {
        signIn("13900000022", "123456");
        // Each call names the toast the screen shows for an unknown id, then the views to tap
        // after it.
        tapAll(launch(ParentDetailActivity.class, extras("id", 9999)), "用户不存在", R.id.btnChat, R.id.txtAdd, R.id.txtQRCode);
        tapAll(launch(StudentDetailActivity.class, extras("id", 9999)), "宝贝不存在", R.id.qrcode, R.id.parents);
        tapAll(launch(BabyDetailActivity.class, extras("id", 9999)), "宝贝不存在", R.id.qrcode, R.id.head);
    }

    private static void tapAll(android.app.Activity detail, String refused, int... ids) {
        waitUntil("the detail refused", () -> refused.equals(lastToast()));
        // Clears toasts, so lastToast reads null unless a tap itself shows one.
        ShadowToast.reset();
        for (int id : ids) click(detail, id);
        settle();
        // getNextStartedActivity is null only if no tap started a screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(lastToast());
    }
}
