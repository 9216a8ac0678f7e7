/*
 * Drives the class-posts screen in Robolectric and checks three things. It tests who may post or
 * delete, that a teacher's post is stored with its class's fields on course 40's wall and never on
 * course 41's, and that overlapping reloads add no duplicate rows. Each test reaches the screen
 * through openDynamics, which taps the way a user would. openDynamics returns the controller
 * rather than the activity, so a test can pause and resume it to imitate coming back to the
 * screen.
 */
package com.dordator.android.happystudy.activitys.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.study.CircleAddActivity;
import com.dordator.android.happystudy.activitys.study.PostsTest;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 班级动态: a class's posts, and its teacher posting one. */
public class ClazzActionTest extends PostsTest {

    /** Class home → tile 0 班级动态, as the user goes; the controller drives its return. */
    static ActivityController<ClazzActionActivity> openDynamics(int classId) {
        ClazzMainActivity home = ClassHomeTest.openClass(classId);
        // Tile 0 of the class home's grid leads to the posts; performClick returns true only if a
        // click listener handled the tap.
        assertTrue(cell(root(home), R.id.recyclerView, 0).performClick());
        Intent next = nextStarted(home);
        assertEquals(ClazzActionActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent keeps every extra the class home put on it; setup
        // takes the activity through create, start and resume.
        ActivityController<ClazzActionActivity> c = Robolectric.buildActivity(ClazzActionActivity.class, next).setup();
        // The list stops refreshing once the first page has arrived, so callers can read rows
        // right away.
        waitUntil("the class's posts", () -> !((UITableView) c.get().findViewById(R.id.listView)).isRefreshing());
        return c;
    }

    @Test
    public void teacherBrowsesTheClassPostsToItAndTakesThePostBack() throws Exception {
        signIn("13800000010", "123456");
        ActivityController<ClazzActionActivity> c = openDynamics(40);
        ClazzActionActivity dynamics = c.get();
        assertNotNull(rowWith(list(dynamics, R.id.listView), "今天的静物素描课，孩子们都很认真！"));

        // The add item tb_ss exists only for this account, as the second test shows for a parent,
        // and it opens the shared post editor.
        menu(dynamics, R.id.tb_ss);
        Intent next = nextStarted(dynamics);
        assertEquals(CircleAddActivity.class.getName(), next.getComponent().getClassName());
        CircleAddActivity add = follow(next);
        type(add, R.id.edtContent, "下周六带上水彩颜料");
        // The send button lives in the editor's toolbar; the editor finishes after sending, so
        // waiting on isFinishing waits for the round trip.
        assertTrue(add.toolbar.findViewById(R.id.addmenuoption).performClick());
        waitUntil("the post sent", add::isFinishing);

        // The test relies on resume reloading the list, standing in for coming back from the
        // editor.
        c.pause().resume();
        RecyclerView rv = list(dynamics, R.id.listView);
        // The newest post is expected at position 0, so the new text must be in the first row.
        waitUntil("the post first", () -> size(rv) > 0 && "下周六带上水彩颜料".equals(text(row(rv, 0), R.id.content)));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.delete).getVisibility());
        // wall returns the posts matching the JSON filter; entry 0 of course 40 is the new post,
        // whose customFields carry the class's name, logo path and the post text as title.
        JSONObject fields = wall("{\"course_id\":40}").getJSONObject(0).getJSONObject("customFields");
        assertEquals("1", fields.getString("mood_type"));
        assertEquals("少儿美术A班", fields.getString("class_name"));
        assertEquals("seed/class40.png", fields.getString("class_logo_path"));
        assertEquals("下周六带上水彩颜料", fields.getString("title"));
        // Counting matching customFields on course 41's wall proves the post was filed only under
        // its own class.
        assertEquals(0, wall("{\"course_id\":41}").stream().filter(p -> fields.equals(((JSONObject) p).get("customFields"))).count());

        // and takes it back
        assertTrue(row(rv, 0).findViewById(R.id.delete).performClick());
        // Deleting needs the confirm dialog's positive button; without this click the row would
        // stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the row gone", () -> rowWith(rv, "下周六带上水彩颜料") == null);
        // The row leaving the screen is not enough, so the server's wall is checked as well.
        assertEquals(0, wall("{\"course_id\":40}").stream().filter(p -> fields.equals(((JSONObject) p).get("customFields"))).count());
    }

    @Test
    public void onlyTheTeacherOfAnActiveClassPostsOrDeletes() throws Exception {
        signIn("13900000020", "123456");
        ClazzActionActivity dynamics = openDynamics(40).get();
        assertNull(dynamics.toolbar.getMenu().findItem(R.id.tb_ss));
        assertEquals(View.GONE, rowWith(list(dynamics, R.id.listView), "今天的静物素描课，孩子们都很认真！").findViewById(R.id.delete).getVisibility());

        signIn("13800000010", "123456");
        // The same teacher opening class 42 also gets no add item.
        assertNull(openDynamics(42).get().toolbar.getMenu().findItem(R.id.tb_ss));
    }

    @Test
    public void reopeningWhileThePostsLoadShowsEachPostOnce() throws Exception {
        signIn("13900000020", "123456");
        ActivityController<ClazzActionActivity> c = openDynamics(40);
        RecyclerView rv = list(c.get(), R.id.listView);
        // The row count after the first load is the baseline that a duplicate would exceed.
        int shown = size(rv);
        // back twice in quick succession: two first-page loads are out at once
        c.pause().resume().pause().resume();
        waitUntil("the posts again", () -> !((UITableView) c.get().findViewById(R.id.listView)).isRefreshing());
        // settle lets any late response land, so rows appended twice would show in the count.
        settle();
        assertEquals(shown, size(rv));
    }
}
