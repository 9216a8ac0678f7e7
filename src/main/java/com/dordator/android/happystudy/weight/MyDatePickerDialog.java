/*
 * Date dialog whose constructor sets the shown date and the selectable range from the given date.
 * Its positive button hands the picked year, month and day as strings to an OnBirthListener, which
 * may be set at any time before the click.
 */
package com.dordator.android.happystudy.weight;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择框：可选 date 之前 years 年内的日期；beforeDate 为 true 时不能选 date 之后的日子。
 * 确定时把年、月（1-12）、日以文字交给 OnBirthListener，月与日补足两位，如 "2024","03","05"。
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private OnBirthListener birthListener;

    public MyDatePickerDialog(Context context, boolean beforeDate, Date date, int years) {
        // No date-set listener is passed, so the choice reaches callers only through
        // birthListener; the initial date is overwritten by updateDate below.
        super(context, null, 1970, 0, 1);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (beforeDate) {
            getDatePicker().setMaxDate(c.getTimeInMillis());
        }
        // The minimum is set after the optional maximum because this moves c back; years = 18 puts
        // the minimum on the same day 18 years earlier.
        c.add(Calendar.YEAR, -years);
        getDatePicker().setMinDate(c.getTimeInMillis());
    }

    /** 打开时显示的日期，month 为 1-12 */
    public void setDate(int year, int month, int day) {
        updateDate(year, month - 1, day);
    }

    /** 可在 show() 之后设置：点确定时才读取 */
    public void setBirthdayListener(OnBirthListener listener) {
        this.birthListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // DatePicker months are zero-based, hence the + 1; March arrives as 2 and is sent as "03".
        if (which == BUTTON_POSITIVE && birthListener != null) {
            DatePicker picker = getDatePicker();
            picker.clearFocus();
            birthListener.onClick(String.valueOf(picker.getYear()),
                    pad(picker.getMonth() + 1), pad(picker.getDayOfMonth()));
        }
        // The base class still handles the click afterwards.
        super.onClick(dialog, which);
    }

    private static String pad(int n) {
        // Only single digits get a leading zero: 5 gives "05", and 12 stays "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
