/*
 * Covers the version check and the web pages opened from settings. updateOffer scans every shown
 * dialog for an AlertDialog titled 发现新版本 and returns null when there is none. The update test sets
 * a newer version on the stub server, and its finally block restores version 1, the state the
 * first test expects. The help and about rows open CommHtmlActivity, whose loaded URL is read
 * through its WebView shadow.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.UrlConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, and the about and help pages of the settings screen. */
public class SettingPagesTest extends AppTest {

    private static AlertDialog updateOffer() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void theAppsOwnVersionOffersNothingOnStart() throws Exception {
        follow(signIn("13900000020", "123456"));
        // the check's reply is logged as it arrives
        waitUntil("the version reply", () -> ShadowLog.getLogsForTag("dordator").stream().anyMatch(l -> l.msg.contains("versionCode")));
        waitUntil("idle", () -> true);
        assertEquals(null, updateOffer());
    }

    @Test
    public void aNewerVersionIsAskedAndYesHandsTheDownloadToTheInstaller() throws Exception {
        // Version 2, named 1.1, points at an APK under seed/; the finally block puts back version
        // 1 with no file.
        Server.setVersion(2, "1.1", "seed/happystudy-1.1.apk", "修复若干问题");
        try {
            MySettingActivity setting = launch(MySettingActivity.class, null);
            click(setting, R.id.version_text);
            waitUntil("the offer", () -> updateOffer() != null);
            AlertDialog offer = updateOffer();
            assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("1.1"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = nextStarted(setting);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Saying yes must start a view intent with the APK MIME type, whose data path is a
            // non-empty file that was downloaded.
            assertTrue(new File(install.getData().getPath()).length() > 0);
        } finally {
            Server.setVersion(1, "1.0", "", "当前已是最新版本");
        }
    }

    /** Opens a settings row that leads to CommHtmlActivity. */
    private static CommHtmlActivity open(int row) throws Exception {
        MySettingActivity setting = launch(MySettingActivity.class, null);
        click(setting, row);
        return follow(nextStarted(setting));
    }

    private static String loaded(CommHtmlActivity page) {
        // The last URL the page's WebView was asked to load, as Robolectric records it.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void parentHelpHidesTheToolbarAndItsReturnBackCloses() throws Exception {
        signIn("13900000020", "123456");
        CommHtmlActivity help = open(R.id.rlHelp);
        assertEquals(UrlConfig.PARENT_HELP, loaded(help));
        // Parent help has its toolbar hidden, and the served HTML must call yxlFunc.returnBack()
        // and contain the expected help text.
        assertEquals(View.GONE, help.toolbar.getVisibility());
        String html = http(UrlConfig.PARENT_HELP, null);
        assertTrue(html.contains("yxlFunc.returnBack()") && html.contains("如何添加宝贝"));

        Object bridge = shadowOf((WebView) help.findViewById(R.id.webView)).getJavascriptInterface("yxlFunc");
        // The bridge object's class need not be public, so the method is made accessible before it
        // is invoked; invoking it must finish the help screen.
        Method returnBack = bridge.getClass().getMethod("returnBack");
        returnBack.setAccessible(true);
        returnBack.invoke(bridge);
        assertTrue(help.isFinishing());
    }

    @Test
    public void teacherGetsTheTeacherHelpAndAboutKeepsItsToolbar() throws Exception {
        signIn("13800000011", "123456");
        // The same help row gives a teacher account TEACHER_HELP instead of PARENT_HELP.
        assertEquals(UrlConfig.TEACHER_HELP, loaded(open(R.id.rlHelp)));
        CommHtmlActivity about = open(R.id.rlAbout);
        assertEquals(UrlConfig.ABOUT_US, loaded(about));
        assertEquals(View.VISIBLE, about.toolbar.getVisibility());
        assertTrue(texts(about.toolbar).contains("关于我们"));
    }
}
