/*
 * Sends pushes to a topic and checks the notification the app posts. The Intent behind its tap
 * must name the screen chosen by the payload's info_type and carry the sender's id. The push
 * helper returns that tap Intent. The second test builds the payload by hand to cover an empty
 * link_id, and clears earlier notifications first so that the single one counted is its own.
 */
package com.dordator.android.happystudy.im;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;

import com.arrownock.push.AnPush;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.UrlConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The report list loads asynchronously, so the wait checks that the adapter exists before
        // reading its count.
        waitUntil("the reports", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aReportPushWithAnEmptyLinkStillOpensTheClassReports() throws Exception {
        signIn("13900000020", "123456");
        org.json.JSONObject payload = new org.json.JSONObject().put("android", new org.json.JSONObject().put("alert", "课报"))
                .put("info_type", "12").put("link_id", "").put("send_notice_logo", "").put("send_notice_name", "少儿美术A班")
                .put("send_notice_id", "40").put("content", "");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // AnPush.send is retried inside waitUntil until it returns true, so that the push goes out
        // only once registration is in place.
        waitUntil("the push registration", () -> AnPush.send("topic_40", payload));
        waitUntil("the notification", () -> shadowOf(nm).size() == 1);
        // The saved Intent of the notification's PendingIntent is the one a tap would start.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ClassReportActivity.class.getName(), tap.getComponent().getClassName());
        // The payload carries send_notice_id as the string "40", yet the id extra must equal the
        // int 40.
        assertEquals(40, tap.getExtras().get("id"));
    }

    @Test
    public void aNewsPushOpensTheArticle() throws Exception {
        signIn("13800000010", "123456");
        Intent tap = push(null, "99", 7, "忆学乐", 1);
        assertEquals(CommHtmlActivity.class.getName(), tap.getComponent().getClassName());
        // A news push opens the article page: the organisation detail address with the pushed id 7
        // appended as ?id=7.
        assertEquals(UrlConfig.ORG_INFO_DETAIL + "?id=7", tap.getStringExtra("to_url"));
    }
}
