/*
 * Checks 我的分享 for teacher account 11. Two posts are added, then the list must match the server's
 * wall filtered on add_user_id 11. Every row must show the teacher's name and a visible delete
 * button. Confirming a delete must shrink both the list and the server's count by one.
 */
package com.dordator.android.happystudy.activitys.me;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.study.PostsTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** 我的分享: one's own posts only, and deleting one. */
public class MyShareTest extends PostsTest {

    @Test
    public void teacherSeesOnlyOwnPostsAndDeletesOne() throws Exception {
        newPost(11, "李老师分享：自然拼读卡片");
        newPost(11, "李老师分享：课堂小游戏");
        signIn("13800000011", "123456");
        MyShareActivity share = launch(MyShareActivity.class, extras("activityTitle", "我的分享"));
        RecyclerView rv = list(share, R.id.listView);
        waitUntil("the shares", () -> size(rv) > 0);

        int mine = wall("{\"add_user_id\":11}").size();
        assertEquals(mine, size(rv));
        for (int i = 0; i < size(rv); i++) {
            assertEquals("李老师", text(row(rv, i), R.id.name));
            assertEquals(View.VISIBLE, row(rv, i).findViewById(R.id.delete).getVisibility());
        }
        // Row 0 holds the post added last, so the list is expected newest first.
        assertEquals("李老师分享：课堂小游戏", text(row(rv, 0), R.id.content));

        row(rv, 0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the row gone", () -> size(rv) == mine - 1);
        assertNull(rowWith(rv, "李老师分享：课堂小游戏"));
        assertEquals(mine - 1, wall("{\"add_user_id\":11}").size());
    }
}
