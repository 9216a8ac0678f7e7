/*
 * Tests the three nearby lists (去哪学, 谁在教, 谁在学) for a parent placed by the happystudy.lat and
 * happystudy.lng system properties. The Before method sets them and signs in; the After method
 * clears them so later tests do not inherit the position. Each test waits for the list and checks
 * the nearest-first order and the first row's distance text. It then taps a row and checks the
 * target screen and its extras. at finds a row by its leading text, since other tests may add rows
 * in between.
 */
package com.dordator.android.happystudy.activitys.study;

import android.content.Intent;
import android.widget.ImageView;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.mail.MechanismActivity;
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 应用 → 去哪学 / 谁在教 / 谁在学: lists near the position the location stand-in reports. */
public class NearbyTest extends ListJobTest {

    @Before
    public void standAtTheEnglishSchool() {
        // Set before signIn and before any screen launches, so every list loads from this
        // position.
        System.setProperty("happystudy.lat", "39.91");
        System.setProperty("happystudy.lng", "116.46");
        signIn("13900000020", "123456");
    }

    @After
    public void forgetPosition() {
        System.clearProperty("happystudy.lat");
        System.clearProperty("happystudy.lng");
    }

    @Test
    public void organisationsNearestFirstOpenTheirHome() {
        WhereGoLearnActivity a = launch(WhereGoLearnActivity.class, extras("activityTitle", "去哪学"));
        List<String> rows = waitRows(a, list(a, R.id.listView), 2);
        assertEquals(2, rows.size()); // no doubles from a load before the position came
        assertTrue(rows.get(0), rows.get(0).startsWith("启航英语学校|"));
        // At this position, the first row's distance must read 0.0km.
        assertTrue(rows.get(0), rows.get(0).contains("|0.0km"));
        assertTrue(rows.get(1), rows.get(1).startsWith("阳光艺术培训中心|"));
        list(a, R.id.listView).getChildAt(0).performClick();
        Intent next = nextStarted(a);
        assertEquals(MechanismActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("id", 0));
        assertEquals("启航英语学校", next.getStringExtra("orgName"));
        // grade too, from the row: 阳光艺术培训中心's seeded reviews, which no test adds to, average 4.3
        list(a, R.id.listView).getChildAt(at(rows, "阳光艺术培训中心")).performClick();
        // The grade extra is a float, compared within 0.01.
        assertEquals(4.3f, nextStarted(a).getFloatExtra("grade", 0), 0.01f);
    }

    private static int at(List<String> rows, String start) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(start)) return i;
        // -1 when no row starts with start; getChildAt(-1) then gives no view, and the click
        // fails.
        return -1;
    }

    @Test
    public void teachersNearestFirstOpenTheirDetail() {
        WhoTeachActivity a = launch(WhoTeachActivity.class, extras("activityTitle", "谁在教"));
        List<String> rows = waitRows(a, list(a, R.id.listView), 3);
        assertTrue(rows.get(0), rows.get(0).startsWith("李老师（男）|") && rows.get(0).endsWith("|1km"));
        int zhang = at(rows, "张老师（男）|"), wang = at(rows, "王老师（女）|"); // other tests may add teachers between
        // Only the relative order of the two later teachers is checked, plus the 班级 2 text on the
        // later row.
        assertTrue(rows.toString(), 0 < zhang && zhang < wang && rows.get(wang).contains("班级 2"));
        list(a, R.id.listView).getChildAt(0).performClick();
        Intent next = nextStarted(a);
        assertEquals(TeacherDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("id", 0));
    }

    @Test
    public void learnersNearestFirstWithTheirSexIcon() {
        WhoLearnActivity a = launch(WhoLearnActivity.class, extras("activityTitle", "谁在学"));
        List<String> rows = waitRows(a, list(a, R.id.listView), 3);
        assertTrue(rows.get(0), rows.get(0).startsWith("刘天天|") && rows.get(0).endsWith("|2km"));
        // 刘天天, 陈小明 are boys; 陈小红 (sex 2) is a girl
        java.util.Map<String, Integer> icons = java.util.Map.of("刘天天", R.drawable.icon_man, "陈小明", R.drawable.icon_man, "陈小红", R.drawable.icon_weman);
        int seen = 0;
        for (int i = 0; i < rows.size(); i++) {
            // The first |-separated field is the child's name.
            Integer icon = icons.get(rows.get(i).split("\\|")[0]);
            if (icon == null) continue; // a child another test added
            ImageView sex = list(a, R.id.listView).getChildAt(i).findViewById(R.id.sex);
            // getCreatedFromResId tells which drawable resource the icon was built from.
            assertEquals(rows.get(i), (int) icon, shadowOf(sex.getDrawable()).getCreatedFromResId());
            seen++;
        }
        // All three seeded children must have been found, whatever other rows were added.
        assertEquals(3, seen);
        list(a, R.id.listView).getChildAt(0).performClick();
        Intent next = nextStarted(a);
        assertEquals(StudentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(32, next.getIntExtra("id", 0));
    }
}
