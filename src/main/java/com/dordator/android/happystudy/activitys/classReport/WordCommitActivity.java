/*
 * Lets a parent type a text homework answer and post it. init copies id, report_id, children_id
 * and homework_id from the intent extras. onCommit sends them with the text and the signed-in
 * user's details to the homework-submit endpoint, then returns a result to the caller and closes.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

/**
 *提交文字作业
 */
@ContentView(R.layout.activity_word_commit)
public class WordCommitActivity extends BaseAppActivity {
    @ViewInject(R.id.content)
    private EditText content;
    /**
     * A missing extra, or a missing bundle, leaves each of these at 0. id is sent as course_id and
     * homework_id as home_work_id.
     */
    private int id;
    private int children_id;
    private int report_id;
    private int homework_id;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getInt("id");
            report_id=bundle.getInt("report_id");
            children_id=bundle.getInt("children_id");
            homework_id=bundle.getInt("homework_id");
        }
    }
    @Event(R.id.commit)
    private void onCommit(View view){
        // Whitespace-only input counts as empty and only shows a toast, so nothing is posted.
        String sContent = content.getText().toString().trim();
        if(StringUtils.isEmpty(sContent)){
            showCustomToast("请输入作业内容！");
        }else{
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("children_id", ""+children_id);
            para.addBodyParameter("home_work_id", ""+homework_id);
            para.addBodyParameter("course_id", ""+id);
            para.addBodyParameter("report_id", ""+report_id);
            // submit_type is fixed at "0" for every submission from this screen, with the text
            // itself sent as content.
            para.addBodyParameter("submit_type", "0");
            para.addBodyParameter("content", sContent);
            // User id, name, avatar path and client id are read from SpfHelper at tap time, so
            // they belong to whoever is signed in then.
            para.addBodyParameter("submit_user_id",""+ SpfHelper.getInstance(this).getMyUserId());
            para.addBodyParameter("submit_user_name", SpfHelper.getInstance(this).getRealName());
            para.addBodyParameter("submit_user_logo", SpfHelper.getInstance(this).getLogoPath());
            para.addBodyParameter("submit_client_id", SpfHelper.getInstance(this).getMyClientId());
            HttpUtil.post(this, UrlConfig.PARENT_COMMIT_HOMEWORK, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showCustomToast("提交成功！");
                    // The caller gets RESULT_OK with submit_state "1" only after the server accepts
                    // the post. If the post fails, the screen stays open with the typed text kept.
                    setResult(RESULT_OK, new android.content.Intent().putExtra("submit_state", "1"));
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }
}
