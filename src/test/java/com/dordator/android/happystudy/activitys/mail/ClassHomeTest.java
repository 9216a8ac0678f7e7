/*
 * Covers the class home screen, its banner picker and the class details screen. openClass launches
 * the home for a class id and waits for the class name to load. tap clicks a RecyclerView row and
 * returns what it started, or null when nothing was started. Tests check the five tiles for a
 * teacher, the refusals a parent meets in an ended class, a banner choice passed back from
 * ClazzSettingActivity as an activity result, the member list on the details screen, and that
 * details screens which failed to load start nothing.
 */
package com.dordator.android.happystudy.activitys.mail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.activitys.study.CourseListActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class home, its banner, and the class details with members. */
public class ClassHomeTest extends AppTest {

    /** The class home of class id, its detail loaded. */
    public static ClazzMainActivity openClass(int id) {
        ClazzMainActivity a = launch(ClazzMainActivity.class, extras("id", id));
        TextView name = a.findViewById(R.id.tv_className);
        // An empty name means the class detail reply has not arrived yet.
        waitUntil("the class detail", () -> name.getText().length() > 0);
        return a;
    }

    static Intent tap(Activity a, RecyclerView list, int i) {
        assertTrue(row(list, i).performClick());
        // Robolectric's getNextStartedActivity removes the intent it returns, so each tap sees
        // only what it started itself.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void teacherOpensClassHomeAndItsFiveTiles() throws Exception {
        signIn("13800000010", "123456");
        ClazzMainActivity a = openClass(40);
        // The report count is read from the API, so the summary matches whatever reports are
        // stored.
        int reports = com.alibaba.fastjson.JSON.parseArray(api("TEACHER_REPORT_LIST", "id", "40")).size();
        // With 3 reports, for example, "老师 1 | 学生 2 | 课报 3 | 分享 7" matches. The pipes are escaped,
        // and the share count may be any number.
        assertTrue(((TextView) a.findViewById(R.id.classContent)).getText().toString().matches("老师 1 \\| 学生 2 \\| 课报 " + reports + " \\| 分享 \\d+"));
        assertEquals("少儿美术A班", ((TextView) a.findViewById(R.id.tv_className)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_app_tools).getVisibility());
        RecyclerView tiles = a.findViewById(R.id.recyclerView);
        assertEquals("班级动态", texts(row(tiles, 0)).get(0));

        // Tiles 0 to 4 are checked in order: class news, report, group chat, course list and class
        // details, each by class and extras.
        Intent action = tap(a, tiles, 0);
        assertEquals(ClazzActionActivity.class.getName(), action.getComponent().getClassName());
        assertEquals(40, action.getIntExtra("id", 0));
        assertEquals(1, action.getIntExtra("info_state", 0));
        assertEquals("少儿美术A班", action.getStringExtra("class_name"));
        Intent report = tap(a, tiles, 1);
        assertEquals(ClassReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(40, report.getIntExtra("id", 0));
        assertEquals(1, report.getIntExtra("info_state", 0));
        Intent chat = tap(a, tiles, 2);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group chat topic is "topic_" followed by the class id.
        assertEquals("topic_40", ((ChatV2) chat.getSerializableExtra("chat")).topic_id);
        Intent course = tap(a, tiles, 3);
        assertEquals(CourseListActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(40, course.getIntExtra("classId", 0));
        Intent detail = tap(a, tiles, 4);
        assertEquals(ClazzDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(40, detail.getIntExtra("classId", 0));
    }

    @Test
    public void endedClassRefusesChatAndParentsGetNoBannerTool() {
        signIn("13900000020", "123456");
        ClazzMainActivity a = openClass(42);
        assertEquals(View.GONE, a.findViewById(R.id.btn_app_tools).getVisibility());
        // Tile 2, the group chat, starts nothing for class 42 and raises a toast instead.
        assertNull(tap(a, a.findViewById(R.id.recyclerView), 2));
        assertEquals("该班级已结课，不能进行群聊！", lastToast());
    }

    @Test
    public void teacherChangesTheBanner() throws Exception {
        signIn("13800000010", "123456");
        // the home shows the stored banner through its own CLASS_SETTING call; a choice made before that
        // reply is back can be overwritten by it, so the choice waits for it
        server("class_setting", "id", "40", "background_image_path", "2");
        ClazzMainActivity a = openClass(40);
        View banner = a.findViewById(R.id.class_banner);
        // Backgrounds are compared by the resource id they were created from.
        waitUntil("the stored banner", () -> shadowOf(banner.getBackground()).getCreatedFromResId() == R.drawable.class_banner_02);
        click(a, R.id.btn_app_tools);
        Intent pick = shadowOf(a).getNextStartedActivity();
        ClazzSettingActivity setting = follow(pick);
        // Row 2 is the third banner. It comes back as "3" with result code 1 and is expected to
        // show class_banner_03.
        row(setting.findViewById(R.id.recyclerView), 2).performClick();
        assertTrue(setting.isFinishing());
        assertEquals(1, shadowOf(setting).getResultCode());
        assertEquals("3", shadowOf(setting).getResultIntent().getStringExtra("back_ground"));
        // The result is handed to the home by hand, in the form the setting screen recorded it.
        shadowOf(a).receiveResult(pick, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        waitUntil("the chosen banner", () -> shadowOf(banner.getBackground()).getCreatedFromResId() == R.drawable.class_banner_03);

        // the class home shows the stored banner when opened again
        ClazzMainActivity again = openClass(40);
        View banner2 = again.findViewById(R.id.class_banner);
        waitUntil("the stored banner", () -> shadowOf(banner2.getBackground()).getCreatedFromResId() == R.drawable.class_banner_03);
    }

    @Test
    public void classDetailsListMembersThatOpenTheirPages() throws Exception {
        signIn("13800000010", "123456");
        ClazzDetailActivity a = launch(ClazzDetailActivity.class, extras("classId", 40));
        RecyclerView members = a.findViewById(R.id.recyclerView);
        // The three members are one teacher and two students, matching "学生 2".
        waitUntil("the members", () -> members.getRecyclerView().getAdapter().getItemCount() == 3);
        waitUntil("the class detail", () -> "少儿美术A班".equals(((TextView) a.findViewById(R.id.clazzName)).getText().toString()));
        assertEquals("阳光艺术培训中心", ((TextView) a.findViewById(R.id.txtGroup)).getText().toString());
        assertEquals("学生 2", ((TextView) a.findViewById(R.id.txtStudent)).getText().toString());
        assertEquals("王老师", texts(row(members, 0)).get(0));

        Intent teacher = tap(a, members, 0);
        assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals(10, teacher.getIntExtra("id", 0));
        Intent child = tap(a, members, 1);
        assertEquals(StudentDetailActivity.class.getName(), child.getComponent().getClassName());
        assertEquals(30, child.getIntExtra("id", 0));
        // The child's page is opened with a fixed title extra.
        assertEquals("学生详情", child.getStringExtra("activityTitle"));
        StudentDetailActivity student = follow(child);
        TextView name = student.findViewById(R.id.name);
        waitUntil("the child's page", () -> name.getText().toString().startsWith("陈小明"));
    }

    @Test
    public void detailsThatFailedToLoadIgnoreTaps() {
        signIn("13800000010", "123456");
        // Id 999999 is unknown to the server, which answers with the "班级不存在" toast.
        ClazzDetailActivity a = launch(ClazzDetailActivity.class, extras("classId", 999999));
        waitUntil("the refusal", () -> "班级不存在".equals(lastToast()));
        // With the detail missing, taps on send, QR and organisation must start nothing.
        for (int id : new int[]{R.id.sendMsg, R.id.rqclick, R.id.orgName}) click(a, id);
        assertNull(shadowOf(a).getNextStartedActivity());
        TeacherDetailActivity t = launch(TeacherDetailActivity.class, extras("id", 999999));
        waitUntil("the refusal", () -> "用户不存在".equals(lastToast()));
        // The teacher screen follows the same rule for its send and QR controls after "用户不存在".
        for (int id : new int[]{R.id.senda, R.id.qrcode}) click(t, id);
        assertNull(shadowOf(t).getNextStartedActivity());
    }
}
