/*
 * Checks the forced sign-out path. After a parent signs in, a second IM client connecting under
 * the same client id makes the app clear the stored sign-in and show a dialog with an OK button.
 * Tapping OK finishes the main screen and starts LoginActivity.
 */
package com.dordator.android.happystudy.controller;

import android.app.Dialog;
import android.content.Intent;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.im.Peer;
import com.dordator.android.happystudy.im.util.SpfHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A second sign-in elsewhere: the IM reports OFFLINE 3105, the app says so and returns to LoginActivity. */
public class SignedOutElsewhereTest extends AppTest {

    @Test
    public void aSecondSignInElsewhereSignsTheUserOut() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        SpfHelper spf = SpfHelper.getInstance(main);
        assertTrue(spf.hasSignIn());

        // Constructing the Peer connects it as client_20, the signed-in user's own client id,
        // which is what ends the app's session.
        new Peer(20, "陈爸爸", 40);
        Dialog[] dialog = new Dialog[1];
        // The dialog is recognised by its btn_ok view. It is stored in a one-element array because
        // a lambda cannot assign a local variable.
        waitUntil("the kicked-off dialog", () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btn_ok) != null).findFirst().map(d -> dialog[0] = d).isPresent());
        assertFalse(spf.hasSignIn());
        assertTrue(dialog[0].findViewById(R.id.btn_ok).performClick());

        assertTrue(main.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After sign-out the stored user id reads 0.
        assertEquals(0, spf.getMyUserId());
        follow(next);
    }
}
