/*
 * Lets the user fetch a voice recording from SoundInputActivity, play it back with a progress bar,
 * delete it, or submit it as homework. Tapping play with no recording opens the recorder, and
 * onActivityResult stores the returned directory and file name. Later taps build a MediaPlayer for
 * that file, and a handler polls it once a second to move the seek bar. The handler marks isStop
 * when playback ends. Commit first uploads the file, then posts the returned filePath with the
 * intent's ids and the user's details from SpfHelper. On success the screen closes with RESULT_OK.
 * `mediaPlayer`, `myPlayFile`, `path`/`name` and `isStop` are shared state across the tap
 * handlers, the polling handler and the result callback.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

import java.io.File;
import java.io.IOException;

@ContentView(R.layout.activity_sound_commit)
public class SoundCommitActivity extends BaseAppActivity {
    /**
     * Null until the first playback; onPlay replaces it, and onDelete releases and nulls it.
     */
    private MediaPlayer mediaPlayer;
    private File myPlayFile;
    /**
     * Set only by the handler when playback ends and cleared only by onDelete; it decides whether
     * a play tap reuses the player or builds a new one.
     */
    private boolean isStop;
    private static final int MUSIC_WHAT = 0;
    /**
     * Directory of the recording; `name` holds the file name. Both come from the recorder's
     * result, and an empty path makes a play tap open the recorder.
     */
    private String path;
    private String name;
    /**
     * `id` is sent as course_id; the other three go out under the keys report_id, children_id and
     * home_work_id.
     */
    private int id, report_id, children_id;
    private int homework_id;
    @ViewInject(R.id.play)
    private ImageView play;
    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;
    /**
     * Playback length in milliseconds, used as the seek bar max so progress and getCurrentPosition
     * share the same units.
     */
    int duration;

    @Override
    protected void init() {
        isStop = false;
        // Missing extras leave all four ids at 0, which commit then sends as "0".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            children_id = bundle.getInt("children_id");
            homework_id = bundle.getInt("homework_id");
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Releasing the thumb puts the bar back at the player's current position, so dragging
            // never moves playback.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    int position = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(position);
                }
            }
        });
    }

    @Event(R.id.play)
    private void onPlay(View view) {
        try {
            if (StringUtils.isEmpty(path)) {
                // The recording's location arrives later through onActivityResult, which fills in
                // path and name.
                startActivityForResult(SoundInputActivity.class, "", null);
            } else {
                // Only the handler sets isStop, after playback has reached the end, so this branch
                // restarts a player that has already finished once: a finished player is stopped
                // before it can be prepared again.
                if (isStop) {
                    mediaPlayer.stop();
                    mediaPlayer.prepare();
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    handler.sendEmptyMessage(MUSIC_WHAT);
                } else {
                    // For example, path "/sdcard" and name "a.amr" give "/sdcard/a.amr"; if that
                    // file is gone, the tap does nothing.
                    myPlayFile = new File(path + File.separator + name);
                    if (myPlayFile != null && myPlayFile.exists()) {
                        // A tap while the recording still plays replaces the player.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(myPlayFile.getPath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // Read after prepare, when the length is known.
                        duration = mediaPlayer.getDuration();
                        seekBar.setMax(duration);
                        handler.sendEmptyMessage(MUSIC_WHAT);
                    }
                }
            }
        } catch (IOException ex) {
            // Failures from setDataSource or prepare are only logged, and the polling loop is not
            // started.
            LogUtil.e(ex.getMessage().toString());
        }
    }

    @Event(R.id.delete)
    private void onDelete(View view) {
        // Clearing path makes the next play tap open the recorder again.
        path = "";
        name = "";
        // The next recording plays on a new player.
        isStop = false;
        if (myPlayFile != null && myPlayFile.exists()) {
            myPlayFile.delete();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // The toast appears only when a player existed, so deleting a recording that was never
            // played shows nothing.
            showCustomToast("已删除该录音");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the recorder closes without a result, data is null and the current recording stays.
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                path = bundle.getString("path");
                name = bundle.getString("name");
                // Set here so that commit can upload a fresh recording even before it has been
                // played.
                myPlayFile = new File(path + File.separator + name);
            }
        }
    }

    /**
     * Created on the main thread with no looper argument, so ticks run on the UI thread and may
     * touch the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MUSIC_WHAT:
                    try {
                        // After onDelete has nulled the player, a tick still queued ends the loop
                        // here.
                        if (mediaPlayer == null) {
                            handler.removeMessages(MUSIC_WHAT);
                            break;
                        }
                        // The loop ends once the player has stopped playing, i.e. reached the end.
                        // Otherwise it polls again after 1000 ms.
                        if (!mediaPlayer.isPlaying()) {
                            play.setEnabled(true);
                            isStop = true;
                            seekBar.setProgress(0);
                            handler.removeMessages(MUSIC_WHAT);
                        } else {
                            int position = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(position);
                            handler.sendEmptyMessageDelayed(MUSIC_WHAT, 1000);
                        }
                    } catch (IllegalStateException ex) {
                    }
                    break;
            }

        }
    };

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Only a file that still exists on disk is uploaded; deleting it first leads to the "no
        // recording" toast.
        if (myPlayFile != null && myPlayFile.exists()) {
            uploadFile(myPlayFile);
        } else {
            showCustomToast("您还没有录音！");
        }
    }

    private void uploadFile(File file) {
        EGRequestParams params = new EGRequestParams();
        // Sent as a file part of the multipart body.
        params.addBodyParameter("file", file);
        HttpUtil.post(this, UrlConfig.COMM_FILE_UPDATE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("上传成功!");
                // The response must be a JSON array; only its first element's filePath is passed
                // on, and an empty array ends the flow with no submit.
                JSONArray array = JSON.parseArray(result);
                if (array != null && array.size() > 0) {
                    JSONObject jsonObject = array.getJSONObject(0);
                    commit(jsonObject.getString("filePath"));
                    SoundCommitActivity.this.dismissLoadingDialog();
                }
            }

            @Override
            public void complete(String string) {

            }
        });
    }

    /**
     * Second request, made only after a successful upload; submit_type is always "3" and content
     * carries the uploaded file's server path.
     */
    private void commit(String audioPath) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("children_id", "" + children_id);
        para.addBodyParameter("home_work_id", "" + homework_id);
        para.addBodyParameter("course_id", "" + id);
        para.addBodyParameter("report_id", "" + report_id);
        para.addBodyParameter("submit_type", "3");
        para.addBodyParameter("content", audioPath);
        // Identity of the submitting user, read from SpfHelper on each call.
        para.addBodyParameter("submit_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
        para.addBodyParameter("submit_user_name", SpfHelper.getInstance(this).getRealName());
        para.addBodyParameter("submit_user_logo", SpfHelper.getInstance(this).getLogoPath());
        para.addBodyParameter("submit_client_id", SpfHelper.getInstance(this).getMyClientId());
        HttpUtil.post(this, UrlConfig.PARENT_COMMIT_HOMEWORK, para, new HttpUtil.Ok() {
            @Override
            public void success(String string) {
                showCustomToast("提交成功！");
                // The caller gets RESULT_OK with submit_state "1".
                SoundCommitActivity.this.setResult(RESULT_OK, new Intent().putExtra("submit_state", "1"));
                SoundCommitActivity.this.finish();
            }

            @Override
            public void complete(String string) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
