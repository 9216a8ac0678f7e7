/*
 * Records one video while the user holds down the play area and returns its file path. A touch
 * down sets up a MediaRecorder that writes into a new file in external storage, previews on the
 * SurfaceView, and starts a once-a-second countdown on the handler. Lifting the finger, or the
 * countdown running out, stops the recorder, disables the play area, and shows the delete and
 * select buttons. Delete removes the file and re-enables recording; select returns the absolute
 * path under the key path. mediaRecorder and time are shared by the touch listener, the handler,
 * onDelete and onDestroy.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;

import java.io.File;

@ContentView(R.layout.activity_movie_input)
public class MovieInputActivity extends BaseAppActivity {
    private Camera mCamera;
    private MediaRecorder mediaRecorder;
    @ViewInject(R.id.delete)
    private ImageView delete;
    @ViewInject(R.id.select)
    private ImageView select;
    @ViewInject(R.id.play)
    private FrameLayout play;
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;
    private File videoFile;
    private boolean sdCardExit;
    private File myRecAudioDir;
    private static final int MUSIC_WHAT = 0;
    /**
     * Countdown in handler ticks, about one per second; it is reset to 120 only by onDelete.
     */
    int time = 120;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worked case: start sends one message at once, taking time from 120 to 119, and each
            // later tick comes one second after the previous one; the 121st message takes it to -1
            // and ends the recording, about 120 seconds after it began.
            switch (msg.what) {
                case MUSIC_WHAT:
                    time--;
                    if (time < 0) {
                        showCustomToast("录制最长时间为两分钟，结束录制！");
                        delete.setVisibility(View.VISIBLE);
                        select.setVisibility(View.VISIBLE);
                        // A disabled view does not pass touches to its OnTouchListener, so no new
                        // recording can start until onDelete enables it again.
                        play.setEnabled( false);
                        if (mediaRecorder != null) {
                            mediaRecorder.stop(); // stop the recording
                            mediaRecorder.release(); // release the recorder object
                            mediaRecorder = null;
                        }
                        handler.removeMessages(MUSIC_WHAT);
                    } else {
                        handler.sendEmptyMessageDelayed(MUSIC_WHAT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void init() {
        hideToolBar();
        getReady();

        delete.setVisibility(View.INVISIBLE);
        select.setVisibility(View.INVISIBLE);
        play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        // Each press creates a new file in the external storage root, named by the
                        // current time in milliseconds.
                        videoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".mp4");
                        mediaRecorder = new MediaRecorder();
                        // The audio and video sources must be set before the output format, which
                        // the lines that follow depend on.
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        mediaRecorder.setOrientationHint(0);

                    /*
                     * THREE_GPP(3gp格式，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB)
                    */
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    /*
                    * 设置录制视频文件的分辨率，使用之前必须要调用setVideoSource() 和 setOutFormat()方法。
                    * 使用setVideoSize()时，如果比摄像头支持的分辨率大，就会引起
                    setParameters failed exception 异常。要注意不能设太大
                    * */
                        mediaRecorder.setVideoSize(320,240);
                        /*setVideoFrameRate()：设置所录制的视频帧率。必须放在setOutputFormat()之后*/
                        mediaRecorder.setVideoFrameRate(5);
                        // The encoders must come after the output format, and the output file and
                        // preview surface must be set before prepare, which must come before
                        // start.
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
                        mediaRecorder.prepare();
                        mediaRecorder.start(); // Recording is now started
                        // The countdown starts only when prepare and start have both succeeded; an
                        // exception in the setup skips it.
                        handler.sendEmptyMessage(MUSIC_WHAT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // These buttons are shown and the play area is disabled on every release,
                    // whether or not a recording actually started.
                    delete.setVisibility(View.VISIBLE);
                    select.setVisibility(View.VISIBLE);
                    play.setEnabled(false);
                    if (mediaRecorder != null) {
                        try {
                            mediaRecorder.stop(); // stop the recording
                        } catch (RuntimeException e) {
                            // A press too short to record anything, or a take whose prepare or
                            // start failed.
                            e.printStackTrace();
                        }
                        mediaRecorder.release(); // release the recorder object
                        mediaRecorder = null;
                    }
                    handler.removeMessages(MUSIC_WHAT);

                }
                // Returning true consumes the touch down, so the matching touch up is delivered to
                // this listener as well.
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A take still held when the screen closes ends here, with its countdown.
        handler.removeMessages(MUSIC_WHAT);
        // The recorder is released without calling stop.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void getReady() {
        // The result of this check is stored but not read by any other code in this class.
        sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExit) {
            myRecAudioDir = Environment.getExternalStorageDirectory();
        }
    }


    @Event(R.id.delete)
    private void onDelete(View view) {
        //重新录制
        if (videoFile!=null && videoFile.exists()) {
            videoFile.delete();
        }
        delete.setVisibility(View.INVISIBLE);
        select.setVisibility(View.INVISIBLE);
        play.setEnabled(true);
        handler.removeMessages(MUSIC_WHAT);
        time = 120;
    }
    @Event(R.id.select)
    private void onSelect(View view)
    {
        Bundle bundle = new Bundle();
        // The select button becomes visible only after a press, by which point videoFile has been
        // assigned; MovieCommitActivity reads the path from the path extra.
        bundle.putString("path",videoFile.getAbsolutePath());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK,intent);
        finish();
    }

}
