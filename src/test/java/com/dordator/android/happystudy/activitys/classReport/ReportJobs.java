package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.weight.listViews.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers of the parent-side report and homework tests (not a test itself). */
public abstract class ReportJobs extends AppTest {

    /** The text of the latest toast, also of one shown as a view with an icon. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : lastToast() != null ? lastToast() : String.join("", texts(t.getView()));
    }

    /** A multipart call with one file part, as the app uploads: the data text. */
    static String upload(String name, String fileName, byte[] file, String... kv) throws Exception {
        String b = "----boundary";
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(file);
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/api/" + name.toLowerCase()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("data");
    }

    /** A real 64×48 JPEG, as a camera takes it. */
    static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static int publishedReport(int cls, int teacher, String date) throws Exception {
        return publishedReport(cls, teacher, date, false);
    }

    /** The teacher's part, done on the server: a report on `date` (yyyy-M-d) with study content, homework and, if asked, each child's performance (it also goes to the growth archive), published. */
    static int publishedReport(int cls, int teacher, String date, boolean performance) throws Exception {
        String id = api("ADD_REPORT", "course_id", "" + cls, "report_date", date, "add_user_id", "" + teacher);
        api("STUDY_CONTENT", "id", id, "content", "学习内容" + date);
        JSONArray kids = JSON.parseArray(api("CLAZZ_STU", "course_id", "" + cls, "report_id", id, "state", "0"));
        for (int i = 0; performance && i < kids.size(); i++) {
            api("COURSE_PERFORM_ADD", "id", kids.getJSONObject(i).getString("id"), "report_id", id, "content", "表现" + kids.getJSONObject(i).getString("children_name"));
        }
        String hw = JSON.parseObject(api("GET_HOMEWORK", "report_id", id, "course_id", "" + cls)).getString("id");
        api("SAVE_HOMEWORK", "id", hw, "content", "作业" + date);
        api("REPORT_KEBAO", "id", id);
        return Integer.parseInt(id);
    }

    /** The first row showing `text`, waiting for it. */
    static View rowWith(RecyclerView list, String text) {
        View[] found = new View[1];
        waitUntil("a row with " + text, () -> {
            for (int i = 0; i < list.getRecyclerView().getAdapter().getItemCount(); i++) {
                if (texts(row(list, i)).contains(text)) return (found[0] = row(list, i)) != null;
            }
            return false;
        });
        return found[0];
    }

    /** A parent opens the class's 课报 from the class home and taps the report of `title` (MM月dd日) for child `name`. */
    static ClassReportDetailActivity openReport(int cls, String title, String name) throws Exception {
        return openReport(cls, title, name, 1);
    }

    /** The same, with the class's state as the class home passes it (1 active, 2 ended). */
    static ClassReportDetailActivity openReport(int cls, String title, String name, int infoState) throws Exception {
        ClassReportActivity list = launch(ClassReportActivity.class, extras("id", cls, "info_state", infoState));
        RecyclerView rows = list.findViewById(R.id.listView);
        View[] found = new View[1];
        waitUntil("the report row", () -> {
            for (int i = 0; i < rows.getRecyclerView().getAdapter().getItemCount(); i++) {
                if (texts(row(rows, i)).containsAll(java.util.List.of(title, name))) return (found[0] = row(rows, i)) != null;
            }
            return false;
        });
        assertTrue(found[0].performClick());
        Intent next = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ClassReportDetailActivity.class.getName(), next.getComponent().getClassName());
        detail = Robolectric.buildActivity(ClassReportDetailActivity.class, next).setup();
        return detail.get();
    }

    private static ActivityController<ClassReportDetailActivity> detail;

    /** The user leaves the report detail (back). */
    static void leaveReport() {
        detail.pause().stop().destroy();
    }

    /** Shows page i of the detail and returns its fragment's view. */
    static View page(ClassReportDetailActivity detail, int i) {
        ViewPager pager = detail.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        waitUntil("page " + i, () -> fragment(detail, i) != null && fragment(detail, i).getView() != null);
        return fragment(detail, i).getView();
    }

    static Fragment fragment(ClassReportDetailActivity detail, int i) {
        return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }
}
