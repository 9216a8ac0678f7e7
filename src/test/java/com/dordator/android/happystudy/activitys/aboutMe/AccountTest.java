package com.dordator.android.happystudy.activitys.aboutMe;

import android.content.Intent;
import android.widget.TabWidget;

import com.dordator.android.happystudy.AppTest;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.main.WelcomeActivity;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.AndroidSegmentedControlView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering, and resetting a forgotten password, from the login screen. */
public class AccountTest extends AppTest {

    /**
     * Seeded from the clock, so separate runs start at different numbers; every test in the run
     * shares it.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    /** A phone number no account has yet. */
    public static String newPhone() {
        // Eight digits follow 136: a counter at 123456 becomes 123457 and gives 13600123457.
        return "136" + String.format("%08d", SEQ.incrementAndGet());
    }

    /** Fills the register screen, asking for the code, and taps 注册. */
    private static void register(RegisterNewActivity reg, String phone, String name, String pwd, String pwd2) {
        type(reg, R.id.et_tel, phone);
        click(reg, R.id.txt_yzm);
        // The code is issued on another thread and lastCode stays null until the server has made
        // one, so the code is typed only once it exists.
        waitUntil("the code", () -> Server.lastCode(phone) != null);
        type(reg, R.id.et_yzm, Server.lastCode(phone));
        type(reg, R.id.ed_real_name, name);
        type(reg, R.id.et_password, pwd);
        type(reg, R.id.et_password2, pwd2);
        click(reg, R.id.btn_register);
    }

    private static RegisterNewActivity openRegister() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.txtRegister);
        return follow(nextStarted(login));
    }

    /** The 我的 tab's texts. */
    private static java.util.List<String> meTab(MainActivity main) {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // Index 3 is the fourth tab, the one SignInTest finds labelled 我的; its fragment appears
        // only after the looper runs, hence the wait on its tag.
        tabs.getChildTabViewAt(3).performClick();
        waitUntil("the 我的 tab", () -> main.getSupportFragmentManager().findFragmentByTag("我的") != null);
        return texts(main.getSupportFragmentManager().findFragmentByTag("我的").getView());
    }

    @Test
    public void parentRegistersLandsSignedInAndTheAccountLogsIn() throws Exception {
        RegisterNewActivity reg = openRegister();
        String phone = newPhone();
        register(reg, phone, "新家长", "pw1234", "pw1234");
        Intent next = nextStarted(reg);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注册成功!", lastToast());
        SpfHelper spf = SpfHelper.getInstance(reg);
        // 40 is the parent type: newAccount sends type 30 to the teacher route and any other type
        // to the parent one.
        assertEquals(40, spf.getUserType());
        assertTrue(spf.getMyUserId() > 0);
        assertTrue(meTab(follow(next)).contains("新家长"));

        // a later launch signs the new account in again, and so does the login screen
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With the registered account already stored, the welcome screen goes straight to
        // MainActivity, and the login screen accepts pw1234 for the new phone.
        assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), signIn(phone, "pw1234").getComponent().getClassName());
    }

    @Test
    public void teacherChosenOnTheControlRegistersATeacher() throws Exception {
        RegisterNewActivity reg = openRegister();
        AndroidSegmentedControlView control = reg.findViewById(R.id.controlView);
        // Child 1 of the segmented control is the option that makes the account a teacher, checked
        // below as type 30.
        control.getChildAt(1).performClick();
        register(reg, newPhone(), "新老师", "pw1234", "pw1234");
        Intent next = nextStarted(reg);
        assertEquals(30, SpfHelper.getInstance(reg).getUserType());
        assertTrue(meTab(follow(next)).contains("新老师"));
    }

    @Test
    public void differentPasswordsAreToldAndNothingIsSent() throws Exception {
        RegisterNewActivity reg = openRegister();
        String phone = newPhone();
        // The two password fields differ, so the screen must refuse before the registration is
        // sent.
        register(reg, phone, "某人", "pw1234", "pw9999");
        assertEquals("两次密码不一致！", lastToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(SpfHelper.getInstance(reg).hasSignIn());
        assertTrue(Server.lastCode(phone) != null); // the code was not used up
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
        // newAccount registers the account with password 123456, the one that must stop working
        // after the reset.
        String phone = newAccount(40, "x");
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.txtForgetPwd);
        ForgetPasswordActivity1 step1 = follow(nextStarted(login));
        type(step1, R.id.et_tel, phone);
        click(step1, R.id.tv_send_yzm);
        waitUntil("the code", () -> Server.lastCode(phone) != null);
        type(step1, R.id.et_yzm, Server.lastCode(phone));
        click(step1, R.id.btnNext);
        ForgetPasswordActivity2 step2 = follow(nextStarted(step1));
        type(step2, R.id.et_new_password, "neu789");
        type(step2, R.id.et_repeat_password, "neu789");
        click(step2, R.id.btnCommit);
        // Committing the new password returns to LoginActivity, where the old password and then
        // the new one are tried.
        LoginActivity again = follow(nextStarted(step2));

        type(again, R.id.edtName, phone);
        type(again, R.id.edtPwd, "123456");
        click(again, R.id.btnLogin);
        waitUntil("the refusal", () -> "密码错误".equals(lastToast()));
        assertEquals(MainActivity.class.getName(), signIn(phone, "neu789").getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsToldAndStaysOnTheFirstStep() throws Exception {
        String phone = newAccount(40, "x");
        ForgetPasswordActivity1 step1 = launch(ForgetPasswordActivity1.class, null);
        type(step1, R.id.et_tel, phone);
        click(step1, R.id.tv_send_yzm);
        waitUntil("the code", () -> Server.lastCode(phone) != null);
        // Any code but the issued one: if the server issued 000000 the test types 111111,
        // otherwise it types 000000.
        type(step1, R.id.et_yzm, Server.lastCode(phone).equals("000000") ? "111111" : "000000");
        click(step1, R.id.btnNext);
        waitUntil("the refusal", () -> "验证码错误".equals(lastToast()));
        assertNull(shadowOf(step1).getNextStartedActivity());
    }
}
