package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher opens a submission in its own form from the list of submissions and replies; the parent sees the reply. */
public class TeacherReplyTest extends ReportJobs {

    private int report;

    @Before
    public void media() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Parent 20 hands in child 31's homework of a new report in class 41, on the server; returns the submission id. */
    private int handIn(String date, int type, String content, byte[] file) throws Exception {
        report = publishedReport(41, 11, date);
        String hw = JSON.parseObject(api("GET_HOMEWORK", "report_id", "" + report)).getString("id");
        String[] kv = {"children_id", "31", "home_work_id", hw, "course_id", "41", "report_id", "" + report, "submit_type", "" + type,
                "content", content, "submit_user_id", "20", "submit_user_name", "陈爸爸"};
        if (type == 1) upload("PARENT_COMMIT_HOMEWORK", "a.jpg", file, kv);
        else api("PARENT_COMMIT_HOMEWORK", kv);
        return JSON.parseArray(api("HOME_WORK_LIST", "report_id", "" + report)).getJSONObject(0).getIntValue("id");
    }

    private HomeWorkReplyActivity submissions() {
        return launch(HomeWorkReplyActivity.class, extras("report_id", "" + report, "course_id", "41"));
    }

    /** Teacher 11 taps the child's row among the submissions: the reply screen of its form opens on it. */
    private <T extends BaseAppActivity> T open(Class<T> form, int submission) throws Exception {
        signIn("13800000011", "123456");
        HomeWorkReplyActivity list = submissions();
        rowWith(list.findViewById(R.id.listView), "陈小红").performClick();
        Intent next = nextStarted(list);
        assertEquals(form.getName(), next.getComponent().getClassName());
        assertEquals(submission, next.getIntExtra("id", 0));
        assertEquals(31, next.getIntExtra("children_id", 0));
        T screen = follow(next);
        waitUntil("the submission", () -> "陈小红".equals(((TextView) screen.findViewById(R.id.name)).getText().toString()));
        return screen;
    }

    private JSONObject reply(BaseAppActivity screen, String text) throws Exception {
        click(screen, R.id.commit);
        assertEquals("请输入评价内容！", lastToast());
        type(screen, R.id.reply_content, text);
        click(screen, R.id.commit);
        waitUntil("the reply", () -> "批复成功！".equals(lastToast()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.commit).getVisibility());
        JSONObject s = JSON.parseArray(api("HOME_WORK_LIST", "report_id", "" + report)).getJSONObject(0);
        assertEquals("1", s.getString("replay_state"));
        assertEquals(text, s.getString("replay_content"));
        return s;
    }

    @Test
    public void textIsRepliedToAndTheParentSeesTheReply() throws Exception {
        int id = handIn("2031-5-1", 0, "Red apple, blue sky.", null);
        TeacherReplyWordActivity screen = open(TeacherReplyWordActivity.class, id);
        assertEquals("Red apple, blue sky.", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        assertEquals("李老师", reply(screen, "很好，继续加油！").getString("replay_user_name"));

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
        waitUntil("the picture", () -> grid.getRecyclerView().getAdapter().getItemCount() == 1);
        reply(screen, "画得很像");
    }

    @Test
    public void aVoiceRecordingIsDownloadedAndPlayed() throws Exception {
        byte[] voice = "AMR voice".getBytes("UTF-8");
        String path = JSON.parseArray(upload("COMM_FILE_UPDATE", "v.amr", voice)).getJSONObject(0).getString("filePath");
        int id = handIn("2031-5-3", 3, path, null);
        TeacherReplySoundActivity screen = open(TeacherReplySoundActivity.class, id);
        click(screen, R.id.play);
        SeekBar bar = screen.findViewById(R.id.seekBar);
        waitUntil("the playback", () -> bar.getMax() == 1500);
        assertFalse(screen.findViewById(R.id.play).isEnabled());
        assertArrayEquals(voice, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()));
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
        click(screen, R.id.surfaceView);
        waitUntil("the playback", () -> screen.findViewById(R.id.default_img).getVisibility() == View.INVISIBLE);
        assertArrayEquals(video, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), path).toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_img).getVisibility());
        reply(screen, "动作很标准");
    }
}
