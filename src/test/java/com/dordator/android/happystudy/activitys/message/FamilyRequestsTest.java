/*
 * Follows the two requests a parent can make about someone else's child, from the applicant's
 * screen to the child's parent's to-do task and the result. Setup calls the server directly: idOf
 * logs in to read a parent id, and childOf adds a child under that parent. The refused test also
 * files the follow application and fetches the task from the server. task opens the to-do list in
 * 消息通知 and clicks the row showing a given text. fans reads the child's fan count after the answer.
 */
package com.dordator.android.happystudy.activitys.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.me.FamilyTest;
import com.dordator.android.happystudy.activitys.study.BabyDetailActivity;
import com.dordator.android.happystudy.activitys.study.ChildParentApplyActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking to follow a child or to join its family group, and the child's parent answering. */
public class FamilyRequestsTest extends FamilyTest {

    static int idOf(String phone) throws Exception {
        JSONObject d = server("user_login", "user_name", phone, "password", "123456").getJSONObject("data");
        // The id is read from data.parInfo in the login reply; every account used here signs in
        // with 123456.
        return d.getJSONObject("parInfo").getIntValue("id");
    }

    /** A fresh parent's fresh child; returns the child's id. */
    static int childOf(String parentPhone, String name) throws Exception {
        // The child is added with the parent as creator and fixed relation fields; the reply's
        // data.id is the child's id.
        return server("user_baby_add", "create_user_id", "" + idOf(parentPhone), "real_name", name,
                "relation_children", "妈妈", "relation_parent", "监护人").getJSONObject("data").getIntValue("id");
    }

    static StudentDetailActivity student(int child) {
        StudentDetailActivity s = launch(StudentDetailActivity.class, extras("id", child));
        // The child's page counts as loaded once its parents field starts with 亲友.
        waitUntil("the child's page", () -> text(s, R.id.parents).startsWith("亲友"));
        return s;
    }

    /** Opens the to-do task that shows a text, from 消息通知, as its screen. */
    static <T extends Activity> T task(String shown) throws Exception {
        WaitToDoActivity todo = launch(WaitToDoActivity.class, null);
        // Held in a one-element array so the lambda below can read a value assigned inside the
        // loop.
        RecyclerView[] tasks = new RecyclerView[1];
        for (Fragment f : todo.getSupportFragmentManager().getFragments()) {
            // The fragment whose index argument is 0 holds the task list.
            if (f.getArguments().getInt("index") == 0) {
                tasks[0] = list(f.getView(), R.id.listView);
            }
        }
        waitUntil("the task", () -> row(tasks[0], shown) != null);
        row(tasks[0], shown).performClick();
        return follow(nextStarted(todo));
    }

    static String fans(int child) {
        BabyDetailActivity detail = launch(BabyDetailActivity.class, extras("id", child));
        waitUntil("the child's page", () -> text(detail, R.id.fensi).length() > 0);
        return text(detail, R.id.fensi);
    }

    @Test
    public void followApplicationReachesTheParentAsATaskAndAgreeingMakesAFan() throws Exception {
        String parent = newAccount(40, "蒋妈妈");
        int child = childOf(parent, "蒋小朵");
        signIn(newAccount(40, "沈爸爸"), "123456");
        StudentDetailActivity page = student(child);
        // Before applying, the button reads 申请关注; after sending it must read 已申请.
        assertEquals("申请关注", text(page, R.id.txtAttion));
        click(page, R.id.linAtation);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.content)).setText("我是小朵同学的爸爸");
        form.findViewById(R.id.apply).performClick();
        waitUntil("the application sent", () -> "已申请".equals(text(page, R.id.txtAttion)));

        // The parent signs in next and finds the application among their tasks by its message.
        signIn(parent, "123456");
        ChildAttionActivity answer = task("我是小朵同学的爸爸");
        assertEquals("沈爸爸", text(answer, R.id.txtName));
        click(answer, R.id.btnOk);
        waitUntil("the answer", answer::isFinishing);
        assertEquals("粉丝（1）", fans(child));
    }

    @Test
    public void followApplicationOpenedFromItsPushAndRefusedMakesNoFan() throws Exception {
        String parent = newAccount(40, "韩妈妈");
        int child = childOf(parent, "韩小舟");
        String applicant = newAccount(40, "杨爸爸");
        // The application is filed on the server directly for the applicant, so this test starts
        // on the parent's side.
        server("child_attion", "apply_user_id", "" + idOf(applicant), "child_id", "" + child, "apply_content", "想关注");
        signIn(parent, "123456");
        // what the server would push to the parent with the task
        JSONObject task = server("message_task", "user_id", "" + idOf(parent)).getJSONArray("data").getJSONObject(0);
        // Opens the answer screen through push, given the task's link_id and send_notice_id from
        // message_task, instead of through the to-do list.
        ChildAttionActivity answer = follow(push(null, "15", task.getIntValue("link_id"), "杨爸爸", task.getIntValue("send_notice_id")));
        assertEquals("杨爸爸", text(answer, R.id.txtName));
        ((android.widget.RadioGroup) answer.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        click(answer, R.id.btnOk);
        waitUntil("the answer", answer::isFinishing);
        assertEquals("粉丝（0）", fans(child));
    }

    @Test
    public void relativeApplicationReachesTheParentWhoAddsTheApplicantToTheFamilyGroup() throws Exception {
        String parent = newAccount(40, "秦妈妈");
        int child = childOf(parent, "秦小雪");
        signIn(newAccount(40, "许舅舅"), "123456");
        StudentDetailActivity page = student(child);
        click(page, R.id.parents);
        ChildParentApplyActivity apply = follow(nextStarted(page));
        assertTrue(texts(apply.findViewById(R.id.linBox)).toString().contains("秦小雪"));
        ((EditText) apply.findViewById(R.id.edtContent)).setText("我是小雪的舅舅");
        click(apply, R.id.okButton);
        waitUntil("the application sent", apply::isFinishing);
        StudentDetailActivity again = student(child);
        click(again, R.id.parents);
        // Once an application has been sent, tapping the family row again starts no screen.
        assertNull(shadowOf(again).getNextStartedActivity());

        signIn(parent, "123456");
        ChildParentReqCheckActivity answer = task("我是小雪的舅舅");
        waitUntil("the application", () -> "许舅舅".equals(text(answer, R.id.txtName)));
        assertEquals("我是小雪的舅舅", text(answer, R.id.txtSigin));
        click(answer, R.id.btnOk);
        // Agreeing with both relation fields empty is refused with a toast; it goes through once
        // both are filled.
        assertEquals("请输入亲友关系和监护关系!", lastToast());
        ((EditText) answer.findViewById(R.id.edtGX1)).setText("舅舅");
        ((EditText) answer.findViewById(R.id.edtGX2)).setText("亲戚");
        click(answer, R.id.btnOk);
        waitUntil("the answer", answer::isFinishing);

        BabyDetailActivity detail = launch(BabyDetailActivity.class, extras("id", child));
        RecyclerView group = list(detail, R.id.qrRecyclerview);
        // The relative then appears in the child's family group list under the relation given.
        waitUntil("the new relative", () -> row(group, "舅舅") != null);
    }
}
