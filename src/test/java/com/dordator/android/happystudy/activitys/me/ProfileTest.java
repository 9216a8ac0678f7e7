/*
 * Exercises the personal detail screen opened from the 我的 tab, editing each field by its own path.
 * Text fields go through PersionEditInfoActivity and giveBack, sex through a radio dialog and
 * dates through MyDatePickerDialog. The area goes through two levels of CommSelectActivity and the
 * address through the map screen. After editing, the tests reopen the detail screen and rebuild
 * MainActivity to see that the saved values show again. Other tests cover avatar upload from
 * camera and gallery, the QR card, the teacher-only teaching-start row and the refusal of an empty
 * name.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.activitys.comm.CommSelectActivity;
import com.dordator.android.happystudy.activitys.comm.MapLocationSelectAcitivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.weight.MyDatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的 → 详细资料: one's own profile, seen and edited field by field. */
public class ProfileTest extends FamilyTest {

    /** Waits until the screen's requests are answered (its loading dialog is closed). */
    static void answered() {
        // Counts the screen as answered when the latest dialog is not a ProgressDialog or is no
        // longer showing. If no dialog was ever shown, null is not a ProgressDialog, so the wait
        // passes at once.
        waitUntil("the answer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    static PersionDetailActivity openFromMe(MainActivity main, String phone) throws Exception {
        click(main, R.id.imgHead);
        PersionDetailActivity detail = follow(nextStarted(main));
        // Waits until the phone field matches, because the profile fills in after the screen
        // opens.
        waitUntil("the profile", () -> phone.equals(text(detail, R.id.txtTel)));
        return detail;
    }

    /**
     * Opens a row's edit screen, types the value and saves through the menu item. The started
     * intent and the finished edit screen then go to giveBack, so the detail screen receives the
     * edit's result.
     */
    static void editField(PersionDetailActivity detail, int row, String value) throws Exception {
        click(detail, row);
        Intent started = nextStarted(detail);
        PersionEditInfoActivity edit = follow(started);
        type(edit, R.id.et_value, value);
        click(edit, R.id.addmenuoption);
        waitUntil("the field saved", edit::isFinishing);
        giveBack(detail, started, edit);
    }

    static void pickDate(PersionDetailActivity detail, int row, int y, int m, int d) {
        click(detail, row);
        MyDatePickerDialog picker = (MyDatePickerDialog) ShadowDialog.getLatestDialog();
        // m is 1-based and the picker's month is 0-based. So pickDate(detail, row, 1990, 2, 3)
        // sets 3 February 1990, which the screen later shows as 1990-02-03.
        picker.updateDate(y, m - 1, d);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answered();
    }

    @Test
    public void parentEditsEveryFieldAndSeesThemAgain() throws Exception {
        String phone = newAccount(40, "周妈妈");
        MainActivity main = meTab(phone);
        PersionDetailActivity detail = openFromMe(main, phone);
        // A parent account has no teaching-start row; teacherSetsTeachingStartDate checks the
        // opposite for a teacher.
        assertFalse(detail.findViewById(R.id.relTeachTime).isShown());

        editField(detail, R.id.relName, "周晓梅");
        editField(detail, R.id.relEmail, "zhou@example.com");

        click(detail, R.id.relSex);
        // The dialog's radio button with view id 2 is checked, and confirming must make the sex
        // field read 女.
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sex.findViewById(2)).setChecked(true);
        sex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the sex saved", () -> "女".equals(text(detail, R.id.txtSex)));

        pickDate(detail, R.id.relBirthday, 1990, 2, 3);

        click(detail, R.id.relArea);
        Intent toArea = nextStarted(detail);
        CommSelectActivity area = follow(toArea);
        android.support.v7.widget.RecyclerView provinces = list(area, R.id.recyCommeSelect);
        // The area picker lists three provinces and index 2 must be 广东. Picking it reloads the
        // same list with that province's two cities.
        waitUntil("the provinces", () -> count(provinces) == 3);
        assertEquals("广东", ((TextView) item(provinces, 2).findViewById(R.id.txtName)).getText().toString());
        item(provinces, 2).performClick();
        waitUntil("the cities", () -> count(provinces) == 2);
        // Choosing a city finishes the picker at once; the detail screen later shows province and
        // city together, as 广东深圳市.
        item(provinces, 1).performClick();
        assertTrue(area.isFinishing());
        giveBack(detail, toArea, area);
        answered();

        click(detail, R.id.relAddress);
        Intent toMap = nextStarted(detail);
        MapLocationSelectAcitivity map = follow(toMap);
        // The map screen prefixes its address with 当前位置：. The test waits until text follows the
        // prefix and keeps the rest as the place the profile must show.
        waitUntil("the place found", () -> text(map, R.id.locationAddress).length() > "当前位置：".length());
        String place = text(map, R.id.locationAddress).substring("当前位置：".length());
        click(map, R.id.addmenuoption);
        giveBack(detail, toMap, map);
        answered();

        PersionDetailActivity again = openFromMe(main, phone);
        assertEquals("周晓梅", text(again, R.id.txtName));
        assertEquals("zhou@example.com", text(again, R.id.txtEmail));
        assertEquals("女", text(again, R.id.txtSex));
        assertEquals("1990-02-03", text(again, R.id.txtBirthday));
        assertEquals("广东深圳市", text(again, R.id.txtArea));
        assertEquals(place, text(again, R.id.txtAddress));
        // A newly built MainActivity's 我的 tab must show the new name, so the change is not held
        // only by the detail screen.
        assertEquals("周晓梅", text(meTab(Robolectric.buildActivity(MainActivity.class).setup().get()), R.id.txtName));
    }

    @Test
    public void avatarFromCameraThenGalleryIsUploadedSavedAndServed() throws Exception {
        String phone = newAccount(40, "钱妈妈");
        MainActivity main = meTab(phone);
        PersionDetailActivity detail = openFromMe(main, phone);
        SpfHelper spf = SpfHelper.getInstance(detail);
        // Runs once through the camera and once through the gallery, each with a different colour
        // value, so the two uploads differ.
        for (boolean camera : new boolean[]{true, false}) {
            String before = spf.getLogoPath();
            byte[] cropped = cropPhoto(detail, R.id.imgHead, camera, camera ? 0xff0000 : 0x00ff00);
            // A new logo path in SpfHelper marks the upload as done; comparing with the path saved
            // before each round makes this work on the second round too.
            waitUntil("the head saved", () -> !spf.getLogoPath().equals(before));
            String url = UrlConfig.BASE_IMAGE_PATH + spf.getLogoPath();
            // The image view's tag holds the URL it shows, and the bytes served at that URL must
            // equal the cropped picture.
            assertEquals(url, detail.findViewById(R.id.imgHead).getTag());
            assertArrayEquals(cropped, fetch(url));
        }
        PersionDetailActivity again = openFromMe(main, phone);
        assertEquals(UrlConfig.BASE_IMAGE_PATH + spf.getLogoPath(), again.findViewById(R.id.imgHead).getTag());
        assertEquals(again.findViewById(R.id.imgHead).getTag(),
                meTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.imgHead).getTag());
    }

    @Test
    public void myQrCodeSaysMyTypeAndId() throws Exception {
        MainActivity main = meTab(newAccount(30, "郑老师"));
        click(main, R.id.rq);
        PersionQRcodeActivity card = follow(nextStarted(main));
        assertEquals("郑老师", text(card, R.id.txtName));
        assertEquals(UrlConfig.BASE_IMAGE_PATH + SpfHelper.getInstance(main).getLogoPath(), card.findViewById(R.id.imgHeader).getTag());
        // The card encodes JSON whose user_type is the type passed to newAccount (30 here) and
        // whose user_id is the signed-in user's id.
        JSONObject code = qr(card.findViewById(R.id.imgQRcode));
        assertEquals("30", code.getString("user_type"));
        assertEquals("" + SpfHelper.getInstance(main).getMyUserId(), code.getString("user_id"));
    }

    @Test
    public void teacherQrCodeFromTheTeacherScreenSaysTeacher() throws Exception {
        // A parent opens teacher 11's screen; the card reached from there encodes that teacher's
        // type and id, not the viewer's.
        signIn("13900000022", "123456");
        TeacherDetailActivity teacher = launch(TeacherDetailActivity.class, extras("id", 11));
        waitUntil("the teacher", () -> texts(teacher.getWindow().getDecorView()).toString().contains("李老师"));
        click(teacher, R.id.qrcode);
        PersionQRcodeActivity card = follow(nextStarted(teacher));
        JSONObject code = qr(card.findViewById(R.id.imgQRcode));
        assertEquals("30", code.getString("user_type"));
        assertEquals("11", code.getString("user_id"));
    }

    @Test
    public void teacherSetsTeachingStartDate() throws Exception {
        String phone = newAccount(30, "孙老师");
        MainActivity main = meTab(phone);
        PersionDetailActivity detail = openFromMe(main, phone);
        // For a teacher account the teaching-start row is shown.
        assertTrue(detail.findViewById(R.id.relTeachTime).isShown());
        editField(detail, R.id.relName, "孙明");
        pickDate(detail, R.id.relTeachTime, 2011, 9, 1);

        PersionDetailActivity again = openFromMe(main, phone);
        assertEquals("2011-09-01", text(again, R.id.txtTeachTime));
        assertEquals("孙明", text(meTab(Robolectric.buildActivity(MainActivity.class).setup().get()), R.id.txtName));
    }

    @Test
    public void emptyNameIsRefusedAndNothingIsSent() throws Exception {
        String phone = newAccount(40, "吴爸爸");
        MainActivity main = meTab(phone);
        PersionDetailActivity detail = openFromMe(main, phone);
        click(detail, R.id.relName);
        PersionEditInfoActivity edit = follow(nextStarted(detail));
        // An empty value is refused with a toast and the edit screen stays open. Reopening the
        // profile still shows the name the account was created with.
        type(edit, R.id.et_value, "");
        click(edit, R.id.addmenuoption);
        assertEquals("请输入内容", lastToast());
        assertFalse(edit.isFinishing());
        assertEquals("吴爸爸", text(openFromMe(main, phone), R.id.txtName));
    }
}
