/*
 * Shows a child's voice homework and lets a teacher play it and send a written reply. init reads
 * id and children_id from the intent extras and calls getData, which posts them to the
 * homework-detail endpoint and keeps the returned homeWork object and its content path in fields.
 * Tapping play downloads that path into external storage the first time and keeps the File.
 * playSound then builds a MediaPlayer, and the handler copies its position into the seek bar once
 * a second until the player is released. onCommit posts the reply text with the signed-in user's
 * details and the homework id from the loaded detail.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.http.HttpUtils;
import com.dordator.android.http.ResponseInfo;
import com.dordator.android.http.callback.RequestCallBack;
import com.dordator.android.http.exception.HttpException;

import java.io.File;
import java.io.IOException;

/**
 * 教师语音批复
 */
@ContentView(R.layout.activity_teacher_reply_sound)
public class TeacherReplySoundActivity extends BaseAppActivity {
    @ViewInject(R.id.reply_content)
    private EditText reply_content;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.play)
    private ImageView play;
    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;
    /**
     * Homework id and child id from the launching intent; both stay 0 when there are no extras,
     * and both are sent as strings in the detail request.
     */
    private int id;
    /**
     * Null until getData succeeds, and onCommit posts nothing while it is null.
     */
    private JSONObject homeWork;
    private int children_id;
    /**
     * Relative path of the recording, taken from the detail's content field and used for both the
     * download URL and the local file name.
     */
    private String sound;
    /**
     * Set only after a successful download, so later taps play the local copy without downloading
     * again.
     */
    private File file;
    /**
     * Null when nothing is playing; the completion listener and onDestroy release the player and
     * reset this to null, which also ends the progress loop.
     */
    private MediaPlayer mediaPlayer;
    //播放
    private static final int MUSIC_WHAT = 0;
    /**
     * Reschedules itself every 1000 ms while mediaPlayer is non-null. Positions are in
     * milliseconds, like the max set from getDuration, so for a 45000 ms clip the bar reads about
     * 3000 after three seconds.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MUSIC_WHAT:
                    try {
                        if (mediaPlayer == null) {
                            handler.removeMessages(MUSIC_WHAT);
                            break;
                        }
                        // If the position cannot be read in the player's current state, the
                        // IllegalStateException skips the reschedule below and the loop ends.
                        int current = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(current);

                        handler.sendEmptyMessageDelayed(MUSIC_WHAT, 1000);
                    } catch (IllegalStateException e) {

                    }
                    break;
            }
        }
    };
    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getInt("id");
            children_id=bundle.getInt("children_id");
        }
        getData();
        //监听播放时回调函数
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //拖动中
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb snaps it back to the current playback position; the player's
                // own position is not changed here.
                if (mediaPlayer != null) {
                    int current = mediaPlayer.getCurrentPosition();
                    seekBar.setProgress(current);
                }
            }
        });
    }
    private void getData(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", ""+ id);
        para.addBodyParameter("children_id", ""+children_id);
        HttpUtil.post(this, UrlConfig.GET_HOMEWORK_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Assumes the response holds a homeWork object; content is kept in sound for
                // playback rather than shown.
                JSONObject object = JSON.parseObject(str);
                homeWork=object.getJSONObject("homeWork");
                String headPath = homeWork.getString("children_logo");
                if(!StringUtils.isEmpty(headPath)){
                    ImageUtil.ShowHeader(head,UrlConfig.BASE_IMAGE_PATH+headPath);
                }
                name.setText(homeWork.getString("children_name"));
                sound=homeWork.getString("content");
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.play)
    private void onPlay(View view){
        if(file != null && file.exists()){//本地存在播放音乐
            play.setEnabled(false);
            playSound();
        }else{
            // A null target means the path could not be resolved or would fall outside the storage
            // directory; the tap is then ignored and play stays enabled.
            String target = resolveDownloadTarget(sound);
            if(target == null){
                return;
            }
            // Disabled so a second tap cannot start another download or player. It is re-enabled
            // in the completion listener, or when the download fails.
            play.setEnabled(false);
            showCustomToast("下载中...");
            HttpUtils utils = new HttpUtils();
            // The same relative path is appended to BASE_IMAGE_PATH for the URL and to the storage
            // directory for the destination.
            utils.download(UrlConfig.BASE_IMAGE_PATH + sound, target, new RequestCallBack<File>() {
                @Override
                public void onFailure(HttpException e,String s) {
                    play.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    if(responseInfo != null){
                        file = responseInfo.result;
                        playSound();
                    }
                }
            });
        }
    }
    /**
     * Joins name onto the external storage directory and returns it only if its canonical form
     * lies inside that directory. For example "rec/a.amr" is returned, while "../a.amr" resolves
     * to the parent and gives null, as does an IOException. Adding the separator before startsWith
     * stops a sibling directory whose name merely begins with the base name from matching.
     */
    private String resolveDownloadTarget(String name){
        File base = Environment.getExternalStorageDirectory();
        String target = base + "/" + name;
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(target).getCanonicalPath();
            if(targetPath.startsWith(basePath + File.separator)){
                return target;
            }
        } catch (IOException e) {
        }
        return null;
    }
    /**
     * Creates a new player for file on each call and prepares it synchronously. It then sets the
     * seek bar's max to the duration in milliseconds and starts the progress loop.
     */
    private void playSound(){
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            int duration = mediaPlayer.getDuration();
            seekBar.setMax(duration);
            handler.sendEmptyMessage(MUSIC_WHAT);
            // On completion the player is released and cleared, so the handler stops at its next
            // tick, and play is re-enabled for a fresh run from the start.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    play.setEnabled(true);
                    seekBar.setProgress(0);
                }
            });
        } catch (IOException e1) {
        }
    }
    private void openFile(File filePath){
        Intent intent = new Intent();
        //文件作为一个新的activity任务启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = getMIMEType(filePath);
        intent.setDataAndType(Uri.fromFile(filePath), type);
        startActivity(intent);
    }
    private String getMIMEType(File filePath){
        String type;
        String fName = filePath.getName();
        //获取后缀名前的分隔符"."在fName中的位置。
        int dotIndex = fName.lastIndexOf(".");
        /* 获取文件的后缀名 */
        String end = fName.substring(dotIndex+1, fName.length()).toLowerCase();
        if(end.equals("mp3")||end.equals("aac")||end.equals("aac")||end.equals("amr")||end.equals("mpeg")||end.equals("mp4")){
            type = "audio";
        }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")){
            type = "image";
        }else{
            type = "*";
        }
        type += "/*";
        return type;
    }
    @Event(R.id.commit)
    private void onCommit(View view){
        // Whitespace-only text only shows a toast. The reply is sent with the id from the loaded
        // detail, not the intent's id.
        String sContent = reply_content.getText().toString().trim();
        if(StringUtils.isEmpty(sContent)){
            showCustomToast("请输入评价内容！");
        }else{
            EGRequestParams para = new EGRequestParams();
            if(homeWork == null){
                return;
            }
            para.addBodyParameter("id", ""+homeWork.getIntValue("id"));
            para.addBodyParameter("replay_content", sContent);
            para.addBodyParameter("replay_user_id", ""+SpfHelper.getInstance(this).getMyUserId());
            para.addBodyParameter("replay_user_name", SpfHelper.getInstance(this).getRealName());
            para.addBodyParameter("replay_user_logo", SpfHelper.getInstance(this).getLogoPath());
            para.addBodyParameter("replay_client_id", SpfHelper.getInstance(this).getMyClientId());
            HttpUtil.post(this, UrlConfig.TEACHER_REPLY_HOMEWORK, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showCustomToast("批复成功！");
                    // Hiding the button after success keeps the same reply from being posted
                    // twice.
                    commit.setVisibility(View.INVISIBLE);
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases a player still running when the screen closes.
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
