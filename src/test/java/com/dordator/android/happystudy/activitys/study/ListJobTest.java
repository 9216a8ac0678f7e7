package com.dordator.android.happystudy.activitys.study;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;

/** Base of the list tests (discovery, organisations, invitations, schedule): lays a screen out and reads list rows. */
public abstract class ListJobTest extends AppTest {

    /** Measures and lays the screen out on a tall window, so lists bind their rows. */
    protected static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /** The shown rows of a list, each as its texts joined by "|". */
    protected static List<String> rows(Activity a, RecyclerView list) {
        layout(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join("|", texts(list.getChildAt(i))));
        return out;
    }

    /** Waits until a list has at least n rows, then lets late replies land and returns its rows. */
    protected static List<String> waitRows(Activity a, RecyclerView list, int n) {
        waitUntil(n + " rows", () -> list.getAdapter().getItemCount() >= n);
        settle();
        return rows(a, list);
    }

    /** Opens page i (a fragment of class `name`) of a screen's R.id.pager and returns the page's view. */
    protected static View page(android.support.v4.app.FragmentActivity a, int i, String name) {
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(i, false);
        layout(a);
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(name) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no page " + name);
    }

}
