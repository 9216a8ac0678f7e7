/*
 * Checks the parent's side of the report detail against the test server: the four pager pages, the
 * sign button with its stamp, and how an ended class turns off signing and hand-in. Each test
 * publishes or reuses a server report, signs in a parent and opens the report from the class list
 * through ReportJobs.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent reads a child's report on its four pages and signs it. */
public class ParentReportTest extends ReportJobs {

    @Test
    public void parentReadsTheFourPagesOfAReport() throws Exception {
        // With performance set to true, each child gets a 表现 text that page 1 must show.
        int id = publishedReport(41, 11, "2031-3-1", true);
        signIn("13900000020", "123456");
        ClassReportDetailActivity detail = openReport(41, "03月01日", "陈小红");
        assertEquals(id, detail.getIntent().getIntExtra("report_id", 0));
        // addmenuoption is the sign button, offered while the report is unsigned.
        assertEquals("签收", ((TextView) detail.findViewById(R.id.addmenuoption)).getText().toString());

        View study = page(detail, 0);
        waitUntil("the study content", () -> texts(study).contains("学习内容2031-3-1"));
        assertTrue(texts(study).contains("李老师"));
        // The signed stamp qianshou stays hidden before signing.
        assertEquals(View.GONE, study.findViewById(R.id.qianshou).getVisibility());
        View perform = page(detail, 1);
        waitUntil("the performance", () -> texts(perform).contains("表现陈小红"));
        View homework = page(detail, 2);
        waitUntil("the homework", () -> texts(homework).contains("作业2031-3-1"));
        assertEquals("提交作业", ((TextView) homework.findViewById(R.id.commit)).getText().toString());
        WebView feedback = page(detail, 3).findViewById(R.id.webView);
        // The & after the id stops a report whose id only begins with these digits from matching,
        // such as 57 when the id is 5.
        assertTrue(shadowOf(feedback).getLastLoadedUrl().contains("report_fankui?id=" + id + "&"));
    }

    @Test
    public void anEndedClassTakesNoSigningAndNoHomework() throws Exception {
        signIn("13900000020", "123456");
        // The title is computed 60 days back from today in MM月dd日 form, so the row is found
        // whatever day the test runs.
        String title = java.time.LocalDate.now().minusDays(60).format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日"));
        // State 2 opens the class as ended.
        ClassReportDetailActivity detail = openReport(42, title, "陈小明", 2);
        assertEquals(View.GONE, detail.findViewById(R.id.addmenuoption).getVisibility());
        View homework = page(detail, 2);
        waitUntil("the homework", () -> texts(homework).contains("每天练习二十个字。"));
        // The hand-in button is hidden, and the option taps start nothing.
        assertEquals(View.GONE, homework.findViewById(R.id.commit).getVisibility());
        homework.findViewById(R.id.words).performClick();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void signingShowsTheStampAlsoWhenTheReportIsOpenedAgain() throws Exception {
        int id = publishedReport(40, 10, "2031-3-2");
        signIn("13900000021", "123456");
        ClassReportDetailActivity detail = openReport(40, "03月02日", "刘天天");
        View study = page(detail, 0);
        click(detail, R.id.addmenuoption);
        // Signing ends with a toast; the stamp then appears and the sign button disappears.
        waitUntil("the signing", () -> "签收成功！".equals(toast()));
        assertEquals(View.VISIBLE, study.findViewById(R.id.qianshou).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.addmenuoption).getVisibility());
        // The server's report list for parent 21 must record sign_state 1 on this report.
        JSONObject row = JSON.parseObject(api("PARENT_REPORT_LIST", "parent_id", "21", "course_id", "40")).getJSONArray("reportList")
                .stream().map(o -> (JSONObject) o).filter(o -> o.getIntValue("id") == id).findFirst().get();
        assertEquals(1, row.getIntValue("sign_state"));

        leaveReport();
        // A reopened detail takes both states from the server alone.
        ClassReportDetailActivity again = openReport(40, "03月02日", "刘天天");
        assertEquals(View.GONE, again.findViewById(R.id.addmenuoption).getVisibility());
        View study2 = page(again, 0);
        waitUntil("the study content", () -> texts(study2).contains("学习内容2031-3-2"));
        assertEquals(View.VISIBLE, study2.findViewById(R.id.qianshou).getVisibility());
    }
}
