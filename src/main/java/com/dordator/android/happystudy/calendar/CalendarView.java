/*
 * Paints a month grid on a canvas from a Calendar pinned to the first of the shown month, with a
 * weekday header row above six week rows. onDraw and dateAt use the same cell arithmetic (offset
 * plus day minus one, seven cells per row), so painting and hit-testing stay in step.
 * clickLeftMonth and clickRightMonth move that Calendar and return a "yyyy-M" label, while
 * setCalendarData and setCourseSchedulelist only change what is marked. A tap counts only when
 * press and release land on the same day, and that day then becomes the selection.
 */
package com.dordator.android.happystudy.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 月历：一行星期名加六行日子，一周从周日起。
 * 显示的月份只随 clickLeftMonth / clickRightMonth 改变；setCalendarData 设的是选中的日子（有则圆底标出），
 * 有课的日子（setCourseSchedulelist 的 course_date）在数字下加一点，今天的数字用主色。
 * 点一天即选中它并交给 OnCalenderItemClickListener。
 */
public class CalendarView extends View {

    /**
     * The listener gets the same Date three times, midnight of the tapped day in the default time
     * zone.
     */
    public interface OnCalenderItemClickListener {
        /** 单选一天：起止日与点下的日子相同 */
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * One header row plus six week rows; six are enough because the largest offset (6) plus 31
     * days fills 37 of the 42 cells.
     */
    private static final int ROWS = 7;
    private static final int COLOR = Color.parseColor("#2E9E5B");

    /**
     * Always midnight on day 1 of the shown month; onDraw and dateAt clone it and only change the
     * day, so it never moves while drawing.
     */
    private final Calendar month = Calendar.getInstance();
    private Date selected;
    private final Set<String> courseDays = new HashSet<>();
    /**
     * Selection, today and course dates are compared as "yyyy-MM-dd" strings, so course_date must
     * use exactly this form to be marked.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCalenderItemClickListener listener;
    /**
     * Press position kept from ACTION_DOWN so ACTION_UP can check it hit the same day.
     */
    private float downX, downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pinning to day 1 makes DAY_OF_WEEK the weekday of the 1st, which offset() relies on, and
        // keeps month steps from clamping a day such as the 31st into a shorter month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        paint.setTextAlign(Paint.Align.CENTER);
        // A clickable view returns true from View.onTouchEvent for ACTION_DOWN, which keeps the
        // later ACTION_UP coming to this view.
        setClickable(true);
    }

    /** 上一个月，返回 "yyyy-M" */
    public String clickLeftMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    /** 下一个月，返回 "yyyy-M" */
    public String clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    /** 显示的月份 "yyyy-M"（月不补零） */
    public String getYearAndmonth() {
        // MONTH is zero-based, hence the +1; March gives month part "3", not "03".
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
    }

    /** 选中的日子 */
    public void setCalendarData(Date date) {
        selected = date;
        invalidate();
    }

    /** 当月的课，每项的 course_date 为 "yyyy-MM-dd"；这些日子被标出 */
    public void setCourseSchedulelist(JSONArray list) {
        // Each call replaces the earlier marks; a null list just clears them.
        courseDays.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject obj = list.getJSONObject(i);
                // Entries without course_date are skipped, and repeated dates collapse into one
                // mark in the set.
                if (obj != null && obj.getString("course_date") != null) {
                    courseDays.add(obj.getString("course_date"));
                }
            }
        }
        invalidate();
    }

    public void setOnItemClickListener(OnCalenderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view is 6/7 of its width, e.g. width 700 gives height 600,
        // so each of the seven rows is about 85.7 px high against 100 px wide cells.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 6 / 7;
        setMeasuredDimension(width, height);
    }

    /** 当月 1 号前空出的格数 */
    private int offset() {
        // DAY_OF_WEEK runs 1 (SUNDAY) to 7, so this is 0 to 6; a month starting on a Wednesday (4)
        // leaves 3 blank cells.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the cell sizes would be zero, so nothing is drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cellW = getWidth() / 7f, cellH = getHeight() / (float) ROWS;
        // Text is 40% of the smaller cell side, so it fits whichever of width or height is
        // tighter.
        paint.setTextSize(Math.min(cellW, cellH) * 0.4f);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH * 0.6f, paint);
        }
        String today = dayFormat.format(new Date());
        String sel = selected == null ? null : dayFormat.format(selected);
        // A clone is needed because setting DAY_OF_MONTH on month itself would change the shown
        // month's start and offset().
        Calendar day = (Calendar) month.clone();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            int cell = offset() + d - 1;
            // cell / 7 is the week row 0 to 5 and +1.5 centres it in the row below the header;
            // with offset 3, day 10 is cell 12, so column 5 and y = 2.5 row heights.
            float cx = cellW * (cell % 7 + 0.5f), cy = cellH * (cell / 7 + 1.5f);
            String key = dayFormat.format(day.getTime());
            boolean isSelected = key.equals(sel);
            if (isSelected) {
                paint.setColor(COLOR);
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.42f, paint);
            }
            // White text on the selection circle, the accent colour for today, dark gray
            // otherwise.
            paint.setColor(isSelected ? Color.WHITE : key.equals(today) ? COLOR : Color.DKGRAY);
            // Drawing the baseline 0.35 text size below the centre puts the digits roughly in the
            // middle of the cell.
            canvas.drawText(String.valueOf(d), cx, cy + paint.getTextSize() * 0.35f, paint);
            if (courseDays.contains(key)) {
                paint.setColor(isSelected ? Color.WHITE : Color.RED);
                // The course dot sits 0.3 row heights below the centre and turns white on the
                // selected day so it shows on the filled circle.
                canvas.drawCircle(cx, cy + cellH * 0.3f, cellH * 0.05f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // dateAt gives null for the header and blank cells, so a tap there does nothing; a
                // drag that stays inside one day's cell still counts as a tap.
                Date date = dateAt(downX, downY);
                if (date != null && date.equals(dateAt(event.getX(), event.getY()))) {
                    setCalendarData(date);
                    if (listener != null) {
                        listener.OnItemClick(date, date, date);
                    }
                }
                break;
        }
        // Passing on to View.onTouchEvent keeps the normal pressed state and click handling of a
        // clickable view.
        return super.onTouchEvent(event);
    }

    /** 该点所在格的日子；星期行或空格为 null */
    private Date dateAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Row 0 is the weekday header, using the same row height as onDraw.
        int row = (int) (y / (getHeight() / (float) ROWS));
        int col = (int) (x / (getWidth() / 7f));
        // Inverse of cell = offset + d - 1 with cell = (row - 1) * 7 + col; row 2, column 5,
        // offset 3 gives d = 7 + 5 - 3 + 1 = 10, the same day onDraw put there.
        int d = (row - 1) * 7 + col - offset() + 1;
        // col can reach 7 when x equals the full width, so the column range is checked as well as
        // the day range.
        if (row < 1 || col < 0 || col > 6 || d < 1 || d > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, d);
        return day.getTime();
    }
}
