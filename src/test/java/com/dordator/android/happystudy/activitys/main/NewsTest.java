/*
 * Opens the news list from the second entry of the message list on the main screen, and checks
 * that it shows exactly two articles in order. It then opens the first article into the shared
 * HTML screen and fetches that article's URL, confirming the page the app points to really serves
 * the article's text.
 */
package com.dordator.android.happystudy.activitys.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.UrlConfig;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 忆学乐资讯: the news list from the message list, and an article. */
public class NewsTest extends AppTest {

    @Test
    public void newsListOpensAnArticle() throws Exception {
        MainActivity main = follow(signIn("13900000021", "123456"));
        RecyclerView messages = list(main, R.id.listView);
        waitUntil("the message list", () -> rows(messages).size() >= 2);
        // Entry 1 of the message list leads to the news.
        messages.getChildAt(1).performClick();
        YxlNews news = follow(nextStarted(main));
        RecyclerView list = list(news, R.id.listView);
        waitUntil("the news", () -> rows(list).size() >= 2);
        waitUntil("the screen to settle", () -> true);
        List<List<String>> shown = rows(list);
        // Exactly two articles are expected, so a duplicated or extra row fails here.
        assertEquals(2, shown.size());
        assertEquals("忆学乐新版上线", shown.get(0).get(0));
        assertEquals("如何陪孩子养成阅读习惯", shown.get(1).get(0));

        list.getChildAt(0).performClick();
        Intent next = nextStarted(news);
        assertEquals(CommHtmlActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("to_url");
        // Articles open in CommHtmlActivity with to_url set to ORG_INFO_DETAIL plus the article's
        // id.
        assertTrue(url.startsWith(UrlConfig.ORG_INFO_DETAIL + "?id="));
        // The URL is fetched over the network, so a page that exists but lacks the article body
        // fails too.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("新版支持课报签收"));
        }
        // Starting the HTML screen checks that it opens with this intent.
        follow(next);
    }
}
