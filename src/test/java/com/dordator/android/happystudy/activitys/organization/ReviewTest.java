/*
 * Tests writing a review for an organisation. write signs in a parent, builds the organisation's
 * home with Robolectric, turns to its reviews page and taps btnAdd. It checks the id and gradeType
 * the review screen receives. The controller, the page and the review count before writing are
 * kept in fields. Each test can then return to the page with pause and resume and compare the
 * count. A sent review must top the list with its stars and text and update the card, while an
 * empty text must be refused and add nothing.
 */
package com.dordator.android.happystudy.activitys.organization;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.mail.MechanismActivity;
import com.dordator.android.happystudy.activitys.study.ListJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 评价: rating and reviewing an organisation from its reviews page. */
public class ReviewTest extends ListJobTest {

    /**
     * Kept as a controller rather than the activity alone, so tests can pause and resume it to
     * reload the reviews.
     */
    private ActivityController<MechanismActivity> home;
    private View reviews;
    /**
     * Review count taken in write before anything is sent; later counts are compared with it.
     */
    private int before;

    /** Parent 22 opens 启航英语学校's reviews page and taps 写评价; returns the review screen. */
    private OrganizationCommentAddActivity write() throws Exception {
        signIn("13900000022", "123456");
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MechanismActivity.class)
                .putExtras(extras("activityTitle", "启航英语学校", "id", 3, "orgName", "启航英语学校", "grade", 5.0f));
        // Built by hand rather than with launch, so the controller is kept for the reload.
        home = Robolectric.buildActivity(MechanismActivity.class, i).setup();
        reviews = page(home.get(), 4, "MechanismFragment5");
        // At least one review must already show; its count becomes the baseline.
        before = waitRows(home.get(), list(), 1).size();
        assertTrue(reviews.findViewById(R.id.btnAdd).performClick());
        Intent next = nextStarted(home.get());
        assertEquals(3, next.getIntExtra("id", 0));
        assertEquals(2, next.getIntExtra("gradeType", 0));
        return follow(next);
    }

    private RecyclerView list() {
        return list(reviews, R.id.listView);
    }

    @Test
    public void aReviewShowsOnTheReviewsPageAndCountsInTheRating() throws Exception {
        OrganizationCommentAddActivity add = write();
        ((RatingBar) add.findViewById(R.id.room_ratingbar)).setRating(3f);
        type(add, R.id.etContent, "课程安排合理。");
        shadowOf(add).clickMenuItem(R.id.tb_ok);
        waitUntil("the review sent", add::isFinishing);
        assertEquals("评价成功", lastToast());

        home.pause().resume(); // back on the reviews page, which reloads
        // The count must grow by exactly one, and the new review is expected in the first row.
        waitUntil("the new review", () -> list().getAdapter().getItemCount() == before + 1);
        List<String> rows = rows(home.get(), list());
        assertTrue(rows.toString(), rows.get(0).startsWith("赵爸爸|") && rows.get(0).endsWith("|课程安排合理。"));
        assertEquals(3f, ((RatingBar) list().getChildAt(0).findViewById(R.id.room_ratingbar)).getRating(), 0f);

        OrganizationDetailActivity card = launch(OrganizationDetailActivity.class, extras("id", 3));
        // The card's count and score are read from the server after the new 3-star review.
        waitUntil("the card", () -> texts(card.findViewById(R.id.txtPJ)).contains("评价 2"));
        assertEquals("4.0分", ((android.widget.TextView) card.findViewById(R.id.txtGradNum)).getText().toString());
    }

    @Test
    public void aReviewWithoutTextIsRefused() throws Exception {
        OrganizationCommentAddActivity add = write();
        // Submits with no text typed; the refusal must come as a toast with the screen left open.
        shadowOf(add).clickMenuItem(R.id.tb_ok);
        waitUntil("the refusal", () -> "请填写评价内容".equals(lastToast()));
        assertFalse(add.isFinishing());
        home.pause().resume();
        // settle lets any reload land before the count is compared, so a late addition would still
        // be caught.
        settle();
        assertEquals(before, list().getAdapter().getItemCount());
    }
}
