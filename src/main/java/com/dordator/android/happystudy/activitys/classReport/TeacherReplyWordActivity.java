/*
 * Shows a child's text homework and lets a teacher send a written reply. init reads id and
 * children_id from the intent extras. getData posts them to the homework-detail endpoint and fills
 * the avatar, name and content views from the returned homeWork object. onCommit posts the reply
 * with that object's id and the signed-in user's id, name, avatar path and client id.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.os.Bundle;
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

/**
 * 教师文字批复
 */
@ContentView(R.layout.activity_teacher_reply_word)
public class TeacherReplyWordActivity extends BaseAppActivity {
    @ViewInject(R.id.reply_content)
    private EditText reply_content;
    @ViewInject(R.id.commit)
    private Button commit;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.content)
    private TextView content;
    /**
     * Sent to the detail request; stays 0, like children_id, when the intent has no extras.
     */
    private int id;
    /**
     * Null until getData succeeds; onCommit returns without posting while it is null, so no reply
     * can be sent before the detail loads.
     */
    private JSONObject homeWork;
    private int children_id;
    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getInt("id");
            children_id=bundle.getInt("children_id");
        }
        getData();
    }
    private void getData(){
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", ""+ id);
        para.addBodyParameter("children_id", ""+children_id);
        HttpUtil.post(this, UrlConfig.GET_HOMEWORK_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                homeWork=object.getJSONObject("homeWork");
                // The avatar is loaded only for a non-empty logo path, joined onto
                // BASE_IMAGE_PATH; otherwise the layout's own image stays.
                String headPath = homeWork.getString("children_logo");
                if(!StringUtils.isEmpty(headPath)){
                    ImageUtil.ShowHeader(head,UrlConfig.BASE_IMAGE_PATH+headPath);
                }
                name.setText(homeWork.getString("children_name"));
                content.setText(homeWork.getString("content"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }
    @Event(R.id.commit)
    private void onCommit(View view){
        // Trimmed text that is empty only shows a toast; the request's id comes from the loaded
        // homework, not from the intent.
        String sContent = reply_content.getText().toString().trim();
        if(StringUtils.isEmpty(sContent)){
            showCustomToast("请输入评价内容！");
        }else{
            EGRequestParams para = new EGRequestParams();
            if(homeWork==null){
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
                    // again.
                    commit.setVisibility(View.INVISIBLE);
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }
}
