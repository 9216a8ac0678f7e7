/*
 * Shows a child's homework video and lets the teacher post a written reply. init reads id and
 * children_id from the intent, and getData fetches the homework detail, filling the avatar and
 * name and keeping the content field as the video's relative path. Tapping the surface downloads
 * that path into external storage, unless an earlier download still exists, and plays it with a
 * MediaPlayer. The commit button posts the reply with the current user's details. A commit needs
 * getData to have succeeded first, and the video path is also only set by it.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

@ContentView(R.layout.activity_teacher_reply_movie)
public class TeacherReplyMovieActivity extends BaseAppActivity {

    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;
    @ViewInject(R.id.reply_content)
    private EditText reply_content;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.default_img)
    private ImageView default_img;


    private SurfaceHolder surfaceHolder;
    /**
     * Shared by playMovie, its completion listener and onDestroy; the listener and onDestroy set
     * it to null after releasing it.
     */
    private MediaPlayer mediaPlayer;

    private int id;
    private JSONObject homeWork;
    private int children_id;
    /**
     * Video path relative to both the server image base and external storage; null until getData
     * succeeds.
     */
    private String movie;
    /**
     * Local copy from the last successful download; onContent reuses it while the file still
     * exists.
     */
    private File file;

    @Override
    protected void init() {
        // Missing extras leave id and children_id at 0, and the detail request is still sent with
        // those values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            children_id = bundle.getInt("children_id");
        }
        getData();

    }


    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id + "");
        para.addBodyParameter("children_id", children_id + "");
        HttpUtil.post(this, UrlConfig.GET_HOMEWORK_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The response must carry a homeWork object; the avatar is loaded only when
                // children_logo is non-empty, prefixed with the image base path.
                JSONObject object = JSON.parseObject(result);
                homeWork = object.getJSONObject("homeWork");


                String headPath = homeWork.getString("children_logo");
                if (!StringUtils.isEmpty(headPath)) {
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + headPath);
                }

                name.setText(homeWork.getString("children_name"));

                movie = homeWork.getString("content");

            }

            @Override
            public void complete(String result) {

            }
        });


    }

    @Event(R.id.surfaceView)
    private void onContent(View view) {
        // A file from an earlier download is replayed directly, so repeated taps do not download
        // again.
        if (file != null && file.exists()) {
            playMovie();
        } else {
            // download the video first, then play it
            File baseDir = Environment.getExternalStorageDirectory();
            // The target mirrors the server's relative path under external storage, e.g. movie
            // "v/a.mp4" gives <storage>/v/a.mp4.
            String target = baseDir + "/" + movie;
            // A tap whose resolved target lies outside external storage is ignored and nothing is
            // downloaded.
            if (!isInsideFolder(baseDir, new File(target))) {
                return;
            }
            HttpUtils utils = new HttpUtils();
            utils.download(UrlConfig.BASE_IMAGE_PATH + movie, target, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    if (responseInfo != null) {

                        file = responseInfo.result;
                        playMovie();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    /**
     * Resolves both paths canonically, which removes "..", and requires the target to start with
     * the base plus a separator: with base /sdcard, /sdcard/v/a.mp4 passes but /sdcard/../x and
     * /sdcard2/x fail. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void playMovie() {
        // Hides the placeholder image so the surface is seen during playback.
        default_img.setVisibility(View.INVISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFixedSize(100, 100);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        // A new MediaPlayer is created on every play, after the one still playing is released. The
        // completion listener releases it and shows the placeholder image again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        try {
            // prepare() is synchronous, so start() runs only once the file is ready; an
            // IOException is swallowed, leaving the surface shown with no playback.
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
                mediaPlayer = null;
                default_img.setVisibility(View.VISIBLE);
            }
        });
    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Text is trimmed first, so whitespace-only input gets the prompt toast.
        String sContent = reply_content.getText().toString().trim();
        if (StringUtils.isEmpty(sContent)) {
            showCustomToast("请输入评价内容！");
        } else {
            EGRequestParams para = new EGRequestParams();
            // homeWork is set only after getData() succeeds. Until then there is no id to reply to.
            if (homeWork == null) {
                return;
            }
            // The reply targets the homework's own id from the response, not the id extra, and
            // carries the current user's id, name, logo and client id from SpfHelper.
            para.addBodyParameter("id", homeWork.getIntValue("id") + "");
            para.addBodyParameter("replay_content", sContent);
            para.addBodyParameter("replay_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
            para.addBodyParameter("replay_user_name", SpfHelper.getInstance(this).getRealName());
            para.addBodyParameter("replay_user_logo", SpfHelper.getInstance(this).getLogoPath());
            para.addBodyParameter("replay_client_id", SpfHelper.getInstance(this).getMyClientId());

            HttpUtil.post(this, UrlConfig.TEACHER_REPLY_HOMEWORK, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("批复成功！");
                    // An invisible button takes no clicks, so after success no second reply can be
                    // sent from this screen.
                    commit.setVisibility(View.INVISIBLE);
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a video still playing when the screen closes.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
