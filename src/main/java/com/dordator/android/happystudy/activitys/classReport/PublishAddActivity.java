/*
 * Creates a dated class report for a course. The user picks a date, and the toolbar's add option
 * posts it with the current user's id and logo. The only check before posting is that the date
 * field has text; the course id comes from the launching extras.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.MyDatePickerDialog;
import com.dordator.android.http.EGRequestParams;

import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.activity_publish_add)
public class PublishAddActivity extends BaseAppActivity {

    @ViewInject(R.id.date)
    private TextView date;

    private Dialog dialog = null;
    private Calendar calendar = Calendar.getInstance();
    private int id;
    /**
     * Date last chosen, seeded with today and passed back into the picker so it reopens on that
     * date.
     */
    private int y, m, d;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        //获取此刻对应的年月日
        y = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so January reads as 0 and is stored as 1.
        m = calendar.get(Calendar.MONTH) + 1;
        d = calendar.get(Calendar.DAY_OF_MONTH);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDatePickerDialog mDialog = new MyDatePickerDialog(PublishAddActivity.this,
                        true, new Date(), 2);

                mDialog.setDate(y, m, d);
                mDialog.show();
                // The listener is attached after show. The picked parts replace y, m and d and are
                // shown as year-month-day, the text later sent as report_date.
                mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        y = Integer.parseInt(year);
                        m = Integer.parseInt(month);
                        d = Integer.parseInt(day);
                        date.setText(year + "-" + month + "-" + day);
                    }
                });

            }
        });
        // The toolbar uses a custom layout whose add option triggers commitMessage.
        setCustomView(R.layout.menu_add);
        TextView add = (TextView) toolbar.findViewById(R.id.addmenuoption);
        TextView title = (TextView) toolbar.findViewById(R.id.addmenutitle);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitMessage();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu; the action lives in the custom toolbar view.
        return true;
    }

    private void commitMessage() {

        String time = date.getText().toString();


        // Nothing is sent until the date field holds text.
        if (StringUtils.isEmpty(time)) {
            showCustomToast("请选择课报日期！");
        } else {

            final int teacher_id = SpfHelper.getInstance(this).getMyUserId();
            final String teacher_logo_path = SpfHelper.getInstance(this).getLogoPath();
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("course_id", "" + id);
            // Title is sent as an empty string.
            para.addBodyParameter("title", "");
            para.addBodyParameter("report_date", time);
            para.addBodyParameter("add_user_id", "" + teacher_id);
            para.addBodyParameter("add_user_logo", teacher_logo_path);


            HttpUtil.post(this, UrlConfig.ADD_REPORT, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // On success a confirmation is shown and the screen closes without setting a
                    // result.
                    showCustomToast("添加成功！");
                    finish();

                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

}
