/*
 * Checks, under Robolectric, that BaseToolBarActivity puts a subclass's @ContentView layout inside
 * its linBox container under a toolbar and shows the activityTitle extra in txtTitle. It also
 * checks that @ViewInject fields and @Event handlers are bound during super.onCreate, and that
 * App's manager finishes every open activity.
 */
package com.dordator.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BaseActivityTest {

    @Test
    public void contentViewIsWrappedInToolbarAndViewsAndClicksAreBoundInsideOnCreate() {
        Intent intent = new Intent().putExtra("activityTitle", "标题");
        // setup() runs the whole sequence from create to resume, so the assertions below see the
        // finished screen.
        TestToolBarActivity activity = Robolectric.buildActivity(TestToolBarActivity.class, intent).setup().get();

        TextView text = activity.findViewById(android.R.id.text1);
        assertNotNull(text);
        // boundInOnCreate is copied as soon as super.onCreate returns, so sameness proves the
        // field was injected inside super.onCreate and not later.
        assertSame("field injected before the subclass's onCreate continues", text, activity.boundInOnCreate);
        assertEquals(R.id.linBox, ((android.view.View) text.getParent()).getId());
        assertNotNull(activity.toolbar);
        assertEquals("标题", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        text.performClick();
        assertSame(text, activity.clicked);
    }

    @Test
    public void appManagerFinishesEveryOpenActivity() {
        // Two instances are open at once, so the one call has to finish both, not just the latest.
        ActivityController<TestToolBarActivity> first = Robolectric.buildActivity(TestToolBarActivity.class).setup();
        TestToolBarActivity second = Robolectric.buildActivity(TestToolBarActivity.class).setup().get();

        App.app().getAppManager().finishAllActivity();

        assertTrue(first.get().isFinishing());
        assertTrue(second.isFinishing());
    }
}
