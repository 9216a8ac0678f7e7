package com.dordator.android.happystudy.activitys.study;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.base.BaseAppActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Helpers of the post tests: feed rows, menus, sheet items, pictures, and posts and pages on the stand-in server. */
public abstract class PostsTest extends AppTest {

    /** Row i of a list, made and bound by the screen's own delegate. */
    protected static View row(RecyclerView rv, int i) {
        return holder(rv, i).itemView;
    }

    /** Row i of a list wrapped by the library's RecyclerView (the image grids, pickers). */
    protected static View cell(View parent, int id, int i) {
        return row(list(parent, id), i);
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    protected static int size(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** The position of the first row showing the text, or -1. */
    protected static int positionWith(RecyclerView rv, String text) {
        for (int i = 0; i < size(rv); i++) if (texts(row(rv, i)).contains(text)) return i;
        return -1;
    }

    /** The first row showing the text, or null. */
    protected static View rowWith(RecyclerView rv, String text) {
        int i = positionWith(rv, text);
        return i < 0 ? null : row(rv, i);
    }

    /** Taps a toolbar menu item as the user does. */
    protected static void menu(BaseAppActivity a, int id) {
        MenuItem item = a.toolbar.getMenu().findItem(id);
        assertTrue("no menu item", item != null && item.isVisible());
        a.onOptionsItemSelected(item);
    }

    /** Taps the entry with this text in the dialog on top (the photo sheet, a confirmation). */
    protected static void choose(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", v);
        assertTrue(v.performClick());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A real picture file, as a camera or gallery leaves it. */
    protected static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A text post of a user put on the stand-in server as the app sends it; returns its id. */
    protected static String newPost(int user, String title) throws Exception {
        http("api/circle_add", "add_user_id=" + user + "&mood_type=0&info_type=1&title=" + URLEncoder.encode(title, "UTF-8"));
        for (Object p : wall("{\"add_user_id\":" + user + "}")) {
            if (title.equals(((JSONObject) p).getJSONObject("customFields").getString("title"))) return ((JSONObject) p).getString("id");
        }
        throw new AssertionError("no post " + title);
    }

    /** The newest posts on the stand-in wall that match the fields. */
    protected static JSONArray wall(String customFields) throws Exception {
        String reply = http("api/arrownock_post_query", "limit=50&custom_fields=" + URLEncoder.encode(customFields, "UTF-8"));
        return JSON.parseObject(reply).getJSONObject("response").getJSONArray("posts");
    }

}
