/*
 * Drives a post's detail screen from start to finish. It opens the screen for a freshly created
 * post, reads the HTML its WebView last loaded, and checks that a comment, a like and then an
 * unlike show up both in the native like label and in the reloaded page. showPage does the part of
 * the page's own script: it pulls the like state out of the HTML and hands it to the bridge object
 * registered as "yxlFunc". The native label is therefore only refreshed after a page read.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.webkit.WebView;
import android.widget.TextView;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.study.PostsTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's page: comment, like and take the like back. */
public class CircleDetailHtmlTest extends PostsTest {

    /**
     * The id names the post to show; the title extra is passed along as the screen's heading.
     */
    static CircleDetailHtmlActivity open(String id) {
        return launch(CircleDetailHtmlActivity.class, extras("id", id, "activityTitle", "详情"));
    }

    /** The page as loaded now; its script tells the bridge the like state, as the page does on load. */
    static String showPage(CircleDetailHtmlActivity a) throws Exception {
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView));
        // The last loaded URL is fetched again, so each call sees the server's current state of
        // the post rather than the first load.
        String html = http(web.getLastLoadedUrl(), null);
        // The regex keeps only the single digit passed to refreshSupportButton('…'), and (?s) lets
        // .* run across newlines. If the page has no such call, replaceAll finds no match and the
        // whole HTML is what reaches the bridge.
        String state = html.replaceAll("(?s).*refreshSupportButton\\('(\\d)'\\).*", "$1");
        ((CircleDetailHtmlActivity.AndroidJavaScript) web.getJavascriptInterface("yxlFunc")).refreshSupportButton(state);
        return html;
    }

    static String support(CircleDetailHtmlActivity a) {
        return ((TextView) a.findViewById(R.id.text_support)).getText().toString();
    }

    @Test
    public void parentCommentsLikesAndTakesTheLikeBack() throws Exception {
        String id = newPost(11, "李老师：英语角本周六开放");
        signIn("13900000021", "123456");
        CircleDetailHtmlActivity page = open(id);
        assertTrue(showPage(page).contains("英语角本周六开放"));
        // The leading space in " 点赞" and " 取消" is part of the label text, so the equality checks
        // need it.
        waitUntil("the like button", () -> " 点赞".equals(support(page)));

        type(page, R.id.edtContent, "孩子一定去！");
        click(page, R.id.btnComment);
        // An emptied input box is the sign that the comment request came back.
        waitUntil("the comment sent", () -> ((TextView) page.findViewById(R.id.edtContent)).length() == 0);
        assertTrue(showPage(page).contains("刘妈妈：孩子一定去！"));

        click(page, R.id.viewSupport);
        waitUntil("liked", () -> " 取消".equals(support(page)));
        // The page is re-read after the like so the bridge gets the server's new state before the
        // HTML is checked.
        String html = showPage(page);
        // The like count and the liker's name must both appear, for example "赞（1）" after this
        // single like.
        assertTrue(html.contains("赞（1）") && html.contains("刘妈妈 "));
        // Draining the main looper after the page read checks that no queued task flips the label
        // back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(" 取消", support(page));

        click(page, R.id.viewSupport);
        waitUntil("unliked", () -> " 点赞".equals(support(page)));
        assertTrue(showPage(page).contains("赞（0）"));
        // The activity's own like flag must agree with the label once the like is taken back.
        assertFalse(page.isLike);
    }
}
