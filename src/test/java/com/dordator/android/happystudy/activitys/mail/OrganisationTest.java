/*
 * Walks an organisation's home and card from three entry points: the followed list, a class, and
 * search. followed signs in parent 20 and returns the list of followed organisations. The first
 * test visits the home's six pages in turn, each looked up through page by its fragment name, and
 * opens the links they offer. The other tests open the card from a long press, jump from a class
 * to its organisation, and follow an organisation from search and then unfollow it again.
 */
package com.dordator.android.happystudy.activitys.mail;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.SearchActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.organization.OrganizationDetailActivity;
import com.dordator.android.happystudy.activitys.study.ListJobTest;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.fragments.MechanismFragment1;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An organisation's home (six pages) and its card, reached from the followed organisations, from a class and from search. */
public class OrganisationTest extends ListJobTest {

    /**
     * Page index i uses the name MechanismFragment(i+1), so page(a, 2) asks for
     * MechanismFragment3.
     */
    private static View page(MechanismActivity a, int i) {
        return page(a, i, "MechanismFragment" + (i + 1));
    }

    /** The followed organisations of parent 20: 阳光艺术培训中心. */
    private MailMechanismListActivity followed() {
        signIn("13900000020", "123456");
        MailMechanismListActivity list = launch(MailMechanismListActivity.class, extras("activityTitle", "机构"));
        // Each row is compared as its texts joined with "|", here the name and then the slogan.
        assertEquals("阳光艺术培训中心|用艺术点亮童年", waitRows(list, list(list, R.id.listView), 1).get(0));
        return list;
    }

    @Test
    public void followedOrganisationShowsItsSixPages() throws Exception {
        MailMechanismListActivity followed = followed();
        list(followed, R.id.listView).getChildAt(0).performClick();
        Intent next = nextStarted(followed);
        // The list hands the organisation on by its id, 2, in the "id" extra.
        assertEquals(2, next.getIntExtra("id", 0));
        MechanismActivity a = follow(next);

        View teachers = page(a, 0);
        // Page 0 holds the teachers in a grid; exactly one row, for 王老师, is expected.
        List<String> rows = waitRows(a, list(teachers, R.id.gridView), 1);
        assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).startsWith("王老师|"));
        list(teachers, R.id.gridView).getChildAt(0).performClick();
        Intent teacher = nextStarted(a);
        assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
        // The teacher's id, 10, travels in the same "id" extra.
        assertEquals(10, teacher.getIntExtra("id", 0));

        // a teacher row holder that showed 王老师's badges shows none for a teacher without any
        RecyclerView grid = list(teachers, R.id.gridView);
        // The private list field of MechanismFragment1 is read by reflection, so a row can be
        // added to the adapter's data without going through the server.
        Field field = MechanismFragment1.class.getDeclaredField("list");
        field.setAccessible(true);
        JSONArray shown = (JSONArray) field.get(a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MechanismFragment1).findFirst().get());
        // A clone of row 0 with its four *_state fields set to 0 gives a teacher who has none of
        // the badges.
        JSONObject plain = (JSONObject) shown.getJSONObject(0).clone();
        for (String k : new String[]{"xlrz_state", "jsrz_state", "zyzr_state", "smrz_state"}) plain.put(k, 0);
        shown.add(plain);
        // Holder 0 was bound to 王老师 and shows iv1; rebinding it to position 1 checks that binding
        // hides badges and does not leave stale ones visible.
        RecyclerView.ViewHolder reused = holder(grid, 0);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.iv1).getVisibility());
        grid.getAdapter().bindViewHolder(reused, 1);
        for (int id : new int[]{R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4})
            assertEquals(View.GONE, reused.itemView.findViewById(id).getVisibility());
        // Removing the added entry puts the fragment's data back the way it was.
        shown.remove(plain);

        View classes = page(a, 1);
        rows = waitRows(a, list(classes, R.id.listView), 2);
        // Page 1 lists the organisation's classes in this order, and each row names its
        // organisation.
        assertTrue(rows.toString(), rows.get(0).startsWith("少儿美术A班招生|") && rows.get(1).startsWith("书法兴趣班简介|"));
        assertTrue(rows.get(0), rows.get(0).contains("|阳光艺术培训中心|"));

        View activities = page(a, 2);
        rows = waitRows(a, list(activities, R.id.listView), 1);
        assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).startsWith("春季作品展|"));
        list(activities, R.id.listView).getChildAt(0).performClick();
        // An activity row opens a web page whose to_url is ORG_INFO_DETAIL plus the activity's id.
        assertTrue(nextStarted(a).getStringExtra("to_url").startsWith(UrlConfig.ORG_INFO_DETAIL + "?id="));

        WebView album = page(a, 3).findViewById(R.id.webView);
        // Page 3 is a WebView loaded with the photo page of organisation 2; Robolectric's shadow
        // records the last loaded URL.
        assertEquals(UrlConfig.ORG_PHOTO_HTML + "?id=2", shadowOf(album).getLastLoadedUrl());

        View reviews = page(a, 4);
        rows = waitRows(a, list(reviews, R.id.listView), 2);
        assertTrue(rows.toString(), rows.get(0).startsWith("刘妈妈|") && rows.get(1).startsWith("陈爸爸|"));
        // Page 4 also shows the score, formatted as a number followed by 分.
        assertEquals("4.3分", ((TextView) reviews.findViewById(R.id.txtScore)).getText().toString());

        View posts = page(a, 5);
        rows = waitRows(a, list(posts, R.id.listView), 1);
        assertTrue(rows.toString(), rows.size() == 1 && rows.get(0).contains("阳光艺术春季作品展圆满结束。"));
    }

    @Test
    public void detailsOfAFollowedOrganisationOpenItsCard() throws Exception {
        MailMechanismListActivity followed = followed();
        // A long press opens a list dialog; item 1 is 查看详情, while item 0 is the unfollow choice
        // used at the end of the search test.
        assertTrue(list(followed, R.id.listView).getChildAt(0).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("查看详情", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        Intent next = nextStarted(followed);
        assertEquals(OrganizationDetailActivity.class.getName(), next.getComponent().getClassName());
        OrganizationDetailActivity card = follow(next);
        // The phone number arriving marks the card as loaded, because the card fills in from a
        // server reply.
        waitUntil("the card", () -> texts(card.findViewById(R.id.txtTel)).contains("010-80000002"));
        List<String> shown = texts(card.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("阳光艺术培训中心", "用艺术点亮童年", "评价 2", "老师 1", "班级 2", "2010-09-01", "4.3分")));
        assertEquals(View.GONE, card.findViewById(R.id.linAttation).getVisibility()); // already followed

        click(card, R.id.txtTel);
        // The dial intent is read straight from the shadow, and it must carry ACTION_CALL with a
        // tel: URI of the card's number.
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-80000002", call.getDataString());
        click(card, R.id.orgDesc);
        Intent profile = nextStarted(card);
        assertEquals(CommHtmlActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the description opens the organisation's profile as a web page for id 2.
        assertEquals(UrlConfig.ORG_DETAIL + "?id=2", profile.getStringExtra("to_url"));
    }

    @Test
    public void aClassOpensItsOwnOrganisation() {
        signIn("13900000021", "123456");
        // The class screen is launched directly with classId 41 as an extra.
        ClazzDetailActivity a = launch(ClazzDetailActivity.class, extras("activityTitle", "英语启蒙班", "classId", 41));
        waitUntil("the class", () -> texts(a.findViewById(R.id.txtGroup)).contains("启航英语学校"));
        click(a, R.id.orgName);
        Intent next = nextStarted(a);
        assertEquals(MechanismActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("id", 0)); // class 41 belongs to organisation 3
    }

    @Test
    public void anOrganisationFoundBySearchIsFollowedFromItsCard() throws Exception {
        // signIn returns the intent of the main screen, and follow starts it.
        MainActivity main = follow(signIn("13900000022", "123456"));
        click(main, R.id.rl_title_search);
        SearchActivity search = follow(nextStarted(main));
        type(search, R.id.edtKey, "启航");
        click(search, R.id.btnOk);
        RecyclerView found = list(search, R.id.reyListView);
        // Searching 启航 must put 启航英语学校 first among the results.
        assertTrue(waitRows(search, found, 1).get(0).startsWith("启航英语学校"));
        found.getChildAt(0).performClick();
        MechanismActivity home = follow(nextStarted(search));
        MenuItem details = home.toolbar.getMenu().findItem(R.id.tb_ok);
        assertEquals("详情", details.getTitle().toString());
        // The menu item is passed to onOptionsItemSelected directly instead of being tapped.
        home.onOptionsItemSelected(details);
        Intent toCard = nextStarted(home);
        assertEquals(3, toCard.getIntExtra("id", 0));
        OrganizationDetailActivity card = follow(toCard);
        waitUntil("the card", () -> texts(card.findViewById(R.id.orgName)).contains("启航英语学校"));
        // This account does not follow organisation 3 yet, so the follow button shows; after the
        // success toast it must hide.
        assertEquals(View.VISIBLE, card.findViewById(R.id.linAttation).getVisibility());
        click(card, R.id.linAttation);
        waitUntil("the follow", () -> "关注成功!".equals(lastToast()));
        assertEquals(View.GONE, card.findViewById(R.id.linAttation).getVisibility());

        // 通讯录 → 机构 now lists it, and 取消关注 there undoes it
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        View[] group = new View[1];
        // The 机构 entry exists only after the tab has been laid out, so each poll lays out main
        // again; the lambda stores the view in a one-slot array because it cannot assign a local.
        waitUntil("the 机构 group", () -> {
            layout(main);
            return (group[0] = main.findViewById(R.id.mechanism)) != null;
        });
        group[0].performClick();
        MailMechanismListActivity followed = follow(nextStarted(main));
        List<String> rows = waitRows(followed, list(followed, R.id.listView), 1);
        // The row is found by its text because its position among the followed organisations is
        // not fixed.
        int i = rows.indexOf("启航英语学校|快乐学英语");
        assertTrue(rows.toString(), i >= 0);
        list(followed, R.id.listView).getChildAt(i).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The unfollow is done once the list holds one row fewer than before.
        waitUntil("the unfollow", () -> list(followed, R.id.listView).getAdapter().getItemCount() == rows.size() - 1);
    }
}
