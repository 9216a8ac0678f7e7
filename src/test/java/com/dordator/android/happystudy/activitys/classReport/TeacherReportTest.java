/*
 * Robolectric tests that drive the teacher's side of class reports end to end, from the report
 * list through the five-page detail and its add screens, and then check both the views and the
 * server's data. Static helpers chain into one path: start builds a screen, reportList opens a
 * class's list, write walks the add menu and date picker into a new report's detail, and page and
 * find reach a fragment's view inside the detail's pager. Because Robolectric only records started
 * intents, each next screen is launched by hand from that intent. Seeding through api calls can
 * come before signIn, but every UI flow signs in first. Returning to a screen is simulated by
 * pausing and resuming it, which is where the tests expect fresh data to appear.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.fragments.ReportFragment1;
import com.dordator.android.happystudy.fragments.ReportFragment2;
import com.dordator.android.happystudy.fragments.ReportFragment3;
import com.dordator.android.happystudy.fragments.ReportFragment4;
import com.dordator.android.happystudy.fragments.ReportFragment5;
import com.dordator.android.happystudy.utils.ReportObsover;
import com.dordator.android.happystudy.weight.MyDatePickerDialog;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's class reports: writing, filling, publishing and deleting, homework replies, feedback. */
public class TeacherReportTest extends AppTest {

    /** A real 1×1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Robolectric's setup() takes the screen through create, start and resume, so its views exist
     * and can be clicked when this returns.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * The class id goes in as "id" and the mode as "info_state": the tests pass 1 for the open
     * class 40 and 2 for the ended class 42. This returns only once the list shows at least one
     * row, so the class must already have reports.
     */
    static ActivityController<ClassReportActivity> reportList(int cls, int infoState) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassReportActivity.class);
        i.putExtra("id", cls).putExtra("info_state", infoState);
        ActivityController<ClassReportActivity> c = start(ClassReportActivity.class, i);
        RecyclerView rows = c.get().findViewById(R.id.listView);
        waitUntil("the report list", () -> rows.getRecyclerView().getAdapter().getItemCount() > 0);
        return c;
    }

    /** 课报 list → add → a day some days back → the new report's detail. */
    static ActivityController<ClassReportDetailActivity> write(ClassReportActivity list, int daysBack) {
        // Item 0 of the toolbar menu is the add entry, and selecting it shows the date picker,
        // which is then the latest dialog.
        list.onOptionsItemSelected(list.toolbar.getMenu().getItem(0));
        MyDatePickerDialog picker = (MyDatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year as needed: for example, 40 days back from the 10th
        // of a month lands in the month before the previous one.
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        // Calendar.MONTH is zero-based, like the month the picker expects, so the value passes
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date only records an intent, so the detail is built from it here, once
        // the test has checked which screen it names.
        Intent next = nextStarted(list);
        assertEquals(ClassReportDetailActivity.class.getName(), next.getComponent().getClassName());
        return start(ClassReportDetailActivity.class, next);
    }

    /** The view of the detail's page of the given class, after showing that page. */
    static View page(ClassReportDetailActivity detail, int index, Class<? extends Fragment> cls) {
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(index);
        // The fragment may not be attached or have its view right after the page is switched, so
        // this waits for find to see it.
        waitUntil("page " + index, () -> find(detail, cls) != null);
        return find(detail, cls).getView();
    }

    static Fragment find(ClassReportDetailActivity detail, Class<? extends Fragment> cls) {
        // Fragments of that class without a view are skipped, so a non-null result always has a
        // view that page can return.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (cls.isInstance(f) && f.getView() != null) return f;
        return null;
    }

    /** Adds a picture through the screen's gallery result, from a real image file. */
    static void pickPicture(Activity a, View addCell) throws Exception {
        // The nanoTime suffix gives each picked file its own name when several pictures are picked
        // in one run.
        File f = new File(a.getCacheDir(), "picked" + System.nanoTime() + ".png");
        Files.write(f.toPath(), PNG);
        assertTrue(addCell.performClick());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet that the add cell opens offers photo sources, and this taps the gallery entry
        // by its text.
        clickText(sheet.getWindow().getDecorView(), "选择照片");
        // The screen asks for the picture with a result; the test checks that the request is
        // GET_CONTENT and answers as a gallery would, with the file's Uri as the data.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** The text of the latest toast, also of one with a view of its own. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. A toast with its own view has all the texts
        // in that view joined, while a plain toast falls back to lastToast().
        return t == null ? null : t.getView() != null ? String.join("", texts(t.getView())) : lastToast();
    }

    /**
     * Expects the latest dialog to be an AlertDialog; any other kind makes the cast throw.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void back(ActivityController<?> c) {
        // Pausing and then resuming stands in for coming back to the screen, and the tests rely on
        // this to see data that was saved elsewhere.
        c.pause().resume();
    }

    @Test
    public void teacherWritesAReportWithFivePages() {
        signIn("13800000010", "123456");
        ActivityController<ClassReportActivity> list = reportList(40, 1);
        ActivityController<ClassReportDetailActivity> detail = write(list.get(), 40);
        ClassReportDetailActivity d = detail.get();
        // 0 is only the default for a missing extra, so a positive id shows that the server
        // created the report.
        int reportId = d.getIntent().getIntExtra("report_id", 0);
        assertTrue(reportId > 0);
        // An unpublished report offers publishing in the toolbar; after publishing, the same
        // button reads as delete.
        assertEquals("发布", text(d.toolbar, R.id.addmenuoption));
        ViewPager pager = d.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] titles = {"学习内容", "学生考勤", "课堂表现", "家庭作业", "课报反馈"};
        for (int i = 0; i < 5; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        View p1 = page(d, 0, ReportFragment1.class);
        waitUntil("study content", () -> "添加".equals(text(p1, R.id.state)));
        assertEquals("王老师", text(p1, R.id.name));
        // the list shows the new report, not yet published, once back
        back(list);
        // The row is found by its date in the list's own format, and the visible new tag marks an
        // unpublished report.
        assertEquals(View.VISIBLE, rowOf(list.get(), day(40, "MM月dd日")).findViewById(R.id.icon_new_tag).getVisibility());
    }

    /**
     * The screens under test all put their action view under the same id, so one lookup serves the
     * detail and every add screen.
     */
    static View button(Activity a) {
        return a.findViewById(R.id.addmenuoption);
    }

    @Test
    public void teacherFillsStudyContentAndAttendance() throws Exception {
        signIn("13800000010", "123456");
        ActivityController<ClassReportActivity> list = reportList(40, 1);
        ActivityController<ClassReportDetailActivity> detail = write(list.get(), 41);
        ClassReportDetailActivity d = detail.get();
        int reportId = d.getIntent().getIntExtra("report_id", 0);

        View p1 = page(d, 0, ReportFragment1.class);
        waitUntil("study content", () -> "添加".equals(text(p1, R.id.state)));
        p1.findViewById(R.id.state).performClick();
        Intent add = shadowOf(d).getNextStartedActivity();
        // The add screen receives the report's id under "id", and that id is the one the save goes
        // to.
        assertEquals(reportId, add.getIntExtra("id", 0));
        StudyContentAddActivity sc = start(StudyContentAddActivity.class, add).get();
        // Saving with neither text nor picture is refused with a toast, and the screen stays open.
        button(sc).performClick();
        assertEquals("请上传图片或者学习内容!", lastToast());
        assertTrue(!sc.isFinishing());
        type(sc, R.id.content, "认识三原色");
        // Row 0 of the picture grid is the add cell, which stays in the grid after a picture is
        // added.
        pickPicture(sc, row(sc.findViewById(R.id.recyclerView), 0));
        // The grid holds one picture plus the add cell: 1 + 1 = 2.
        assertEquals(2, list(sc, R.id.recyclerView).getAdapter().getItemCount());
        button(sc).performClick();
        waitUntil("the saved content", sc::isFinishing);
        back(detail);
        // The same label switches between add and delete, depending on whether the report has
        // study content.
        waitUntil("the content shown", () -> "删除".equals(text(p1, R.id.state)));
        assertEquals("认识三原色", text(p1, R.id.content));
        RecyclerView pics = p1.findViewById(R.id.rec);
        assertEquals(View.VISIBLE, pics.getVisibility());
        assertEquals(1, pics.getRecyclerView().getAdapter().getItemCount());
        p1.findViewById(R.id.state).performClick();
        // Deleting the content asks for confirmation first, unlike the performance delete below.
        confirm();
        waitUntil("the content removed", () -> "添加".equals(text(p1, R.id.state)));
        assertEquals(View.GONE, p1.findViewById(R.id.content).getVisibility());

        View p2 = page(d, 1, ReportFragment2.class);
        RecyclerView signs = p2.findViewById(R.id.recyclerView);
        // Class 40 lists exactly two students, one row each.
        waitUntil("the students", () -> signs.getRecyclerView().getAdapter().getItemCount() == 2);
        row(signs, 0).findViewById(R.id.normal).performClick();
        row(signs, 1).findViewById(R.id.late).performClick();
        // A second choice on the same row replaces the first, so row 1 is saved with the last
        // state tapped: 3 below, while row 0 is saved as 1.
        row(signs, 1).findViewById(R.id.qj).performClick();
        p2.findViewById(R.id.publish).performClick();
        waitUntil("attendance saved", () -> "发布成功！".equals(toast()));
        // Reads the saved attendance straight from the server instead of from the views.
        JSONArray saved = JSON.parseArray(api("COURSE_SIGN_LIST", "report_id", "" + reportId));
        assertEquals(1, saved.getJSONObject(0).getIntValue("sign_state"));
        assertEquals(3, saved.getJSONObject(1).getIntValue("sign_state"));
    }

    @Test
    public void teacherRecordsPerformanceAndHomework() throws Exception {
        signIn("13800000010", "123456");
        ActivityController<ClassReportActivity> list = reportList(40, 1);
        ActivityController<ClassReportDetailActivity> detail = write(list.get(), 42);
        ClassReportDetailActivity d = detail.get();

        View p3 = page(d, 2, ReportFragment3.class);
        p3.findViewById(R.id.add).performClick();
        Intent add = shadowOf(d).getNextStartedActivity();
        ClassReportAddActivity pa = start(ClassReportAddActivity.class, add).get();
        RecyclerView students = pa.findViewById(R.id.stuRecyclerView);
        // The student picker fills from the server, so the test waits for both rows before typing.
        waitUntil("the students", () -> students.getRecyclerView().getAdapter().getItemCount() == 2);
        type(pa, R.id.content, "上课很专心");
        button(pa).performClick();
        // Text alone is not enough to save: at least one student must be chosen.
        assertEquals("请选择学生！", lastToast());
        // Tapping a student's head toggles the choice, which the select mark shows.
        row(students, 1).findViewById(R.id.head).performClick();
        assertEquals(View.VISIBLE, row(students, 1).findViewById(R.id.select).getVisibility());
        // a photo from the camera, then cropped
        row(pa.findViewById(R.id.recyclerView), 0).findViewById(R.id.imgPic).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // The camera request carries the output Uri in EXTRA_OUTPUT. The test writes the PNG there
        // itself and returns OK with no data, because the photo is read from that Uri.
        Intent camera = shadowOf(pa).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), PNG);
        shadowOf(pa).receiveResult(camera, Activity.RESULT_OK, null);
        // An accepted camera photo leads to a crop request, which is answered with OK and no data.
        Intent crop = shadowOf(pa).getNextStartedActivityForResult().intent;
        shadowOf(pa).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(2, list(pa, R.id.recyclerView).getAdapter().getItemCount());
        button(pa).performClick();
        waitUntil("the saved performance", pa::isFinishing);
        back(detail);
        // Performance entries are read from the plain support RecyclerView, not from the list
        // wrapper.
        android.support.v7.widget.RecyclerView performs = list(p3, R.id.listView);
        waitUntil("the performance shown", () -> performs.getAdapter().getItemCount() == 1);
        View entry = row(performs, 0);
        assertEquals("上课很专心", text(entry, R.id.content));
        assertEquals("刘天天", text(entry, R.id.name));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.rec).getVisibility());
        // This entry is deleted at once, with no confirmation dialog.
        entry.findViewById(R.id.delete).performClick();
        waitUntil("the performance removed", () -> performs.getAdapter().getItemCount() == 0);

        View p4 = page(d, 3, ReportFragment4.class);
        // This page's add and delete label uses its own id, statu, not state.
        waitUntil("the homework", () -> "添加".equals(text(p4, R.id.statu)));
        p4.findViewById(R.id.statu).performClick();
        ReportHomeworkAddActivity hw = start(ReportHomeworkAddActivity.class, shadowOf(d).getNextStartedActivity()).get();
        // A picture without text is still refused: homework needs content.
        pickPicture(hw, row(hw.findViewById(R.id.recyclerView), 0).findViewById(R.id.imgPic));
        button(hw).performClick();
        assertEquals("请输入作业内容！", lastToast());
        type(hw, R.id.content, "画一幅风景画");
        button(hw).performClick();
        waitUntil("the saved homework", hw::isFinishing);
        back(detail);
        waitUntil("the homework shown", () -> "删除".equals(text(p4, R.id.statu)));
        assertEquals("画一幅风景画", text(p4, R.id.content));
        assertEquals(1, list(p4, R.id.photoListView).getAdapter().getItemCount());
        p4.findViewById(R.id.statu).performClick();
        waitUntil("the homework removed", () -> "添加".equals(text(p4, R.id.statu)));
    }

    /**
     * Formats a date daysBack days before today in the default locale. The tests use "MM月dd日" to
     * match list rows, "yyyy-MM-dd" to match the server's report_date, and "yyyy-M-d" with no
     * padding for report_date in ADD_REPORT.
     */
    static String day(int daysBack, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new java.text.SimpleDateFormat(pattern).format(c.getTime());
    }

    /** The list's row of the report on that day. */
    static View rowOf(ClassReportActivity list, String day) {
        RecyclerView rows = list.findViewById(R.id.listView);
        // A one-element array lets the lambda hand back the row it matched.
        View[] found = new View[1];
        waitUntil("the row of " + day, () -> {
            for (int i = 0; i < rows.getRecyclerView().getAdapter().getItemCount(); i++)
                if (day.equals(text(found[0] = row(rows, i), R.id.content))) return true;
            return false;
        });
        return found[0];
    }

    /** Long-press menu of a list row: picks the entry with that text. */
    static void longPress(View row, String entry) {
        assertTrue(row.performLongClick());
        // The long-press menu is the latest AlertDialog, and its entries are compared by their
        // displayed text.
        org.robolectric.shadows.ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        for (int i = 0; i < menu.getItems().length; i++) if (entry.equals(menu.getItems()[i].toString())) menu.clickOnItem(i);
    }

    /** The report of a class on that day, as the server lists it; null when there is none. */
    static JSONObject onDay(int cls, int daysBack) throws Exception {
        // Reports are matched by their date as the server writes it, and the first one on that day
        // is returned.
        for (Object o : JSON.parseArray(api("TEACHER_REPORT_LIST", "id", "" + cls)))
            if (((JSONObject) o).getString("report_date").equals(day(daysBack, "yyyy-MM-dd"))) return (JSONObject) o;
        return null;
    }

    @Test
    public void teacherPublishesAndDeletesReports() throws Exception {
        signIn("13800000010", "123456");
        ActivityController<ClassReportActivity> list = reportList(40, 1);
        ClassReportDetailActivity d = write(list.get(), 43).get();
        int reportId = d.getIntent().getIntExtra("report_id", 0);
        button(d).performClick();
        confirm();
        waitUntil("published", () -> "删除".equals(text(d.toolbar, R.id.addmenuoption)));
        // The parent's report list arrives as a string field named reportList inside an object, so
        // it is parsed twice; the published report must be listed for parent 20 in course 40.
        JSONArray parents = JSON.parseArray(JSON.parseObject(api("PARENT_REPORT_LIST", "parent_id", "20", "course_id", "40")).getString("reportList"));
        assertTrue(parents.stream().anyMatch(o -> ((JSONObject) o).getIntValue("id") == reportId));
        // Once the report is published, the same button deletes it. After confirmation the detail
        // starts the list again with info_state 1 and finishes itself.
        button(d).performClick();
        confirm();
        Intent reopened = nextStarted(d);
        assertEquals(ClassReportActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(1, reopened.getIntExtra("info_state", 0));
        assertTrue(d.isFinishing());
        assertEquals(null, onDay(40, 43));

        // by long-press in the list: publish, then delete
        write(list.get(), 44);
        // The list is resumed so that it reloads and shows the report just written.
        back(list);
        longPress(rowOf(list.get(), day(44, "MM月dd日")), "发布课报");
        confirm();
        waitUntil("published from the list", () -> "课报发布成功！".equals(toast()));
        // Publishing sets course_state to 1 on the server.
        assertEquals(1, onDay(40, 44).getIntValue("course_state"));
        longPress(rowOf(list.get(), day(44, "MM月dd日")), "删除课报");
        confirm();
        waitUntil("deleted from the list", () -> "删除成功 ！".equals(lastToast()));
        assertEquals(null, onDay(40, 44));
    }

    @Test
    public void aRowReusedForAnotherTeachersPublishedReportShowsItAsIs() throws Exception {
        // Seeded before sign-in: user 10's report stays unpublished, while user 11's is published
        // through REPORT_KEBAO, using the id that its ADD_REPORT call returned.
        api("ADD_REPORT", "course_id", "40", "report_date", day(50, "yyyy-M-d"), "add_user_id", "10");
        api("REPORT_KEBAO", "id", api("ADD_REPORT", "course_id", "40", "report_date", day(51, "yyyy-M-d"), "add_user_id", "11"));
        signIn("13800000010", "123456");
        ClassReportActivity list = reportList(40, 1).get();
        android.support.v7.widget.RecyclerView rv = list(list, R.id.listView);
        int own = rv.getChildAdapterPosition(rowOf(list, day(50, "MM月dd日")));
        int others = rv.getChildAdapterPosition(rowOf(list, day(51, "MM月dd日")));
        // The holder that shows the user's own report is rebound to the other teacher's position.
        // This checks that binding sets the new tag and long-press state instead of keeping the
        // old ones.
        android.support.v7.widget.RecyclerView.ViewHolder reused = holder(rv, own);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.icon_new_tag).getVisibility());
        // the holder of his own unpublished report shows the other teacher's published one: not new, no menu
        rv.getAdapter().bindViewHolder(reused, others);
        assertEquals("李老师", text(reused.itemView, R.id.add_user_name));
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.icon_new_tag).getVisibility());
        assertNull(shadowOf(reused.itemView).getOnLongClickListener());
    }

    @Test
    public void endedClassRefusesAddingAndDeleting() throws Exception {
        signIn("13800000010", "123456");
        ClassReportActivity list = reportList(42, 2).get();
        // An ended class's list has no add menu at all.
        assertEquals(0, list.toolbar.getMenu().size());
        // On an ended class, deleting by long press is refused with a toast, and the server still
        // lists the report.
        longPress(rowOf(list, day(60, "MM月dd日")), "删除课报");
        assertEquals("该班级已结课，不能删除课报！", lastToast());
        assertTrue(onDay(42, 60) != null);
        assertTrue(rowOf(list, day(60, "MM月dd日")).performClick());
        ClassReportDetailActivity d = start(ClassReportDetailActivity.class, nextStarted(list)).get();
        assertEquals(View.GONE, button(d).getVisibility());
        assertEquals(View.GONE, page(d, 0, ReportFragment1.class).findViewById(R.id.state).getVisibility());
        // and the server refuses a new report there
        assertEquals(null, api("ADD_REPORT", "course_id", "42", "report_date", day(1, "yyyy-M-d"), "add_user_id", "10"));
    }

    /**
     * Signs in as the teacher itself, so a caller can switch to another user afterwards; it
     * returns the id of the report it has just written and published.
     */
    static int published(int daysBack) throws Exception {
        signIn("13800000010", "123456");
        ClassReportDetailActivity d = write(reportList(40, 1).get(), daysBack).get();
        button(d).performClick();
        confirm();
        waitUntil("published", () -> "删除".equals(text(d.toolbar, R.id.addmenuoption)));
        return d.getIntent().getIntExtra("report_id", 0);
    }

    /**
     * Tapping a row only records the intent to open the detail, so the detail is started from that
     * intent.
     */
    static ActivityController<ClassReportDetailActivity> open(ClassReportActivity list, int daysBack) {
        assertTrue(rowOf(list, day(daysBack, "MM月dd日")).performClick());
        return start(ClassReportDetailActivity.class, nextStarted(list));
    }

    @Test
    public void teacherRepliesToSubmittedHomework() throws Exception {
        int reportId = published(45);
        // the parent hands in homework with a picture
        signIn("13900000020", "123456");
        // The homework id comes from GET_HOMEWORK for the report, and the submit screen is given
        // class 40 and child 30 along with it.
        int homework = JSON.parseObject(api("GET_HOMEWORK", "report_id", "" + reportId)).getIntValue("id");
        PicCommitActivity pc = start(PicCommitActivity.class, new Intent(RuntimeEnvironment.getApplication(), PicCommitActivity.class)
                .putExtra("id", 40).putExtra("report_id", reportId).putExtra("children_id", 30).putExtra("homework_id", homework)).get();
        type(pc, R.id.content, "我画好了");
        pickPicture(pc, row(pc.findViewById(R.id.recyclerView), 0).findViewById(R.id.imgPic));
        // Tapping titlems hands the homework in, and the screen finishes once the server has
        // accepted it.
        click(pc, R.id.titlems);
        waitUntil("the homework handed in", pc::isFinishing);

        signIn("13800000010", "123456");
        ClassReportDetailActivity d = open(reportList(40, 1).get(), 45).get();
        View p4 = page(d, 3, ReportFragment4.class);
        // The count label reads as submitted with 1, once the parent's submission is listed.
        waitUntil("the submitted students", () -> "已提交（1）".equals(text(p4, R.id.sunmit_number)));
        assertTrue(row(p4.findViewById(R.id.recyclerView), 0).performClick());
        Intent replies = nextStarted(d);
        // The reply screen receives the report id as a String extra, unlike the int extras used
        // elsewhere.
        assertEquals("" + reportId, replies.getStringExtra("report_id"));
        HomeWorkReplyActivity hr = start(HomeWorkReplyActivity.class, replies).get();
        RecyclerView rows = hr.findViewById(R.id.listView);
        waitUntil("the submission", () -> rows.getRecyclerView().getAdapter().getItemCount() == 1);
        View sub = row(rows, 0);
        assertEquals("我画好了", text(sub, R.id.content));
        assertEquals("陈小明", text(sub, R.id.name));
        assertEquals(1, list(sub, R.id.rec).getAdapter().getItemCount());
        assertEquals("批复", text(sub, R.id.replay));
        sub.findViewById(R.id.replay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.content)).setText("画得很好");
        dialog.findViewById(R.id.reply).performClick();
        // Waits for a single row whose label has turned to replied, so the list must have reloaded
        // after the reply.
        waitUntil("the reply", () -> rows.getRecyclerView().getAdapter().getItemCount() == 1 && "已批复".equals(text(row(rows, 0), R.id.replay)));
        assertEquals("画得很好", text(row(rows, 0), R.id.txtMark));

        // the parent sees the reply
        signIn("13900000020", "123456");
        // The same intent is reused with the parent signed in, so both roles see the same report's
        // replies.
        HomeWorkReplyActivity seen = start(HomeWorkReplyActivity.class, replies).get();
        RecyclerView seenRows = seen.findViewById(R.id.listView);
        waitUntil("the reply for the parent", () -> seenRows.getRecyclerView().getAdapter().getItemCount() == 1);
        assertEquals("画得很好", text(row(seenRows, 0), R.id.txtMark));
    }

    @Test
    public void feedbackPageLoadsForTheReport() throws Exception {
        signIn("13800000010", "123456");
        ClassReportDetailActivity d = write(reportList(40, 1).get(), 46).get();
        int reportId = d.getIntent().getIntExtra("report_id", 0);
        android.webkit.WebView web = page(d, 4, ReportFragment5.class).findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page loads REPORT_FANKUI with the report's id, followed by fixed token and version
        // query parameters.
        assertEquals(com.dordator.android.happystudy.base.UrlConfig.REPORT_FANKUI + "?id=" + reportId + "&token=YOUR_API_TOKEN&version=deverlop-v-1.0.0", url);
        // Fetches that URL over the network, so the test needs the server to be reachable.
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("日期：" + day(46, "yyyy-MM-dd")));
    }

    /**
     * Seeds a whole report through api calls alone. The homework is saved under the id that
     * GET_HOMEWORK returns, the performance goes to the first student that CLAZZ_STU lists, and
     * the new report's id is returned.
     */
    static int report(int daysBack, String study, String homework, String perform) throws Exception {
        int id = Integer.parseInt(api("ADD_REPORT", "course_id", "40", "report_date", day(daysBack, "yyyy-M-d"), "add_user_id", "10"));
        api("STUDY_CONTENT", "id", "" + id, "content", study);
        api("SAVE_HOMEWORK", "id", JSON.parseObject(api("GET_HOMEWORK", "report_id", "" + id)).getString("id"), "content", homework);
        api("COURSE_PERFORM_ADD", "id", JSON.parseArray(api("CLAZZ_STU", "report_id", "" + id)).getJSONObject(0).getString("id"), "content", perform);
        return id;
    }

    @Test
    public void aSecondReportShowsItsOwnDataOnEveryPage() throws Exception {
        report(47, "A的学习内容", "A的作业", "A的表现");
        report(48, "B的学习内容", "B的作业", "B的表现");
        signIn("13800000010", "123456");
        // Counts the observers before any report screen opens, so the count after closing them can
        // be compared with it.
        int listening = ReportObsover.getInstances().countObservers();
        ActivityController<ClassReportActivity> list = reportList(40, 1);
        ActivityController<ClassReportDetailActivity> first = open(list.get(), 47);
        View a1 = page(first.get(), 0, ReportFragment1.class);
        waitUntil("the first report", () -> "A的学习内容".equals(text(a1, R.id.content)));
        // the first report's screen stays below, as after a delete from the detail
        first.pause().stop();
        ActivityController<ClassReportDetailActivity> shown = open(list.get(), 48);
        ClassReportDetailActivity second = shown.get();
        View b1 = page(second, 0, ReportFragment1.class);
        // Each page of the second detail must show report B's data, not report A's from the detail
        // that is still alive.
        waitUntil("the second report's study content", () -> "B的学习内容".equals(text(b1, R.id.content)));
        View b2 = page(second, 1, ReportFragment2.class);
        waitUntil("the second report's attendance", () -> list(b2, R.id.recyclerView).getAdapter().getItemCount() == 2);
        View b3 = page(second, 2, ReportFragment3.class);
        waitUntil("the second report's performance", () -> list(b3, R.id.listView).getAdapter().getItemCount() == 1
                && "B的表现".equals(text(row(b3.findViewById(R.id.listView), 0), R.id.content)));
        View b4 = page(second, 3, ReportFragment4.class);
        waitUntil("the second report's homework", () -> "B的作业".equals(text(b4, R.id.content)));
        // closed report screens leave no page listening for report changes
        shown.pause().stop().destroy();
        first.destroy();
        // Equal counts mean that destroying both details removed every observer their pages had
        // added.
        assertEquals(listening, ReportObsover.getInstances().countObservers());
    }

    @Test
    public void leavingBeforeThePicturedStudyContentArrivesIsQuiet() throws Exception {
        int id = Integer.parseInt(api("ADD_REPORT", "course_id", "40", "report_date", day(49, "yyyy-M-d"), "add_user_id", "10"));
        // image_path is a JSON array of stored paths, so the study content arrives with a picture.
        api("STUDY_CONTENT", "id", "" + id, "content", "有图的学习内容", "image_path", "[\"seed/post1.png\"]");
        signIn("13800000010", "123456");
        ActivityController<ClassReportDetailActivity> detail = open(reportList(40, 1).get(), 49);
        View p1 = page(detail.get(), 0, ReportFragment1.class);
        waitUntil("the study content", () -> "有图的学习内容".equals(text(p1, R.id.content)));
        // back on the screen it asks again, and the user leaves before the answer
        detail.pause().resume().pause().stop().destroy();
        settle();
    }
}
