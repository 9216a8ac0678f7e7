/*
 * Tests the lesson calendar by tapping its day cells as a finger would and reading the lesson list
 * below. Dates are built relative to today with day and months, so the checks do not depend on a
 * fixed date. tap turns a day into a touch point on the month grid. lessons returns the visible
 * rows, or an empty list when the list is hidden. title reads the shown month for comparison with
 * month. One test walks its own schedule across months with the arrows; the other opens a single
 * class's schedule.
 */
package com.dordator.android.happystudy.activitys.study;

import android.view.MotionEvent;
import android.view.View;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.calendar.CalendarView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 课程表: the month calendar with its lessons, from 应用 (own schedule) and from a class home. */
public class CourseListTest extends ListJobTest {

    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    /**
     * Whole months from now to the target, ignoring days: from a December to the February after it
     * gives 1*12 + 1 - 11 = 2.
     */
    private static int months(Calendar to) {
        Calendar now = Calendar.getInstance();
        return (to.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - now.get(Calendar.MONTH);
    }

    /** Taps a day of the shown month, as a finger on its cell, and returns the lessons then listed. */
    private static List<String> tap(CourseListActivity a, Calendar day) {
        CalendarView cal = a.findViewById(R.id.monthDateView);
        layout(a);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a grid starting on Sunday: the weekday offset of the 1st plus the day
        // minus one. If the 1st has offset 3, day 10 is cell 12, which is column 5 of row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Each cell is a seventh of the width and height, and the touch lands at a cell centre one
        // row below the index. On a 700x700 view, cell 12 is tapped at x 550, y 250.
        float x = cal.getWidth() / 7f * (cell % 7 + 0.5f), y = cal.getHeight() / 7f * (cell / 7 + 1.5f);
        // A down and an up at the same point make the tap.
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return lessons(a);
    }

    private static List<String> lessons(CourseListActivity a) {
        com.dordator.android.weight.listViews.RecyclerView list = a.findViewById(R.id.recyclerView);
        // A hidden list counts as no lessons, so an empty day reads as an empty list rather than
        // stale rows.
        return list.getVisibility() == View.VISIBLE ? rows(a, list.getRecyclerView()) : List.of();
    }

    private static String title(CourseListActivity a) {
        return texts(a.findViewById(R.id.date_text)).toString();
    }

    private static String month(Calendar c) {
        // Calendar months count from 0, hence the + 1; the brackets match the list form that title
        // returns.
        return "[" + c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月]";
    }

    @Test
    public void ownScheduleByMonthWithTheArrows() {
        signIn("13900000020", "123456");
        CourseListActivity a = launch(CourseListActivity.class, extras("activityTitle", "课程表"));
        waitUntil("today's lessons", () -> lessons(a).size() == 2);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime());
        assertTrue(lessons(a).toString(), lessons(a).stream().allMatch(r -> r.contains(today)));
        assertTrue(lessons(a).toString(), String.join(",", lessons(a)).contains("色彩搭配 09:00至10:30"));
        assertEquals(month(day(0)), title(a));

        // Five days ahead is used if it still falls in this month, otherwise seven days back; each
        // choice has its own expected lesson below.
        Calendar other = months(day(5)) == 0 ? day(5) : day(-7); // a lesson day of this month
        List<String> rows = tap(a, other);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(months(day(5)) == 0 ? "风景写生" : "水彩入门"));

        Calendar later = day(40); // 英语启蒙班's "Numbers", a month or two ahead
        // One right-arrow click for each month between now and later.
        for (int i = 0; i < months(later); i++) a.findViewById(R.id.iv_right).performClick();
        // The tap is repeated inside the wait, since the new month's lessons load after the arrow
        // clicks.
        waitUntil("that month's lessons", () -> tap(a, later).size() == 1);
        assertTrue(lessons(a).get(0), lessons(a).get(0).contains("Numbers 14:00至15:00"));
        assertEquals(month(later), title(a));

        a.findViewById(R.id.iv_left).performClick();
        Calendar back = (Calendar) later.clone();
        back.add(Calendar.MONTH, -1);
        // settle lets the left arrow take effect before the title is read.
        settle();
        assertEquals(month(back), title(a));
    }

    @Test
    public void aClassScheduleListsOnlyThatClass() {
        signIn("13800000010", "123456");
        // classId 40 limits the schedule to that class.
        CourseListActivity a = launch(CourseListActivity.class, extras("activityTitle", "课程表", "classId", 40));
        waitUntil("today's lesson", () -> lessons(a).size() == 1);
        assertTrue(lessons(a).get(0), lessons(a).get(0).startsWith("少儿美术A班|") && lessons(a).get(0).contains("色彩搭配"));
        List<String> none = tap(a, day(1));
        assertTrue(none.toString(), none.isEmpty());
        // A day with no lessons shows the noticetext view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noticetext).getVisibility());
    }
}
