/*
 * Checks the search screen. For each of four types picked from the type popup, the label switches,
 * a keyword search lists the expected name, and tapping that row starts the matching detail screen
 * with the expected id. A second test checks that an empty keyword only raises a toast and leaves
 * the earlier result list in place.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.PeopleTest;
import com.dordator.android.happystudy.activitys.mail.ClazzMainActivity;
import com.dordator.android.happystudy.activitys.mail.MechanismActivity;
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 搜索: the type picked in the popup decides what is searched and which screen a row opens. */
public class SearchTest extends PeopleTest {

    @Test
    public void eachTypeFindsItsKindAndOpensItsScreen() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        click(main, R.id.rl_title_search);
        SearchActivity search = follow(nextStarted(main));

        // The six arrays line up by index. At index 2, for example, menu_teacher is picked, the
        // label reads 老师, the keyword 王 finds 王老师, and the row opens TeacherDetailActivity with id
        // 10.
        int[] items = {R.id.menu_org, R.id.menu_class, R.id.menu_teacher, R.id.menu_children};
        String[] labels = {"机构", "班级", "老师", "孩子"};
        String[] keys = {"阳光", "英语", "王", "陈"};
        String[] names = {"阳光艺术培训中心", "英语启蒙班", "王老师", "陈小红"};
        Class<?>[] screens = {MechanismActivity.class, ClazzMainActivity.class, TeacherDetailActivity.class, StudentDetailActivity.class};
        int[] ids = {2, 41, 10, 31};
        for (int t = 0; t < 4; t++) {
            click(search, R.id.txtSearchType);
            // The popup is reopened for each type, and its item is clicked in the latest popup
            // window.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[t]).performClick();
            assertEquals(labels[t], ((TextView) search.findViewById(R.id.txtSearchType)).getText().toString());
            type(search, R.id.edtKey, keys[t]);
            click(search, R.id.btnOk);
            // The row lookup also waits for the results of this search to appear.
            View row = row(search, search.findViewById(R.id.reyListView), names[t]);
            assertTrue(row.performClick());
            Intent next = nextStarted(search);
            assertEquals(screens[t].getName(), next.getComponent().getClassName());
            assertEquals(ids[t], next.getIntExtra("id", 0));
        }
    }

    @Test
    public void anEmptyKeywordIsToldAndSearchesNothing() {
        signIn("13900000020", "123456");
        SearchActivity search = launch(SearchActivity.class, null);
        type(search, R.id.edtKey, "阳光");
        click(search, R.id.btnOk);
        // The row lookup acts as a wait for the first search's result before the empty search
        // runs.
        row(search, search.findViewById(R.id.reyListView), "阳光艺术培训中心");
        type(search, R.id.edtKey, "");
        click(search, R.id.btnOk);
        assertEquals("请输入关键词！", lastToast());
        // The single row from the earlier search is still there, so the empty search neither
        // cleared nor reloaded the list.
        assertEquals(1, rows(search, search.findViewById(R.id.reyListView)).size());
    }
}
