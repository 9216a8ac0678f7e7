package com.dordator.android.happystudy.activitys;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.weight.listViews.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Helpers of the address-book and people tests: rows of a list, and setting up the server as another user would. */
public abstract class PeopleTest extends AppTest {

    /** Posts one API call to the stand-in server, as another user's app would, which must be accepted; returns the reply. */
    protected static String accepted(String name, String... kv) throws Exception {
        String reply = http("api/" + name, form(kv));
        assertTrue(reply, reply.startsWith("{\"state\":200"));
        return reply;
    }

    /** The shown rows of a list once the screen is laid out. */
    protected static List<View> rows(Activity a, View list) {
        layout(a);
        ViewGroup rv = list instanceof RecyclerView ? ((RecyclerView) list).getRecyclerView() : (ViewGroup) list;
        List<View> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** Lays the screen out on a tall window, so that every row of its lists is made. */
    protected static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
    }

    /** The row of a list that shows the text, waiting for it. */
    protected static View row(Activity a, View list, String text) {
        View[] found = new View[1];
        waitUntil("a row with " + text, () -> {
            for (View r : rows(a, list)) if (texts(r).contains(text)) return (found[0] = r) != null;
            return false;
        });
        return found[0];
    }

    protected static List<String> shown(Activity a, View list) {
        List<String> out = new ArrayList<>();
        for (View r : rows(a, list)) out.addAll(texts(r));
        return out;
    }
}
