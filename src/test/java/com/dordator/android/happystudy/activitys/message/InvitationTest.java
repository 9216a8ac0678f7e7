/*
 * Drives the invitation answers end to end against the stub server. Each test seeds an invitation
 * with Server and signs the invitee in. It then reaches the answer screen in one of three ways: by
 * tapping the task in the 消息通知 list (tapTask), from a push, or by launching it directly. It
 * answers with the radio buttons and btnOk, then checks the organisation or class screen for the
 * result. The id Server returns must arrive as the link_id extra, so tests compare the two.
 * Sign-in comes before tapTask or push, because the task list is loaded for the signed-in user.
 */
package com.dordator.android.happystudy.activitys.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.mail.ClazzDetailActivity;
import com.dordator.android.happystudy.activitys.mail.MechanismActivity;
import com.dordator.android.happystudy.activitys.study.ListJobTest;

import org.junit.Test;

import java.util.List;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Answering invitations from the task list (消息通知 → 消息): an organisation's to a teacher, a class's to a parent. */
public class InvitationTest extends ListJobTest {

    /** Taps the task whose texts contain `text` in the signed-in user's task list; returns the screen it opens. */
    private static Intent tapTask(String text) {
        // Launches the task screen directly with only its title, instead of going through the
        // message list as WaitToDoTest.open does.
        WaitToDoActivity tasks = launch(WaitToDoActivity.class, extras("activityTitle", "消息通知"));
        View page = page(tasks, 0, "WaitToDoFragment");
        RecyclerView list = list(page, R.id.listView);
        // Waiting for one row only guards against reading an empty list; waitRows also settles, so
        // late replies bind before the texts are read.
        waitRows(tasks, list, 1);
        List<String> rows = rows(tasks, list);
        // Index i in rows is also the child index, because rows reads the laid-out children in
        // order.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.getChildAt(i).performClick();
                // Returns the started intent rather than the activity, so callers can check its
                // target and extras before following it.
                return nextStarted(tasks);
            }
        }
        // The message carries every row text, so a failed match shows what the list held.
        throw new AssertionError(text + " not in " + rows);
    }

    @Test
    public void teacherAgreesAndJoinsTheOrganisation() throws Exception {
        // The returned invitation id is what the answer screen must receive as link_id.
        int id = Server.inviteTeacher(3, 12);
        signIn("13800000012", "123456");
        Intent next = tapTask("启航英语学校邀请您加入");
        assertEquals(WelcomeTeacherCheckActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing link_id fails here unless the server id is
        // itself 0.
        assertEquals(id, next.getIntExtra("link_id", 0));
        WelcomeTeacherCheckActivity answer = follow(next);
        assertTrue(texts(answer.findViewById(R.id.txtName)).contains("启航英语学校"));
        // Agree is picked before btnOk; the screen finishes only once the answer has been sent.
        answer.findViewById(R.id.radagree).performClick();
        click(answer, R.id.btnOk);
        waitUntil("the answer sent", answer::isFinishing);

        // Membership is checked on the organisation's own screen: page 0 holds its teacher grid,
        // and at least two rows are awaited.
        MechanismActivity org = launch(MechanismActivity.class, extras("id", 3, "orgName", "启航英语学校"));
        View teachers = page(org, 0, "MechanismFragment1");
        List<String> rows = waitRows(org, list(teachers, R.id.gridView), 2);
        // Rows join their texts with |, so startsWith with the trailing | matches the name field
        // exactly rather than a substring elsewhere.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("张老师|")));
    }

    @Test
    public void parentChoosesAChildWhoJoinsTheClass() throws Exception {
        int id = Server.inviteParent(42, 20);
        signIn("13900000020", "123456");
        Intent next = tapTask("书法兴趣班邀请您的孩子加入班级");
        assertEquals(WelcomParentCkeckAcitivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("link_id", 0));
        WelcomParentCkeckAcitivity answer = follow(next);
        // The class name arrives from the server after launch, so it is waited for instead of
        // asserted at once.
        waitUntil("the class", () -> texts(answer.findViewById(R.id.txtName)).contains("书法兴趣班"));
        RecyclerView children = list(answer.getWindow().getDecorView(), R.id.MybabyRecyclerView);
        assertEquals("[陈小明, 陈小红]", waitRows(answer, children, 2).toString());
        // Tapping the head view of the second child (index 1) selects that child; the class check
        // below looks for that same child.
        children.getChildAt(1).findViewById(R.id.head).performClick();
        answer.findViewById(R.id.radagree).performClick();
        click(answer, R.id.btnOk);
        waitUntil("the answer sent", answer::isFinishing);
        assertEquals("审核成功", lastToast());

        // Three rows are awaited in the class list. The check for "null" catches a member row
        // bound from a missing field.
        ClazzDetailActivity clazz = launch(ClazzDetailActivity.class, extras("classId", 42));
        RecyclerView members = list(clazz.getWindow().getDecorView(), R.id.recyclerView);
        List<String> rows = waitRows(clazz, members, 3);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("陈小红")));
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.contains("null")));
    }

    @Test
    public void parentMustChooseAChild() throws Exception {
        int id = Server.inviteParent(42, 21);
        signIn("13900000021", "123456");
        // Opens the answer screen directly with the invitation id, skipping the task list, because
        // only the screen's own check is under test.
        WelcomParentCkeckAcitivity answer = launch(WelcomParentCkeckAcitivity.class,
                extras("activityTitle", "班级邀请", "link_id", id));
        RecyclerView children = list(answer.getWindow().getDecorView(), R.id.MybabyRecyclerView);
        assertEquals("[刘天天]", waitRows(answer, children, 1).toString());
        // Agreeing with no child tapped must be refused with a toast and leave the screen open.
        answer.findViewById(R.id.radagree).performClick();
        click(answer, R.id.btnOk);
        assertEquals("请选择一个孩子!", lastToast());
        assertFalse(answer.isFinishing());

        // then declines for the child: the invitation closes and the child stays out of the class
        children.getChildAt(0).findViewById(R.id.head).performClick();
        answer.findViewById(R.id.radunagree).performClick();
        click(answer, R.id.btnOk);
        waitUntil("the answer sent", answer::isFinishing);
        ClazzDetailActivity clazz = launch(ClazzDetailActivity.class, extras("classId", 42));
        // Two rows are awaited in the class list; the declined child must not be among them.
        List<String> rows = waitRows(clazz, list(clazz.getWindow().getDecorView(), R.id.recyclerView), 2);
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.contains("刘天天")));
    }

    @Test
    public void aClassInvitationPushOpensTheAnswer() throws Exception {
        int id = Server.inviteParent(41, 21);
        signIn("13900000021", "123456");
        // The intent push returns is checked like a started one: it must open the parent answer
        // screen for this invitation.
        Intent tap = push(null, "17", id, "英语启蒙班", 41);
        assertEquals(WelcomParentCkeckAcitivity.class.getName(), tap.getComponent().getClassName());
        WelcomParentCkeckAcitivity answer = follow(tap);
        waitUntil("the invitation", () -> texts(answer.findViewById(R.id.txtSigin)).contains("英语启蒙班邀请您的孩子加入班级"));
        // Here decline is picked before a child is tapped, the reverse of parentMustChooseAChild,
        // and the answer must still be sent.
        answer.findViewById(R.id.radunagree).performClick();
        waitRows(answer, list(answer.getWindow().getDecorView(), R.id.MybabyRecyclerView), 1);
        list(answer.getWindow().getDecorView(), R.id.MybabyRecyclerView).getChildAt(0).findViewById(R.id.head).performClick();
        click(answer, R.id.btnOk);
        waitUntil("the answer sent", answer::isFinishing);
    }
}
