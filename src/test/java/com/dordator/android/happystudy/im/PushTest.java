package com.dordator.android.happystudy.im;

import android.content.Intent;

import android.support.v7.widget.RecyclerView;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.UrlConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pushes reach NotificationReceiver; the notification, tapped, opens the screen its info_type names. */
public class PushTest extends AppTest {

    @Test
    public void aReportPushOpensTheClassReports() throws Exception {
        signIn("13900000020", "123456");
        Intent tap = push("topic_40", "12-1", 0, "少儿美术A班", 40);
        assertEquals(ClassReportActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(40, tap.getExtras().get("id"));
        assertTrue(tap.getStringExtra("custom_data").contains("12-1"));
        // the parent's reports of class 40 (one published in the seed)
        ClassReportActivity reports = follow(tap);
        RecyclerView list = list(reports, R.id.listView);
        waitUntil("the reports", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aNewsPushOpensTheArticle() throws Exception {
        signIn("13800000010", "123456");
        Intent tap = push(null, "99", 7, "忆学乐", 1);
        assertEquals(CommHtmlActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(UrlConfig.ORG_INFO_DETAIL + "?id=7", tap.getStringExtra("to_url"));
    }
}
