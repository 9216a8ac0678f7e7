/*
 * Takes a video for a homework submission, plays it back, and submits it. The first tap on the
 * placeholder image opens MovieInputActivity, and onActivityResult stores the returned path; later
 * taps play that file on the SurfaceView with a MediaPlayer, which is released when playback
 * completes, when the video is deleted, or when the screen is destroyed. Committing uploads the
 * file to COMM_FILE_UPDATE, takes the first filePath from the response, and posts it as the
 * content of the submission to PARENT_COMMIT_HOMEWORK; on success it finishes with submit_state 1
 * as its result.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

@ContentView(R.layout.activity_movie_commit)
public class MovieCommitActivity extends BaseAppActivity {
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;
    @ViewInject(R.id.default_img)
    private ImageView default_img;
    @ViewInject(R.id.delete)
    private ImageView delete;
    /**
     * Non-null only while a preview is playing; each place that ends playback also sets it back to
     * null.
     */
    private MediaPlayer mp;
    private int report_id;
    /**
     * Sent as course_id in commit.
     */
    private int id;
    private int children_id;
    private int homework_id;
    /**
     * Set only by onActivityResult and cleared by onDelete; whether it is empty decides whether a
     * tap on the placeholder records or plays.
     */
    private String path;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void init() {
        // The delete button stays hidden until a recording path arrives.
        delete.setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        // Without extras all four ids stay 0 and are sent as 0 in commit.
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            children_id = bundle.getInt("children_id");
            homework_id = bundle.getInt("homework_id");
        }
    }

    @Event(R.id.default_img)
    private void onDefaultImg(View view)
    {
        if (StringUtils.isEmpty(path)) {
            startActivityForResult(MovieInputActivity.class,"",null);
        }else
        {
            // The placeholder is hidden so the surface underneath shows the playback.
            default_img.setVisibility(View.INVISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFixedSize(100, 100);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mp= new MediaPlayer();
            // The player must be given its source and display and be prepared before start is
            // called; an IOException here is caught and playback does not start.
            try {
                mp.setDataSource(path);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDisplay(surfaceHolder);
                mp.prepare();
                mp.start();
            } catch (IOException e) {

            }
            // On completion the player is released and the field cleared, so onDelete and
            // onDestroy do not touch a released player, and the placeholder returns for another
            // playback.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MovieCommitActivity.this.mp.release();
                    MovieCommitActivity.this.mp=null;
                    default_img.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Event(R.id.delete)
    private void onDelete(View view)
    {
        // Clearing path makes the next tap on the placeholder open the recorder again; a preview
        // that is still playing is stopped and released.
        path=null;
        delete.setVisibility(View.INVISIBLE);
        default_img.setVisibility(View.VISIBLE);
        if (mp!=null)
        {
            mp.stop();
            mp.release();
            mp=null;
        }
    }
    @Event(R.id.commit)
    private void onCommit(View view)
    {
        // An empty path, or a file that no longer exists, only shows the not-recorded toast.
        File file = StringUtils.isEmpty(path) ? null : new File(path);

        if (file != null && file.exists()) {
            uploadFile(file);
        }else
        {
            showCustomToast("您还没有录制视频！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the REQUEST_CODE result is read; its path extra is the one
        // MovieInputActivity.onSelect puts.
        if (requestCode==REQUEST_CODE)
        {
            if (data!=null)
            {
                Bundle bundle = data.getExtras();
                if (bundle!=null)
                {
                    path = bundle.getString("path");
                    delete.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The upload response is parsed as a JSON array, and only its first element's filePath goes on
     * to commit; an empty or null array stops the chain there.
     */
    private void uploadFile(File file)
    {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("file", file);
        HttpUtil.post(this, UrlConfig.COMM_FILE_UPDATE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("上传成功!");
                JSONArray files = JSON.parseArray(result);
                if (files != null && files.size() > 0) {
                    JSONObject item = files.getJSONObject(0);
                    commit(item.getString("filePath"));
                    dismissLoadingDialog();
                }
            }

            @Override
            public void complete(String result) {

            }
        });

    }
    /**
     * submit_type 2 is the index that HomeWorkReplyActivity maps to TeacherReplyMovieActivity, so
     * the uploaded path is sent as the submission's content.
     */
    private void commit(String content)
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("children_id", children_id + "");
        para.addBodyParameter("home_work_id", homework_id + "");
        para.addBodyParameter("course_id", id + "");
        para.addBodyParameter("report_id", report_id + "");
        para.addBodyParameter("submit_type", "2");
        para.addBodyParameter("content", content);
        para.addBodyParameter("submit_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
        para.addBodyParameter("submit_user_name", SpfHelper.getInstance(this).getRealName());
        para.addBodyParameter("submit_user_logo", SpfHelper.getInstance(this).getLogoPath());
        para.addBodyParameter("submit_client_id", SpfHelper.getInstance(this).getMyClientId());

        HttpUtil.post(this, UrlConfig.PARENT_COMMIT_HOMEWORK, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("提交成功！");
                // The submit_state 1 extra is returned to the screen that started this one for its
                // result.
                setResult(RESULT_OK, new Intent().putExtra("submit_state", "1"));
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a player that is still playing when the screen closes.
        if (mp!=null)
        {
            mp.stop();
            mp.release();
            mp=null;
        }
    }
}
