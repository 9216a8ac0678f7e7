/*
 * Exercises the teacher's reply screens for each submission form, and what the parent sees
 * afterwards, against the local test server. handIn posts a submission straight to the server and
 * stores the report id in a field that submissions and reply read, so it must run before them.
 * open signs the teacher in, taps the child's row and follows the started screen; reply checks
 * that empty text is refused, then checks the success toast and the server row. The @Before method
 * mounts storage and makes every media source last 1.5 s, so a 2 s idle plays it through. The
 * remaining tests cover failed loads, failed downloads and list rebinding.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher opens a submission in its own form from the list of submissions and replies; the parent sees the reply. */
public class TeacherReplyTest extends ReportJobs {

    /**
     * The report of the latest handIn, read by submissions, reply and the rebinding test.
     */
    private int report;

    @Before
    public void media() {
        // Voice and video downloads land in external storage, so it must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Parent 20 hands in child 31's homework of a new report in class 41, on the server; returns the submission id. */
    private int handIn(String date, int type, String content, byte[] file) throws Exception {
        report = publishedReport(41, 11, date);
        String hw = JSON.parseObject(api("GET_HOMEWORK", "report_id", "" + report)).getString("id");
        String[] kv = {"children_id", "31", "home_work_id", hw, "course_id", "41", "report_id", "" + report, "submit_type", "" + type,
                "content", content, "submit_user_id", "20", "submit_user_name", "陈爸爸"};
        // Pictures go as a multipart upload carrying the JPEG; every other type is a plain call
        // whose content is text or the path of a file uploaded earlier.
        if (type == 1) upload("PARENT_COMMIT_HOMEWORK", "a.jpg", file, kv);
        else api("PARENT_COMMIT_HOMEWORK", kv);
        // A fresh report holds only this submission, so row 0 is the one just made.
        return JSON.parseArray(api("HOME_WORK_LIST", "report_id", "" + report)).getJSONObject(0).getIntValue("id");
    }

    /** The player a screen holds in its mediaPlayer field, or null. */
    static MediaPlayer player(android.app.Activity screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the field must be declared
        // there; a missing field throws NoSuchFieldException.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("mediaPlayer");
        // setAccessible allows the field to be read even when it is not public.
        f.setAccessible(true);
        return (MediaPlayer) f.get(screen);
    }

    private HomeWorkReplyActivity submissions() {
        return launch(HomeWorkReplyActivity.class, extras("report_id", "" + report, "course_id", "41"));
    }

    /** Teacher 11 taps the child's row among the submissions: the reply screen of its form opens on it. */
    private <T extends BaseAppActivity> T open(Class<T> form, int submission) throws Exception {
        signIn("13800000011", "123456");
        HomeWorkReplyActivity list = submissions();
        // Only a teacher's row tap starts a reply screen; the parent's tap in the first test
        // starts nothing.
        rowWith(list.findViewById(R.id.listView), "陈小红").performClick();
        Intent next = nextStarted(list);
        assertEquals(form.getName(), next.getComponent().getClassName());
        // id carries the submission id, not the report id.
        assertEquals(submission, next.getIntExtra("id", 0));
        assertEquals(31, next.getIntExtra("children_id", 0));
        T screen = follow(next);
        // The child's name appearing marks the detail as loaded.
        waitUntil("the submission", () -> "陈小红".equals(((TextView) screen.findViewById(R.id.name)).getText().toString()));
        return screen;
    }

    private JSONObject reply(BaseAppActivity screen, String text) throws Exception {
        // An empty reply is refused with a toast first.
        click(screen, R.id.commit);
        assertEquals("请输入评价内容！", lastToast());
        type(screen, R.id.reply_content, text);
        click(screen, R.id.commit);
        waitUntil("the reply", () -> "批复成功！".equals(lastToast()));
        // After a reply the commit button is hidden, so the screen cannot send a second reply.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.commit).getVisibility());
        JSONObject s = JSON.parseArray(api("HOME_WORK_LIST", "report_id", "" + report)).getJSONObject(0);
        // The server reports replay_state as the string 1 and stores the text as sent.
        assertEquals("1", s.getString("replay_state"));
        assertEquals(text, s.getString("replay_content"));
        return s;
    }

    @Test
    public void textIsRepliedToAndTheParentSeesTheReply() throws Exception {
        int id = handIn("2031-5-1", 0, "Red apple, blue sky.", null);
        TeacherReplyWordActivity screen = open(TeacherReplyWordActivity.class, id);
        assertEquals("Red apple, blue sky.", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        // The replying name comes from the teacher whom open signed in.
        assertEquals("李老师", reply(screen, "很好，继续加油！").getString("replay_user_name"));

        // The parent's list then shows the reply state, the reply text and the teacher on the same
        // row.
        signIn("13900000020", "123456");
        HomeWorkReplyActivity list = submissions();
        View row = rowWith(list.findViewById(R.id.listView), "陈小红");
        assertEquals("已批复", ((TextView) row.findViewById(R.id.replay)).getText().toString());
        assertEquals("很好，继续加油！", ((TextView) row.findViewById(R.id.txtMark)).getText().toString());
        assertTrue(texts(row).contains("李老师"));
        // a parent's row opens no reply screen
        row.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void picturesShowOnTheirReplyScreen() throws Exception {
        int id = handIn("2031-5-2", 1, "我画了一个苹果", jpeg());
        TeacherReplyPicActivity screen = open(TeacherReplyPicActivity.class, id);
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // The reply screen's grid holds only the one uploaded picture.
        waitUntil("the picture", () -> grid.getRecyclerView().getAdapter().getItemCount() == 1);
        reply(screen, "画得很像");
    }

    @Test
    public void aVoiceRecordingIsDownloadedAndPlayed() throws Exception {
        byte[] voice = "AMR voice".getBytes("UTF-8");
        // The voice is uploaded first, and its filePath becomes the submission's content.
        String path = JSON.parseArray(upload("COMM_FILE_UPDATE", "v.amr", voice)).getJSONObject(0).getString("filePath");
        int id = handIn("2031-5-3", 3, path, null);
        TeacherReplySoundActivity screen = open(TeacherReplySoundActivity.class, id);
        click(screen, R.id.play);
        SeekBar bar = screen.findViewById(R.id.seekBar);
        // Once playback starts, the seek bar's maximum equals the 1500 ms duration.
        waitUntil("the playback", () -> bar.getMax() == 1500);
        // Play stays disabled while the recording plays.
        assertFalse(screen.findViewById(R.id.play).isEnabled());
        // The download is kept under external storage at the same relative path and holds the
        // uploaded bytes.
        assertArrayEquals(voice, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()));
        // Idling past 1.5 s completes playback and enables play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.findViewById(R.id.play).isEnabled());
        // played again from the kept file, play waits for the end as the first time
        click(screen, R.id.play);
        assertFalse(screen.findViewById(R.id.play).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.findViewById(R.id.play).isEnabled());
        reply(screen, "读得很清楚");
    }

    @Test
    public void aVideoIsDownloadedAndPlayed() throws Exception {
        byte[] video = "3gp video".getBytes("UTF-8");
        String path = JSON.parseArray(upload("COMM_FILE_UPDATE", "m.3gp", video)).getJSONObject(0).getString("filePath");
        int id = handIn("2031-5-4", 2, path, null);
        TeacherReplyMovieActivity screen = open(TeacherReplyMovieActivity.class, id);
        // Tapping the surface downloads and plays the video; the cover image hides while it plays.
        click(screen, R.id.surfaceView);
        waitUntil("the playback", () -> screen.findViewById(R.id.default_img).getVisibility() == View.INVISIBLE);
        assertArrayEquals(video, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After completion the cover image returns.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_img).getVisibility());
        reply(screen, "动作很标准");

        // opened again: a tap during playback and closing the screen each release the player playing
        ActivityController<TeacherReplyMovieActivity> again = Robolectric.buildActivity(TeacherReplyMovieActivity.class, screen.getIntent()).setup();
        click(again.get(), R.id.surfaceView);
        waitUntil("the playback", () -> again.get().findViewById(R.id.default_img).getVisibility() == View.INVISIBLE);
        // The first player is read before the second tap replaces it.
        MediaPlayer first = player(again.get());
        click(again.get(), R.id.surfaceView);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = player(again.get());
        assertTrue(second.isPlaying());
        again.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void aFailedVoiceDownloadCanBeTriedAgain() throws Exception {
        // A path that was never uploaded makes the download fail.
        int id = handIn("2031-5-5", 3, "uploads/never-uploaded.amr", null);
        TeacherReplySoundActivity screen = open(TeacherReplySoundActivity.class, id);
        click(screen, R.id.play);
        assertFalse(screen.findViewById(R.id.play).isEnabled());
        // After the failure, play is enabled again for another try.
        waitUntil("play offered again", () -> screen.findViewById(R.id.play).isEnabled());
    }

    @Test
    public void aReplyToASubmissionThatDidNotLoadSendsNothing() throws Exception {
        signIn("13800000011", "123456");
        for (Class<? extends BaseAppActivity> form : List.of(TeacherReplyWordActivity.class, TeacherReplyPicActivity.class,
                TeacherReplyMovieActivity.class, TeacherReplySoundActivity.class)) {
            // Toasts are reset each round so the previous form's 作业不存在 cannot satisfy the wait.
            org.robolectric.shadows.ShadowToast.reset();
            // 999999 names no submission, so the server refuses the detail.
            BaseAppActivity screen = launch(form, extras("id", 999999, "children_id", 31));
            waitUntil("the refused detail", () -> "作业不存在".equals(toast()));
            type(screen, R.id.reply_content, "很好");
            click(screen, R.id.commit);
            // Pending work gets time to run before the check.
            settle();
            // A still-visible commit button shows no reply succeeded; the form's name labels a
            // failure.
            assertEquals(form.getSimpleName(), View.VISIBLE, screen.findViewById(R.id.commit).getVisibility());
        }
    }

    @Test
    public void submissionRowsAreReboundAndReloadedWhole() throws Exception {
        // Two submissions are made: child 31's pictures, left unreplied, and child 30's text,
        // which is replied to on the server below.
        handIn("2031-5-6", 1, "我画了一个苹果", jpeg());
        String hw = JSON.parseObject(api("GET_HOMEWORK", "report_id", "" + report)).getString("id");
        api("PARENT_COMMIT_HOMEWORK", "children_id", "30", "home_work_id", hw, "course_id", "41", "report_id", "" + report,
                "submit_type", "0", "content", "Blue sky.", "submit_user_id", "20", "submit_user_name", "陈爸爸");
        for (Object o : JSON.parseArray(api("HOME_WORK_LIST", "report_id", "" + report)))
            if (((JSONObject) o).getIntValue("children_id") == 30)
                api("TEACHER_REPLY_HOMEWORK", "id", ((JSONObject) o).getString("id"), "replay_content", "写得好", "replay_user_id", "11", "replay_user_name", "李老师");
        signIn("13800000011", "123456");
        // Built through a controller so the screen can later be paused and resumed.
        ActivityController<HomeWorkReplyActivity> c = Robolectric.buildActivity(HomeWorkReplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeWorkReplyActivity.class).putExtras(extras("report_id", "" + report, "course_id", "41"))).setup();
        RecyclerView list = c.get().findViewById(R.id.listView);
        android.support.v7.widget.RecyclerView rv = list.getRecyclerView();
        // Positions are found by row text, so the test does not depend on the server's order.
        int picAt = rv.getChildAdapterPosition(rowWith(list, "我画了一个苹果"));
        int textAt = rv.getChildAdapterPosition(rowWith(list, "Blue sky."));
        android.support.v7.widget.RecyclerView.Adapter adapter = rv.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder reused = holder(rv, picAt);
        // The picture row's holder shows its rec list before it is rebound to the text row.
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.rec).getVisibility());
        // the holder of the unreplied picture row shows the replied text: no pictures, no reply taps
        adapter.bindViewHolder(reused, textAt);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.rec).getVisibility());
        assertEquals("已批复", text(reused.itemView, R.id.replay));
        // performClick returns false when no click listener is set, so neither the replied row nor
        // its label reacts.
        assertFalse(reused.itemView.performClick());
        assertFalse(reused.itemView.findViewById(R.id.replay).performClick());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // back on the screen, while the list reloads, every row offered can be bound
        c.pause().resume();
        for (int i = 0; i < adapter.getItemCount(); i++) adapter.bindViewHolder(reused, i);
        // The reload ends with both submissions listed.
        waitUntil("the reload", () -> adapter.getItemCount() == 2);
    }
}
