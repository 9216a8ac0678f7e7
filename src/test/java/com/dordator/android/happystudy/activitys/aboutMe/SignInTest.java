package com.dordator.android.happystudy.activitys.aboutMe;

import android.content.Intent;
import android.view.animation.Animation;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.main.WelcomeActivity;
import com.dordator.android.happystudy.im.util.SpfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, by hand and automatically on the welcome screen. */
public class SignInTest extends AppTest {

    @Test
    public void parentSignsInAndLandsOnTheFourTabs() throws Exception {
        Intent next = signIn("13900000020", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SpfHelper spf = SpfHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(20, spf.getMyUserId());
        assertEquals(40, spf.getUserType());
        assertTrue(spf.hasSignIn());

        MainActivity main = follow(next);
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // A parent's main screen has exactly four tabs, and their labels are checked in order.
        assertEquals(4, tabs.getTabCount());
        String[] names = {"消息", "通讯录", "应用", "我的"};
        for (int i = 0; i < 4; i++) {
            assertTrue(texts(tabs.getChildTabViewAt(i)).contains(names[i]));
        }
        // the title shows once, in the screen's own title view, not again as the toolbar's label
        assertEquals(1, Collections.frequency(texts(main.toolbar), "忆学乐"));
    }

    @Test
    public void wrongPasswordIsToldAndStaysOnLogin() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.edtName, "13900000020");
        type(login, R.id.edtPwd, "wrong");
        click(login, R.id.btnLogin);
        waitUntil("the error toast", () -> "密码错误".equals(lastToast()));
        // The refusal comes as a toast only: no screen is started and nothing marks the app as
        // signed in.
        assertEquals(null, org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(!SpfHelper.getInstance(login).hasSignIn());
    }

    @Test
    public void welcomeSignsInAStoredAccountAutomatically() throws Exception {
        // a stored login name and password; the rest comes from the automatic sign-in
        SpfHelper spf = SpfHelper.getInstance(RuntimeEnvironment.getApplication());
        // Only the login name and password are saved; the id and type stay zero or null until the
        // automatic sign-in fills them.
        spf.saveUserInfo("13800000010", "123456", null, 0, null, 0, null, null, null);
        WelcomeActivity welcome;
        // the stand-in server answers nothing while its store is held: a sign-in slower than the animation
        synchronized (Class.forName("stubserver.Store")) {
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Animation fade = welcome.findViewById(R.id.imgWelcome).getAnimation();
            // hasEnded is polled while the looper runs the animation; the server is still held, so
            // no reply can have arrived yet.
            waitUntil("the animation's end", fade::hasEnded);
            // The animation's end alone does not move the app on: WelcomeActivity waits for the
            // sign-in reply.
            assertNull(shadowOf(welcome).getNextStartedActivity());
        }
        // Once the lock is released the server answers, and only then is the main screen started.
        Intent next = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the main screen opens once the automatic sign-in is done
        assertEquals(10, spf.getMyUserId());
        // 30 comes from the server's reply, since the saved type was 0.
        assertEquals(30, spf.getUserType());
    }

    @Test
    public void welcomeWithNoAccountOpensLogin() {
        // Nothing is stored here, so the welcome screen sends the user to LoginActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = nextStarted(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
