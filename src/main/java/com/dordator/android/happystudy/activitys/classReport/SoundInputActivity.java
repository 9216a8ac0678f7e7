/*
 * Records a voice clip while the user holds down the play area, with a two-minute limit, and
 * returns the file's location to the caller. getReady must run first: it checks for mounted
 * external storage and picks its root as the output directory. Pressing starts the animation and a
 * MediaRecorder writing to a new temp file, and starts a countdown handler that ticks once a
 * second. Lifting the finger stops both and reveals the delete and select buttons. If the
 * countdown runs out first, the handler stops recording and disables the play area. Select returns
 * the directory and file name with RESULT_OK, and delete removes the file and resets the
 * countdown.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;

import java.io.File;
import java.io.IOException;

@ContentView(R.layout.activity_sound_input)
public class SoundInputActivity extends BaseAppActivity {
    @ViewInject(R.id.play)
    private FrameLayout play;
    @ViewInject(R.id.select)
    private ImageView select;
    @ViewInject(R.id.delete)
    private ImageView delete;
    @ViewInject(R.id.sound_anim)
    private ImageView sound_anim;
    private MediaRecorder mMediaRecorder;
    private File myRecAudioFile;
    private File myRecAudioDir;
    private File myPlayFile;
    /**
     * True only when external storage was mounted at init; without it no recorder is created.
     */
    private boolean sdCardExit;
    /**
     * File.createTempFile adds random digits and the ".amr" suffix to this prefix, giving each
     * take a unique name.
     */
    private String strTempFile = "ex07_11_";
    private static final int MUSIC_WHAT = 0;
    AnimationDrawable animaition;
    /**
     * Seconds left. The first tick comes right away and makes it 119, then one tick each second;
     * it reaches -1 about 120 s in and the take ends. Lifting the finger does not reset it; only
     * onDelete does.
     */
    int time = 120;

    @Override
    protected void init() {
        hideToolBar();
        // Must run before any press, because onPlay reads `sdCardExit` and `myRecAudioDir`.
        getReady();
        delete.setVisibility(View.INVISIBLE);
        select.setVisibility(View.INVISIBLE);
        play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Read again on each press; the view's background must be an AnimationDrawable
                    // or this cast throws.
                    animaition = (AnimationDrawable) sound_anim.getBackground();
                    animaition.setOneShot(false);
                    // The animation starts even if onPlay then returns early for lack of storage.
                    start();
                    onPlay();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    stop();
                    delete.setVisibility(View.VISIBLE);
                    select.setVisibility(View.VISIBLE);
                    // Null here when onPlay failed or the countdown already stopped the recorder,
                    // so stop is not called twice.
                    if (mMediaRecorder != null) {
                        try {
                            mMediaRecorder.stop();
                        } catch (RuntimeException ex) {
                            // A press too short to record anything, or a take that never started.
                            ex.printStackTrace();
                        }
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                    }
                    // Pauses the countdown but keeps `time`, so another press without a delete
                    // continues from what is left.
                    handler.removeMessages(MUSIC_WHAT);
                }
                // Consuming ACTION_DOWN is what makes the view deliver the matching ACTION_UP to
                // this listener.
                return true;
            }
        });
    }

    private void start() {
        animaition.start();
    }

    private void stop() {
        // Guarded so that lifting the finger after the countdown has already stopped the animation
        // is harmless.
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Event(R.id.delete)
    private void onDelete(View view) {
        if (myRecAudioFile != null && myRecAudioFile.exists()) {
            myRecAudioFile.delete();
        }
        delete.setVisibility(View.INVISIBLE);
        select.setVisibility(View.INVISIBLE);
        handler.removeMessages(MUSIC_WHAT);
        // A fresh take gets the full two minutes again.
        time = 120;
    }

    @Event(R.id.select)
    private void onSelect(View view) {
        // Nothing was recorded, e.g. with no storage mounted.
        if (myRecAudioFile == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Directory and file name are returned separately; SoundCommitActivity joins them with
        // File.separator.
        bundle.putString("path", myRecAudioDir.getAbsolutePath());
        bundle.putString("name", myRecAudioFile.getName());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onPlay() {
        try {
            if (!sdCardExit) {
                showCustomToast("请插入SD Card");
                return;
            }
            // Each press makes a new file, so `myRecAudioFile` always refers to the latest take.
            myRecAudioFile = File.createTempFile(strTempFile, ".amr", myRecAudioDir);
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频录入源
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 设置录制音频的输出格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);// 设置音频的编码格式
            mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());// 设置录制好的音频文件保存路径
            mMediaRecorder.prepare();// 准备录制
            mMediaRecorder.start();// 开始录制
            // The countdown starts only once recording has begun; an IOException above skips it.
            handler.sendEmptyMessage(MUSIC_WHAT);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MUSIC_WHAT:
                    time--;
                    if (time < 0) {
                        showCustomToast("录制最长时间为两分钟，结束录制！");
                        delete.setVisibility(View.VISIBLE);
                        select.setVisibility(View.VISIBLE);
                        play.setEnabled(false);
                        if (mMediaRecorder != null) {
                            // The recorder is nulled here, so the later ACTION_UP skips stopping
                            // it again.
                            mMediaRecorder.stop();
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                        }
                        handler.removeMessages(MUSIC_WHAT);
                        stop();
                    } else {
                        handler.sendEmptyMessageDelayed(MUSIC_WHAT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A take still held when the screen closes ends here, with its countdown.
        handler.removeMessages(MUSIC_WHAT);
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void getReady() {
        // Checked once at init; storage that is mounted later is not seen.
        sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExit) {
            // Recordings are written to the root of external storage.
            myRecAudioDir = Environment.getExternalStorageDirectory();
        }
    }
}
