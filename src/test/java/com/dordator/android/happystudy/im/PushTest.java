package com.dordator.android.happystudy.im;

import android.app.Notification;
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes reach NotificationReceiver; the notification, tapped, opens the screen its info_type names. */
public class PushTest extends AppTest {

    /** Pushes a payload as the backend builds it on a channel; returns what tapping the notification would start. */
    static Intent push(String channel, String infoType, int linkId, String sender, int senderId) throws Exception {
        JSONObject payload = new JSONObject().put("android", new JSONObject().put("alert", sender + "的消息"))
                .put("info_type", infoType).put("link_id", "" + linkId).put("send_notice_logo", "")
                .put("send_notice_name", sender).put("send_notice_id", "" + senderId).put("content", "");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        waitUntil("the push registration", () -> AnPush.send(channel, payload));
        waitUntil("the notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }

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
