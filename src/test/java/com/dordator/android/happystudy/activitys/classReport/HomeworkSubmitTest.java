/*
 * Runs the parent's homework hand-in end to end under Robolectric against the local test server. A
 * report is published on the server, the parent opens its homework page and taps one of four
 * options, and the test follows the commit screen that the tap starts. openHomeworkAndTap stores
 * the detail activity, the homework page and the report id in fields that handedIn later reads, so
 * it must run first in any test that uses handedIn. record fills the file that a recorder's result
 * names before that result reaches the commit screen, and served reads back the uploaded copy for
 * a byte-for-byte check. The later tests cover replaying, deleting and re-recording on the commit
 * screens, and how recorders clean up.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.happystudy.R;
import com.dordator.android.weight.listViews.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent hands in homework from the report's homework page: pictures and text, text, voice, video. */
public class HomeworkSubmitTest extends ReportJobs {

    /**
     * Set by openHomeworkAndTap, and the activity to which handedIn delivers the commit screen's
     * result.
     */
    private ClassReportDetailActivity detail;
    /**
     * The homework page's view (pager index 2), whose commit button text shows the hand-in state.
     */
    private View homework;
    /**
     * The id of the report created for the running test; handedIn uses it to query the server.
     */
    private int report;

    /** Signs in parent 20, opens the homework page of a new report of class 41 (child 31) and taps `option`. */
    private Intent openHomeworkAndTap(String date, String title, int option) throws Exception {
        // A fresh report per test keeps its server submission list empty, which handedIn relies on
        // when it expects exactly one row.
        report = publishedReport(41, 11, date);
        signIn("13900000020", "123456");
        // Opens with the default class state 1 (active), so the hand-in options are offered.
        detail = openReport(41, title, "陈小红");
        // publishedReport saved the homework text as 作业 followed by the date, which the wait below
        // looks for.
        homework = page(detail, 2);
        waitUntil("the homework", () -> texts(homework).contains("作业" + date));
        homework.findViewById(option).performClick();
        // The tap must start the commit screen at once; its extras are then checked against the
        // ids the report was made with.
        Intent start = nextStarted(detail);
        assertEquals(report, start.getIntExtra("report_id", 0));
        assertEquals(41, start.getIntExtra("id", 0));
        assertEquals(31, start.getIntExtra("children_id", 0));
        // The homework id is read back from the server by report id alone, so the extra must match
        // the homework that publishedReport created.
        assertEquals(JSON.parseObject(api("GET_HOMEWORK", "report_id", "" + report)).getIntValue("id"), start.getIntExtra("homework_id", 0));
        return start;
    }

    /** The commit screen finished with a submission: the homework page takes its result and reads 已提交; the server's submission is returned. */
    private JSONObject handedIn(Intent start, Activity commit, int type) throws Exception {
        // Waiting for the screen to finish gives any upload and submit call time to complete
        // before the server is queried.
        waitUntil("the submission", commit::isFinishing);
        // Robolectric does not pass results between activities by itself, so the commit screen's
        // result code and intent are fed to the detail as the answer to the start intent.
        shadowOf(detail).receiveResult(start, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        assertEquals("已提交", ((TextView) homework.findViewById(R.id.commit)).getText().toString());
        // submit_state 1 limits the list to handed-in rows; with a new report and one child,
        // exactly one row is expected.
        JSONArray list = JSON.parseArray(api("HOME_WORK_LIST", "report_id", "" + report, "course_id", "41", "submit_state", "1"));
        assertEquals(1, list.size());
        assertEquals(31, list.getJSONObject(0).getIntValue("children_id"));
        // type is the submit_type code these tests use: 1 for pictures and text, 0 for text, 3 for
        // voice and 2 for video.
        assertEquals(type, list.getJSONObject(0).getIntValue("submit_type"));
        return list.getJSONObject(0);
    }

    /**
     * The up event carries an event time 900 ms after the down, so a screen that measures the
     * press by event time sees 0.9 s, while no looper time passes between the two.
     */
    private static void hold(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** What the recorder wrote: the host's recorder writes nothing, so the test does. */
    private static byte[] record(File f, String what) throws Exception {
        // The bytes are returned so the caller can compare them with what the server serves later.
        byte[] bytes = what.getBytes("UTF-8");
        // Overwrites whatever the recorder left at f.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return bytes;
    }

    /** Taps `opener` on a commit screen, records on the recorder it opens and hands the take back (its file holding `what`). */
    private static void recordOn(Activity commit, int opener, String what) throws Exception {
        // The opener either plays a take or, when there is none, starts a recorder; callers use it
        // when a recorder must open.
        click(commit, opener);
        Intent recorder = nextStarted(commit);
        Activity input = follow(recorder);
        hold(input.findViewById(R.id.play));
        click(input, R.id.select);
        Intent result = shadowOf(input).getResultIntent();
        String name = result.getStringExtra("name");
        // The voice recorder returns a directory in path and the file name in name, while the
        // video recorder returns the whole file in path with no name, so a null name means path is
        // the file itself.
        record(name == null ? new File(result.getStringExtra("path")) : new File(result.getStringExtra("path"), name), what);
        // The file is written before the result is delivered, so the commit screen finds its
        // content when it takes the recording.
        shadowOf(commit).receiveResult(recorder, shadowOf(input).getResultCode(), result);
    }

    /** A commit screen, with storage mounted and whatever it plays lasting 1.5 s. */
    private static <T extends Activity> T playing(Class<T> cls) {
        // Storage is mounted because the recorders refuse to record without it; every media source
        // reports 1500 ms with no preparation delay, so idling 2 s plays a take to its end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Launched alone with no extras, outside any report, because only recording and playback
        // are exercised.
        return launch(cls, null);
    }

    private static byte[] served(String path) throws Exception {
        // Fetches the stored copy from the test server under the files path, at the path that the
        // submission's content names.
        return new URL("http://127.0.0.1:" + PORT + "/files/" + path).openStream().readAllBytes();
    }

    @Test
    public void picturesAndTextAreHandedInAndTheTeacherSeesThem() throws Exception {
        // R.id.commit opens the pictures-and-text screen; the same button later reads 已提交.
        Intent start = openHomeworkAndTap("2031-4-1", "04月01日", R.id.commit);
        PicCommitActivity pic = follow(start);
        assertEquals(PicCommitActivity.class, pic.getClass());
        // titlems acts as the submit action; with empty content it must refuse with a toast and
        // keep the screen open.
        click(pic, R.id.titlems);
        assertEquals("作业不能为空！", lastToast());
        assertFalse(pic.isFinishing());

        type(pic, R.id.content, "我画了一个苹果");
        RecyclerView grid = pic.findViewById(R.id.recyclerView);
        // Row 0 of the picture grid opens a choice sheet, and 选择照片 in it starts a gallery pick.
        row(grid, 0).findViewById(R.id.imgPic).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "选择照片");
        Intent gallery = shadowOf(pic).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery is simulated by a real JPEG in the cache dir, returned as a file Uri with
        // RESULT_OK.
        File photo = new File(pic.getCacheDir(), "apple.jpg");
        java.nio.file.Files.write(photo.toPath(), jpeg());
        shadowOf(pic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo brings the grid to two items.
        assertEquals(2, grid.getRecyclerView().getAdapter().getItemCount());
        click(pic, R.id.titlems);
        // Stored as type 1; the text and a single image path must both reach the server.
        JSONObject sub = handedIn(start, pic, 1);
        assertEquals("我画了一个苹果", sub.getString("content"));
        assertEquals(1, sub.getJSONArray("image_path").size());

        // handed in: the options start nothing more
        homework.findViewById(R.id.words).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // the teacher's list of submissions shows the text and the picture
        signIn("13800000011", "123456");
        // The teacher's list is launched directly with report_id and course_id, not through a
        // report.
        HomeWorkReplyActivity replies = launch(HomeWorkReplyActivity.class, extras("report_id", "" + report, "course_id", "41"));
        View row = rowWith(replies.findViewById(R.id.listView), "陈小红");
        assertEquals("我画了一个苹果", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // The row's rec list holds one item per submitted picture, so a count of 1 matches the one
        // photo.
        assertEquals(1, list(row, R.id.rec).getAdapter().getItemCount());
        // The reply label reads 批复 while the submission has no reply; TeacherReplyTest shows it
        // changing to 已批复.
        assertEquals("批复", ((TextView) row.findViewById(R.id.replay)).getText().toString());
    }

    @Test
    public void textIsHandedIn() throws Exception {
        // words opens the text-only commit screen.
        Intent start = openHomeworkAndTap("2031-4-2", "04月02日", R.id.words);
        WordCommitActivity words = follow(start);
        // Empty content is refused with a toast before anything is sent.
        click(words, R.id.commit);
        assertEquals("请输入作业内容！", lastToast());
        // Spaces around the text show below that the content is trimmed before it is submitted as
        // type 0.
        type(words, R.id.content, "  Red apple, blue sky.  ");
        click(words, R.id.commit);
        assertEquals("Red apple, blue sky.", handedIn(start, words, 0).getString("content"));

        // opened again from the list, the page knows the homework is handed in
        leaveReport();
        // A newly built detail has no fed-in result, so its 已提交 state can only come from the
        // server.
        ClassReportDetailActivity reopened = openReport(41, "04月02日", "陈小红");
        View again = page(reopened, 2);
        assertEquals("已提交", ((TextView) again.findViewById(R.id.commit)).getText().toString());
        // A different option, sound, is ignored as well once the homework is handed in.
        again.findViewById(R.id.sound).performClick();
        assertNull(shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void aVoiceRecordingIsUploadedAndHandedIn() throws Exception {
        // Storage is mounted before the page opens because the voice recorder needs it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent start = openHomeworkAndTap("2031-4-3", "04月03日", R.id.sound);
        SoundCommitActivity sound = follow(start);
        // With no take yet, commit only shows a toast.
        click(sound, R.id.commit);
        assertEquals("您还没有录音！", lastToast());
        // With no take, play opens the recorder instead of playing.
        click(sound, R.id.play);
        Intent recorder = nextStarted(sound);
        SoundInputActivity input = follow(recorder);
        assertEquals(SoundInputActivity.class, input.getClass());
        // After a held press, select becomes visible because a take now exists to return.
        hold(input.findViewById(R.id.play));
        assertEquals(View.VISIBLE, input.findViewById(R.id.select).getVisibility());
        click(input, R.id.select);
        Intent result = shadowOf(input).getResultIntent();
        // The voice result names the directory in path and the file in name.
        byte[] voice = record(new File(result.getStringExtra("path"), result.getStringExtra("name")), "AMR voice of child 31");
        shadowOf(sound).receiveResult(recorder, shadowOf(input).getResultCode(), result);
        click(sound, R.id.commit);
        // For voice, the submission's content is the server path of the uploaded file, so its
        // served bytes must equal those written into the take.
        String path = handedIn(start, sound, 3).getString("content");
        assertArrayEquals(voice, served(path));
    }

    @Test
    public void aVideoIsUploadedAndHandedIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent start = openHomeworkAndTap("2031-4-4", "04月04日", R.id.movie);
        MovieCommitActivity movie = follow(start);
        click(movie, R.id.commit);
        assertEquals("您还没有录制视频！", lastToast());
        // With no video held, default_img opens the camera screen.
        click(movie, R.id.default_img);
        Intent camera = nextStarted(movie);
        MovieInputActivity input = follow(camera);
        assertEquals(MovieInputActivity.class, input.getClass());
        hold(input.findViewById(R.id.play));
        click(input, R.id.select);
        Intent result = shadowOf(input).getResultIntent();
        // The video result carries the whole file in path.
        byte[] video = record(new File(result.getStringExtra("path")), "3gp video of child 31");
        shadowOf(movie).receiveResult(camera, shadowOf(input).getResultCode(), result);
        // Once a take is returned, the delete button shows.
        assertEquals(View.VISIBLE, movie.findViewById(R.id.delete).getVisibility());
        click(movie, R.id.commit);
        // Type 2 is video; its content likewise names the uploaded file.
        String path = handedIn(start, movie, 2).getString("content");
        assertArrayEquals(video, served(path));
    }

    @Test
    public void aVoiceRecordingPlaysAgainAndIsRecordedAnewAfterDeleting() throws Exception {
        SoundCommitActivity sound = playing(SoundCommitActivity.class);
        // R.id.play opens the recorder while there is no take and plays the take once there is
        // one.
        recordOn(sound, R.id.play, "AMR voice");
        click(sound, R.id.play);
        // The screen's MediaPlayer is read by reflection through TeacherReplyTest.player.
        MediaPlayer first = TeacherReplyTest.player(sound);
        // tapped again while it plays, the recording starts over on one player
        click(sound, R.id.play);
        // The first player reached END, the state a released ShadowMediaPlayer reports, so the
        // restart released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // as a device's player does, this one throws on a call its state does not allow
        shadowOf(TeacherReplyTest.player(sound)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Two seconds exceed the 1.5 s duration, so playback completes on a player that now throws
        // on any call its completed state forbids.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // played to the end, it plays again
        click(sound, R.id.play);
        assertTrue(TeacherReplyTest.player(sound).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Deleting the take returns play to its recorder-opening role, which the next recordOn
        // relies on.
        click(sound, R.id.delete);
        recordOn(sound, R.id.play, "AMR voice again");
        click(sound, R.id.play);
        // The new take plays, so deleting reset the screen for both recording and playing.
        assertTrue(TeacherReplyTest.player(sound).isPlaying());
    }

    @Test
    public void aVideoDeletedWhilePlayingCanBeRecordedAgain() throws Exception {
        MovieCommitActivity movie = playing(MovieCommitActivity.class);
        recordOn(movie, R.id.default_img, "3gp video");
        // With a take, tapping default_img plays it and hides the image during playback.
        click(movie, R.id.default_img);
        assertEquals(View.INVISIBLE, movie.findViewById(R.id.default_img).getVisibility());
        // Deleting during playback must bring the image back.
        click(movie, R.id.delete);
        assertEquals(View.VISIBLE, movie.findViewById(R.id.default_img).getVisibility());
        click(movie, R.id.default_img);
        // With the take gone, the same tap starts the recorder again instead of playing.
        assertEquals(MovieInputActivity.class.getName(), nextStarted(movie).getComponent().getClassName());
    }

    @Test
    public void recordersDeleteTheirTakeAndLeaveNothingRunningWhenClosed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Takes are found by listing the external storage directory before and after a press.
        File dir = Environment.getExternalStorageDirectory();
        // a deleted voice take leaves no file behind
        SoundInputActivity voice = launch(SoundInputActivity.class, null);
        List<String> before = Arrays.asList(dir.list());
        // A held press creates exactly one new file in that directory.
        hold(voice.findViewById(R.id.play));
        List<String> taken = new ArrayList<>(Arrays.asList(dir.list()));
        taken.removeAll(before);
        assertEquals(1, taken.size());
        // delete must remove the file from storage, not only from the screen.
        click(voice, R.id.delete);
        assertFalse(new File(dir, taken.get(0)).exists());
        // a screen closed while its button is held ends the take and its two-minute countdown
        for (Class<? extends Activity> cls : List.of(SoundInputActivity.class, MovieInputActivity.class)) {
            // Built through a controller so the screen can be closed while its button is still
            // held.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            // Only ACTION_DOWN is sent, so the press is never released.
            c.get().findViewById(R.id.play).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            c.pause().stop().destroy();
            // 121 s passes the two-minute limit; a countdown that outlived the screen would have
            // shown its limit toast by now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
            // The class name labels which recorder failed.
            assertNotEquals(cls.getSimpleName(), "录制最长时间为两分钟，结束录制！", toast());
        }
        // with no storage nothing is recorded, and nothing can be selected
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SoundInputActivity none = launch(SoundInputActivity.class, null);
        hold(none.findViewById(R.id.play));
        // A press without storage shows this toast instead of recording.
        assertEquals("请插入SD Card", toast());
        click(none, R.id.select);
        assertNull(shadowOf(none).getResultIntent());
    }
}
