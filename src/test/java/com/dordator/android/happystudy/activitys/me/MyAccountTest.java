/*
 * Drives the account screens reached from settings. The password and phone tests sign in, open the
 * screen that MySettingActivity starts, fill its fields and wait until it finishes or shows a
 * toast. They then check what SpfHelper holds and that a fresh sign-in with the resulting
 * credentials leads to MainActivity. The two sign-out tests use signedInWithAChat to reach a
 * signed-in state with an online IM client and a stored chat. They then sign out through the
 * settings button or the toolbar plus menu and pass the result to assertSignedOut.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.Application;
import android.view.View;

import com.activeandroid.query.Select;
import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.main.WelcomeActivity;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import stubserver.Server;

import static com.dordator.android.happystudy.activitys.aboutMe.AccountTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Changing password and phone, logging out and switching account. */
public class MyAccountTest extends AppTest {

    /**
     * Class names compared with the component of started intents, so the tests check which screen
     * opens, not how it was started.
     */
    private static final String MAIN = MainActivity.class.getName(), LOGIN = LoginActivity.class.getName();

    /**
     * Reads the app's preference helper through the Robolectric application context, so each
     * assertion sees what is stored at that moment.
     */
    private static SpfHelper spf() {
        return SpfHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Signs in with the default password 123456, opens the change-password row and returns the
     * screen that settings started, ready for typing.
     */
    private static ChangePwdActivity openChangePwd(String phone) throws Exception {
        signIn(phone, "123456");
        MySettingActivity setting = launch(MySettingActivity.class, null);
        click(setting, R.id.rlChangePwd);
        return follow(nextStarted(setting));
    }

    @Test
    public void passwordChangesAndTheStoredOneFollows() throws Exception {
        String phone = newAccount(40, "x");
        ChangePwdActivity change = openChangePwd(phone);
        type(change, R.id.et_old_pwd, "123456");
        type(change, R.id.et_password, "abc987");
        type(change, R.id.et_password2, "abc987");
        click(change, R.id.btnPwdSubmit);
        // Waits for the screen to close before reading the toast and the stored password, so the
        // assertions see the state after the reply.
        waitUntil("the change", change::isFinishing);
        assertEquals("修改成功！", lastToast());
        assertEquals("abc987", spf().getMyPwd());
        // The new password must also work on the server: signing in with it has to lead to
        // MainActivity.
        assertEquals(MAIN, signIn(phone, "abc987").getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordIsToldAndChangesNothing() throws Exception {
        String phone = newAccount(30, "x");
        ChangePwdActivity change = openChangePwd(phone);
        type(change, R.id.et_old_pwd, "000000");
        type(change, R.id.et_password, "abc987");
        type(change, R.id.et_password2, "abc987");
        click(change, R.id.btnPwdSubmit);
        // A refusal shows only as a toast, so the wait is on the toast text rather than on the
        // screen finishing.
        waitUntil("the refusal", () -> "原密码错误".equals(lastToast()));
        // The screen stays open, and both the stored password and the server's password remain
        // 123456.
        assertFalse(change.isFinishing());
        assertEquals("123456", spf().getMyPwd());
        assertEquals(MAIN, signIn(phone, "123456").getComponent().getClassName());
    }

    @Test
    public void phoneChangesAndTheNewNumberLogsIn() throws Exception {
        String phone = newAccount(40, "x"), newPhone = newPhone();
        signIn(phone, "123456");
        MySettingActivity setting = launch(MySettingActivity.class, null);
        click(setting, R.id.rlChangeTel);
        ChangeTelActivity change = follow(nextStarted(setting));
        // The old number is shown, not typed: the field's texts must include the signed-in phone.
        assertTrue(texts(change.findViewById(R.id.et_old_tel)).contains(phone));
        type(change, R.id.et_new_tel, newPhone);
        click(change, R.id.txt_yzm);
        // The code is asked for the new number; the test waits until the stub server has one for
        // it and types that back.
        waitUntil("the code", () -> Server.lastCode(newPhone) != null);
        type(change, R.id.et_yzm, Server.lastCode(newPhone));
        click(change, R.id.btnTelSubmit);
        waitUntil("the change", change::isFinishing);
        // After the change the stored user name is the new phone, and the unchanged password signs
        // in with it.
        assertEquals(newPhone, spf().getMyUsername());
        assertEquals(MAIN, signIn(newPhone, "123456").getComponent().getClassName());
    }

    /** Signed out: no stored user, no IM client, no chats; the next launch asks to log in. */
    private static void assertSignedOut() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(spf().hasSignIn());
        assertEquals(0, spf().getMyUserId());
        assertNull(PreferencesUtil.getUser(app));
        // Sign-out must reset the IM side as well as the preferences: no current client id and the
        // AnIM client offline.
        assertNull(IMController.getInstance(app).getCurrentClientId());
        assertFalse(IMController.getInstance(app).getAnIM().isOnline());
        // The local ChatV2 table, read through ActiveAndroid, must be empty; signedInWithAChat
        // made sure a row was there.
        assertTrue(new Select().from(ChatV2.class).execute().isEmpty());
        // A freshly built WelcomeActivity checks that the stored state decides the start screen:
        // with nothing stored it must start LoginActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LOGIN, nextStarted(welcome).getComponent().getClassName());
    }

    /**
     * Signs in as a seeded account, adds a chat with client_20 and waits for the IM connection.
     * Asserting that a ChatV2 row exists means assertSignedOut's empty check proves a deletion,
     * not a table that was never filled.
     */
    private static MainActivity signedInWithAChat() throws Exception {
        MainActivity main = follow(signIn("13900000021", "123456"));
        IMController.getInstance(main).addChat("client_20");
        waitUntil("IM online", () -> IMController.getInstance(main).getAnIM().isOnline());
        assertFalse(new Select().from(ChatV2.class).execute().isEmpty());
        return main;
    }

    @Test
    public void logOutClearsEverythingAndShowsLogin() throws Exception {
        MainActivity main = signedInWithAChat();
        MySettingActivity setting = launch(MySettingActivity.class, null);
        click(setting, R.id.logoOutBtn);
        // The logout button starts LoginActivity and finishes both the settings screen and the
        // MainActivity beneath it.
        assertEquals(LOGIN, nextStarted(setting).getComponent().getClassName());
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertSignedOut();
    }

    @Test
    public void switchAccountFromThePlusMenuClearsEverythingAndShowsLogin() throws Exception {
        MainActivity main = signedInWithAChat();
        // The plus item opens a popup window, not a screen, so its content view comes from the
        // application shadow's latest popup.
        shadowOf(main).clickMenuItem(R.id.tb_ss);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performClick returns true only when a click listener ran, so the assertion also fails if
        // the switch item has none.
        assertTrue(menu.findViewById(R.id.menu_qiehuan).performClick());
        assertEquals(LOGIN, nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertSignedOut();
    }
}
