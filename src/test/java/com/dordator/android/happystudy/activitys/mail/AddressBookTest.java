/*
 * Covers the address-book tab and the four group lists behind it, along with following and
 * unfollowing. The groups are organisations, classes, teachers and children. Tests reach screens
 * either through MainActivity's tab or by launching list activities directly, and they set up
 * server state through accepted calls. Results are checked three ways: the intent a tap starts,
 * AttionModel.isExit for the follow record, and the server's list endpoints returning "[]". The
 * last tests cover two unfollows overlapping on one list, and a reused row rebound from an ended
 * class to an open one.
 */
package com.dordator.android.happystudy.activitys.mail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.AttionModel;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.PeopleTest;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.study.ContractsChildActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 通讯录: contacts, the four groups, following and unfollowing. */
public class AddressBookTest extends PeopleTest {

    /** Taps the row showing the text and returns the screen it asks for. */
    private static Intent open(Activity a, String text) {
        // The list view is looked up by R.id.listView, so this helper only fits screens that use
        // that id.
        row(a, a.findViewById(R.id.listView), text).performClick();
        return nextStarted(a);
    }

    private static void assertOpens(Intent i, Class<?> cls, int id) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing "id" extra fails any check that expects a
        // nonzero id.
        assertEquals(id, i.getIntExtra("id", 0));
    }

    @Test
    public void parentBrowsesContactsAndTheFourGroups() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitUntil("the address book", () -> main.getSupportFragmentManager().findFragmentByTag("通讯录") != null);
        Fragment book = main.getSupportFragmentManager().findFragmentByTag("通讯录");

        // A contact row reacts through its inner linContentBox, so the click goes there rather
        // than to the row view.
        row(main, book.getView().findViewById(R.id.listView), "刘妈妈").findViewById(R.id.linContentBox).performClick();
        assertOpens(nextStarted(main), ParentDetailActivity.class, 21);

        int[] groups = {R.id.mechanism, R.id.clazz, R.id.teacher, R.id.frmChild};
        Class<?>[] lists = {MailMechanismListActivity.class, MailClassListActivity.class, MailTeacherListActivity.class, ContractsChildActivity.class};
        String[] names = {"阳光艺术培训中心", "少儿美术A班", "王老师", "陈小明"};
        Class<?>[] details = {MechanismActivity.class, ClazzMainActivity.class, TeacherDetailActivity.class, StudentDetailActivity.class};
        int[] ids = {2, 40, 10, 30};
        // The arrays line up by index. For g=1, the clazz entry starts MailClassListActivity,
        // whose row 少儿美术A班 opens ClazzMainActivity with id 40.
        for (int g = 0; g < 4; g++) {
            book.getView().findViewById(groups[g]).performClick();
            Intent i = nextStarted(main);
            assertEquals(lists[g].getName(), i.getComponent().getClassName());
            assertOpens(open(follow(i), names[g]), details[g], ids[g]);
        }
    }

    /** Long-presses the row showing the text and picks 取消关注; waits for the row to go. */
    private static void unfollow(Activity a, String text) {
        View list = a.findViewById(R.id.listView);
        assertTrue(row(a, list, text).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The wait passes only once the row's text is no longer shown, that is, after the unfollow
        // reply has been applied to the list.
        waitUntil(text + " gone", () -> !shown(a, list).contains(text));
    }

    @Test
    public void unfollowsAnOrganisationATeacherAndAChild() throws Exception {
        // User 22 follows organisation 2 and teacher 10 directly.
        accepted("attention", "user_id", "22", "friend_id", "2");
        accepted("attention", "user_id", "22", "friend_id", "10");
        // Following a child takes approval. Applying for child 32 creates a type-15 task for user
        // 21, and approving it with audit_state 1 completes the follow.
        accepted("child_attion", "apply_user_id", "22", "child_id", "32", "apply_content", "", "apply_user_type", "40");
        JSONObject task = JSON.parseObject(accepted("message_task", "user_id", "21")).getJSONArray("data").stream()
                .map(o -> (JSONObject) o).filter(t -> t.getIntValue("task_type") == 15 && t.getIntValue("send_notice_id") == 22).findFirst().get();
        accepted("child_attion_audit", "id", task.getString("link_id"), "audit_state", "1", "audit_user_id", "21");
        signIn("13900000022", "123456");
        // One record each for the organisation, the teacher and the child. isExit is expected true
        // now and false after the three unfollows.
        AttionModel[] kept = {new AttionModel(2, AttionModel.TYPE_ORG), new AttionModel(10, AttionModel.TYPE_TEACHER), new AttionModel(32, AttionModel.TYPE_CHILD)};
        for (AttionModel m : kept) assertTrue(m.isExit());

        unfollow(launch(MailMechanismListActivity.class, null), "阳光艺术培训中心");
        unfollow(launch(MailTeacherListActivity.class, null), "王老师");
        ContractsChildActivity children = launch(ContractsChildActivity.class, null);
        assertTrue(row(children, children.findViewById(R.id.listView), "刘天天").performLongClick());
        // Item 1 of the child's menu opens the child's page; this is checked before the child is
        // unfollowed from the same list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertOpens(nextStarted(children), StudentDetailActivity.class, 32);
        unfollow(children, "刘天天");

        for (AttionModel m : kept) assertFalse(m.isExit());
        for (String list : new String[]{"mail_mechanism_list", "mail_teacher_list", "contracts_child_list"}) {
            // Each list endpoint returning "[]" for user 22 confirms that the server agrees with
            // the local records.
            assertEquals("[]", JSON.parseObject(accepted(list, "id", "22")).getString("data"));
        }
    }

    @Test
    public void followsATeacherWhoThenShowsUnderTeachers() throws Exception {
        signIn("13900000022", "123456");
        TeacherDetailActivity detail = launch(TeacherDetailActivity.class, extras("id", 11));
        waitUntil("the teacher", () -> texts(detail.getWindow().getDecorView()).contains("李老师（ID:100011）"));
        View follow = detail.findViewById(R.id.fouce);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // The follow button hides itself once the follow request succeeds.
        waitUntil("the follow", () -> follow.getVisibility() == View.GONE);
        assertEquals("关注成功！", lastToast());
        assertTrue(new AttionModel(11, AttionModel.TYPE_TEACHER).isExit());
        MailTeacherListActivity teachers = launch(MailTeacherListActivity.class, null);
        row(teachers, teachers.findViewById(R.id.listView), "李老师");

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.tb_ok));
        Intent home = nextStarted(detail);
        assertEquals(CommHtmlActivity.class.getName(), home.getComponent().getClassName());
        // The tb_ok menu opens the teacher's web home, with the teacher id appended as the "id"
        // query parameter.
        assertEquals(UrlConfig.HTML_TEACHE_INDEX + "?id=11", home.getStringExtra("to_url"));
        click(detail, R.id.senda);
        Intent chat = nextStarted(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatV2 c = (ChatV2) chat.getSerializableExtra("chat");
        // The chat target's client id is "client_" followed by the teacher id, here 11.
        assertEquals("client_11", c.targetClientId);
        assertEquals("11", c.targetId);
        // Removes the teacher-11 follow this test added, directly through the server.
        accepted("cancel_attion", "user_id", "22", "friend_id", "11");
    }

    /** Takes 取消关注 on the top row, opens the second row's menu before that reply lands, and takes it there once the top row is gone. */
    private static void unfollowTwoInQuickSuccession(Activity a) {
        View list = a.findViewById(R.id.listView);
        // Exactly two rows are needed, so that after one removal a single row is left to act on.
        waitUntil("two rows", () -> rows(a, list).size() == 2);
        List<View> two = rows(a, list);
        assertTrue(two.get(0).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(two.get(1).performLongClick());
        // The second dialog is captured before the first reply lands; its click below acts on a
        // list that has shrunk in the meantime.
        ShadowAlertDialog second = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        waitUntil("the top row gone", () -> rows(a, list).size() == 1);
        second.clickOnItem(0);
        // An empty list shows the second unfollow removed the other row, not a stale position.
        waitUntil("the list emptied", () -> rows(a, list).isEmpty());
    }

    @Test
    public void unfollowingTwoRowsInQuickSuccessionDropsBoth() throws Exception {
        // A new account of type 40 starts with no follows, so each list holds only what is added
        // below.
        signIn(newAccount(40, "x"), "123456");
        String me = "" + SpfHelper.getInstance(RuntimeEnvironment.getApplication()).getMyUserId();
        // Two organisations and two teachers are followed, giving each of the two lists exactly
        // two rows.
        for (String id : new String[]{"2", "3", "10", "11"}) accepted("attention", "user_id", me, "friend_id", id);
        unfollowTwoInQuickSuccession(launch(MailMechanismListActivity.class, null));
        unfollowTwoInQuickSuccession(launch(MailTeacherListActivity.class, null));
        for (String list : new String[]{"mail_mechanism_list", "mail_teacher_list"}) {
            assertEquals("[]", JSON.parseObject(accepted(list, "id", me)).getString("data"));
        }
    }

    @Test
    public void onlyEndedClassesShowTheTagOnAReusedRow() throws Exception {
        signIn("13800000010", "123456");
        MailClassListActivity a = launch(MailClassListActivity.class, null);
        View list = a.findViewById(R.id.listView);
        android.support.v7.widget.RecyclerView rv = list(list);
        // These are the adapter positions of an ended class and an open class in the same list.
        int ended = rv.getChildAdapterPosition(row(a, list, "书法兴趣班")), open = rv.getChildAdapterPosition(row(a, list, "少儿美术A班"));
        android.support.v7.widget.RecyclerView.ViewHolder h = holder(rv, ended);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.imageTag).getVisibility());
        // Rebinding the holder to the open class must hide the tag the ended class showed, as
        // happens when a row is reused.
        rv.getAdapter().bindViewHolder(h, open);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.imageTag).getVisibility());
    }

}
