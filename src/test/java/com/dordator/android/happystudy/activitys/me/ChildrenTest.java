/*
 * Covers the screens for managing a parent's children, and also checks that the map picker keeps
 * the child's place. From 宝贝管理 it opens a child's page, its HTML homepage and its QR card. It adds
 * a child with every field, through photo cropping, the sex and date dialogs and the map picker,
 * then edits that child and checks each value round-trips. It also refuses a child without a name,
 * invites and removes a relative in the family group, and checks that growth-archive rows with and
 * without pictures bind correctly. The FamilyTest helpers do the plumbing: row finds a row by its
 * text after laying the list out, and giveBack hands a finished screen's result to the screen that
 * started it.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.MapLocationSelectAcitivity;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.study.BabyDetailActivity;
import com.dordator.android.happystudy.activitys.study.BabyDoc;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.MyDatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 宝贝管理, a child's page, adding and editing a child, its family group, and the growth archive. */
public class ChildrenTest extends FamilyTest {

    /**
     * The child's page shows the name followed by a bracketed ID, for example 陈小明（ID：500030）, so
     * waiting for the name plus "（" waits until the page has loaded.
     */
    static BabyDetailActivity openChild(BabyManageActivity manage, String name) throws Exception {
        waitUntil("the child " + name, () -> row(list(manage, R.id.listView), name) != null);
        row(list(manage, R.id.listView), name).performClick();
        BabyDetailActivity detail = follow(nextStarted(manage));
        waitUntil("the child's page", () -> text(detail, R.id.name).startsWith(name + "（"));
        return detail;
    }

    @Test
    public void parentSeesChildrenAndOpensOnesPageHomepageAndQrCode() throws Exception {
        // meTab signs in, starts the main screen and switches it to tab 3, 我的.
        MainActivity main = meTab("13900000020");
        click(main, R.id.babymanager);
        BabyManageActivity manage = follow(nextStarted(main));
        BabyDetailActivity detail = openChild(manage, "陈小明");
        assertEquals("陈小明（ID：500030）", text(detail, R.id.name));
        waitUntil("the family group", () -> row(list(detail, R.id.qrRecyclerview), "爸爸") != null);

        // tb_ok on a child's page opens the child's HTML homepage, here with id 30.
        shadowOf(detail).clickMenuItem(R.id.tb_ok);
        Intent home = nextStarted(detail);
        assertEquals(CommHtmlActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(UrlConfig.HTML_CHILDREN_INDEX + "?id=30", home.getStringExtra("to_url"));

        click(detail, R.id.qrcode);
        PersionQRcodeActivity card = follow(nextStarted(detail));
        // qr reads the bitmap's pixels, decodes them with ZXing and parses the text as JSON; a
        // child's code carries user_type 50 and the child's id.
        JSONObject code = qr(card.findViewById(R.id.imgQRcode));
        assertEquals("50", code.getString("user_type"));
        assertEquals("30", code.getString("user_id"));
    }

    @Test
    public void parentAddsAChildWithEveryFieldThenEditsIt() throws Exception {
        // A new account is used, so it has no children before this test adds one.
        MainActivity main = meTab(newAccount(40, "冯妈妈"));
        click(main, R.id.babymanager);
        BabyManageActivity manage = follow(nextStarted(main));
        shadowOf(manage).clickMenuItem(R.id.tb_ss);
        Intent toAdd = nextStarted(manage);
        // Shown dialogs are counted before the form opens; an equal count afterwards shows that an
        // empty add form opens no loading dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ChildAddActivity add = follow(toAdd);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // an empty form: no child is loaded

        // cropPhoto taps txtSave, picks a gallery image, answers the crop request with an image of
        // colour 0x0000ff at the crop output path, and returns it as RESULT_OK.
        cropPhoto(add, R.id.txtSave, false, 0x0000ff);
        waitUntil("the photo uploaded", () -> "上传成功!".equals(lastToast()));
        // After upload, the photo's path is kept in the image view's tag; the child's page and the
        // edit form are later checked against it.
        String photo = (String) add.findViewById(R.id.imgHead).getTag();
        type(add, R.id.etName, "冯小雨");
        click(add, R.id.txtSex);
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sex.findViewById(2)).setChecked(true);
        sex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(add, R.id.txtBirthdayChange);
        MyDatePickerDialog birthday = (MyDatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2019, 4, 6) is 6 May and the form later shows
        // 2019-05-06.
        birthday.updateDate(2019, 4, 6);
        birthday.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(add, R.id.etAddress);
        Intent toMap = nextStarted(add);
        MapLocationSelectAcitivity map = follow(toMap);
        // A place has been found once the label holds more than its bare prefix 当前位置：.
        waitUntil("the place found", () -> text(map, R.id.locationAddress).length() > "当前位置：".length());
        click(map, R.id.addmenuoption);
        // giveBack passes the map's result code and intent to the form, as if the map had
        // returned; without it the address field would stay empty.
        giveBack(add, toMap, map);
        String place = text(add, R.id.etAddress);
        assertTrue(place.length() > 0);
        type(add, R.id.etSigin, "爱唱歌");
        type(add, R.id.edtGX1, "妈妈");
        type(add, R.id.edtGX2, "监护人");
        click(add, R.id.addmenuoption);
        waitUntil("the child saved", add::isFinishing);
        // The finished form's result goes back to the list, and the list must not report 宝贝不存在
        // while refreshing.
        giveBack(manage, toAdd, add);
        assertFalse(ShadowToast.showedToast("宝贝不存在"));

        BabyDetailActivity detail = openChild(manage, "冯小雨");
        // The page shows the sex padded with spaces, exactly "   女    ".
        assertEquals("   女    ", text(detail, R.id.sex));
        assertEquals("爱唱歌", text(detail, R.id.signature));
        assertEquals(photo, detail.findViewById(R.id.head).getTag());
        waitUntil("the family group", () -> row(list(detail, R.id.qrRecyclerview), "妈妈") != null);

        // Tapping the head on the child's page opens the same form in edit mode for this child.
        click(detail, R.id.head);
        Intent toEdit = nextStarted(detail);
        ChildAddActivity edit = follow(toEdit);
        waitUntil("the child loaded", () -> text(edit, R.id.etName).equals("冯小雨"));
        // Every field saved earlier must come back in the edit form, with the birthday formatted
        // as yyyy-MM-dd.
        assertEquals(Arrays.asList("女", "2019-05-06", place, "爱唱歌", "妈妈", "监护人"), Arrays.asList(text(edit, R.id.txtSex),
                text(edit, R.id.txtBirthday), text(edit, R.id.etAddress), text(edit, R.id.etSigin), text(edit, R.id.edtGX1), text(edit, R.id.edtGX2)));
        type(edit, R.id.etName, "冯小雨点");
        type(edit, R.id.edtGX1, "妈咪");
        click(edit, R.id.addmenuoption);
        waitUntil("the child saved", edit::isFinishing);
        giveBack(detail, toEdit, edit);
        // The page picks up the new name after its edit screen returns.
        waitUntil("the new name", () -> text(detail, R.id.name).startsWith("冯小雨点（"));
        click(detail, R.id.head);
        ChildAddActivity again = follow(nextStarted(detail));
        waitUntil("the child loaded", () -> text(again, R.id.etName).equals("冯小雨点"));
        assertEquals("妈咪", text(again, R.id.edtGX1));
        // The second edit changes no photo, so the first upload's path must still be on the form.
        assertEquals(photo, again.findViewById(R.id.imgHead).getTag());
    }

    @Test
    public void childWithoutANameIsRefused() throws Exception {
        signIn("13900000022", "123456");
        // An empty bundle gives no id, so the form opens blank, as for adding a child.
        ChildAddActivity add = launch(ChildAddActivity.class, new Bundle());
        type(add, R.id.edtGX1, "爸爸");
        type(add, R.id.edtGX2, "监护人");
        click(add, R.id.addmenuoption);
        // The missing name is caught on the device: a toast shows and the form stays open.
        assertEquals("请输入姓名", lastToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void creatorInvitesARelativeAndRemovesThem() throws Exception {
        signIn(newAccount(40, "褚爸爸"), "123456");
        // The signed-in user's id is read from the app's preferences and used as the new child's
        // creator.
        int me = SpfHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getMyUserId();
        // The child is created on the server directly, skipping the add form, with this account as
        // its 爸爸.
        JSONObject child = server("user_baby_add", "create_user_id", "" + me, "real_name", "褚小树",
                "relation_children", "爸爸", "relation_parent", "监护人").getJSONObject("data");
        BabyDetailActivity detail = launch(BabyDetailActivity.class, extras("id", child.getIntValue("id")));
        RecyclerView group = list(detail, R.id.qrRecyclerview);
        // The test also waits for the invite button, which shows for this child's creator.
        waitUntil("the family group", () -> row(group, "爸爸") != null && detail.findViewById(R.id.addralation).isShown());

        row(group, "爸爸").performLongClick();
        // Long-pressing the creator's own row offers a single choice; a relative's row offers a
        // second, which is item 1 that removes them.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());

        click(detail, R.id.addralation);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        form.findViewById(R.id.investRelation).performClick();
        // An empty phone number is refused with a toast before anything is sent.
        assertEquals("请输入亲友手机号!", lastToast());
        ((TextView) form.findViewById(R.id.mobile)).setText(newAccount(40, "褚奶奶"));
        ((TextView) form.findViewById(R.id.real_name)).setText("褚奶奶");
        ((TextView) form.findViewById(R.id.relation_children)).setText("奶奶");
        ((TextView) form.findViewById(R.id.relation_parent)).setText("监护人");
        form.findViewById(R.id.investRelation).performClick();
        waitUntil("the relative added", () -> row(group, "奶奶") != null);
        // The invite form closes after the relative is added.
        assertFalse(form.isShowing());

        row(group, "奶奶").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil("the relative removed", () -> row(group, "奶奶") == null);
        // Removing the relative leaves the creator's row in place.
        assertTrue(row(group, "爸爸") != null);
    }

    @Test
    public void growthArchiveShowsRecordsAndOpensTheirPictures() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // a record of 陈小明 without pictures, as a class report's 课堂表现 files it
        String report = api("ADD_REPORT", "course_id", "40", "report_date", "2031-4-1", "add_user_id", "10");
        String perform = JSON.parseArray(api("CLAZZ_STU", "report_id", report)).stream().map(o -> (JSONObject) o)
                .filter(p -> p.getIntValue("children_id") == 30).findFirst().get().getString("id");
        api("COURSE_PERFORM_ADD", "id", perform, "content", "认真听讲，没有拍照。");
        click(main, R.id.babyDoc);
        BabyDoc doc = follow(nextStarted(main));
        RecyclerView records = list(doc, R.id.listView);
        waitUntil("the records", () -> row(records, "第一次完成水彩画。") != null);
        // each of the server's records once, also after the location fix reloads the list
        int kept = JSON.parseArray(api("APP_GROWTH_DOC", "client_user_id", "20", "first", "0", "count", "10")).size();
        // settle lets the reload triggered by the location fix land; the counts must still match,
        // so no record is shown twice.
        settle();
        assertEquals(kept, records.getAdapter().getItemCount());
        assertTrue(texts(row(records, "第一次完成水彩画。")).contains("陈小明"));
        RecyclerView pictures = list(row(records, "第一次完成水彩画。"), R.id.rec);
        item(pictures, 0).performClick();
        Intent browse = nextStarted(doc);
        // Tapping picture 0 opens the browser with the record's whole image list as an ArrayList.
        assertEquals(new ArrayList<>(Arrays.asList("seed/g1.png")), browse.getSerializableExtra("images"));
        follow(browse);

        // a row that showed pictures shows none when reused for the record without any
        RecyclerView.ViewHolder reused = holder(records, records.getChildAdapterPosition(row(records, "第一次完成水彩画。")));
        // A holder that showed pictures is bound to the record without any, so binding must hide
        // the picture list rather than leave the old one visible.
        records.getAdapter().bindViewHolder(reused, records.getChildAdapterPosition(row(records, "认真听讲，没有拍照。")));
        assertEquals(android.view.View.GONE, reused.itemView.findViewById(R.id.rec).getVisibility());
        api("DELETE_REPORT", "id", report);
    }

    @Test
    public void mapPickerKeepsTheChildsPlaceAndHandsBackNothingBeforeAPointIsFound() throws Exception {
        // the device is elsewhere: the child's own place stays the chosen one
        signIn("13900000020", "123456");
        // Child 30 is opened for editing directly; its stored place is 北京市海淀区.
        ChildAddActivity edit = launch(ChildAddActivity.class, extras("id", 30));
        waitUntil("the child loaded", () -> text(edit, R.id.etAddress).equals("北京市海淀区"));
        click(edit, R.id.etAddress);
        MapLocationSelectAcitivity map = follow(nextStarted(edit));
        settle();
        // The label shows the chosen point as latitude,longitude with six decimals.
        assertEquals("当前位置：39.960000,116.330000", text(map, R.id.locationAddress));
        click(map, R.id.addmenuoption);
        // The result's lng extra must match the shown point, compared within 1e-9.
        assertEquals(116.33, shadowOf(map).getResultIntent().getDoubleExtra("lng", 0), 1e-9);

        // opened with nothing, it hands nothing back before a point is found
        MapLocationSelectAcitivity empty = Robolectric.buildActivity(MapLocationSelectAcitivity.class).create().get();
        // The click is handled, but the picker does not finish because it has no point to hand
        // back.
        assertTrue(empty.toolbar.findViewById(R.id.addmenuoption).performClick());
        assertFalse(empty.isFinishing());
    }
}
