package com.dordator.android.happystudy.activitys.mail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import com.activeandroid.query.Select;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.PeopleTest;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.activitys.study.ContractsChildActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;
import com.dordator.android.happystudy.models.FriendModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** 通讯录: contacts, the four groups, following and unfollowing. */
public class AddressBookTest extends PeopleTest {

    /** Taps the row showing the text and returns the screen it asks for. */
    private static Intent open(Activity a, String text) {
        row(a, a.findViewById(R.id.listView), text).performClick();
        return nextStarted(a);
    }

    private static void assertOpens(Intent i, Class<?> cls, int id) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getIntExtra("id", 0));
    }

    @Test
    public void parentBrowsesContactsAndTheFourGroups() throws Exception {
        MainActivity main = follow(signIn("13900000020", "123456"));
        waitUntil("the contacts stored at sign-in", () -> !new Select().from(FriendModel.class).execute().isEmpty());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitUntil("the address book", () -> main.getSupportFragmentManager().findFragmentByTag("通讯录") != null);
        Fragment book = main.getSupportFragmentManager().findFragmentByTag("通讯录");

        row(main, book.getView().findViewById(R.id.listView), "刘妈妈").findViewById(R.id.linContentBox).performClick();
        assertOpens(nextStarted(main), ParentDetailActivity.class, 21);

        int[] groups = {R.id.mechanism, R.id.clazz, R.id.teacher, R.id.frmChild};
        Class<?>[] lists = {MailMechanismListActivity.class, MailClassListActivity.class, MailTeacherListActivity.class, ContractsChildActivity.class};
        String[] names = {"阳光艺术培训中心", "少儿美术A班", "王老师", "陈小明"};
        Class<?>[] details = {MechanismActivity.class, ClazzMainActivity.class, TeacherDetailActivity.class, StudentDetailActivity.class};
        int[] ids = {2, 40, 10, 30};
        for (int g = 0; g < 4; g++) {
            book.getView().findViewById(groups[g]).performClick();
            Intent i = nextStarted(main);
            assertEquals(lists[g].getName(), i.getComponent().getClassName());
            assertOpens(open(follow(i), names[g]), details[g], ids[g]);
        }
    }
}
