/*
 * Shows one circle post passed as a serialized CircleModel under the extra key model: its HTML
 * body in a WebView, the poster's name, and its comments fetched through SocialManager. The
 * comment button posts the typed text, together with the signed-in user's stored id, logo, name
 * and other saved user fields, to CIRCLE_COMMENT_SUBMINT. Without extras, model stays null and
 * neither the post nor its comments are loaded.
 */
package com.dordator.android.happystudy.activitys.study;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.controller.SocialManager;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.CircleModel;
import com.dordator.android.happystudy.models.Comment;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_study_cicle_detail)
public class StudyCircleDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.content)
    private WebView content;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.edtContent)
    private EditText edtContent;


    /**
     * The post being shown. It is set only from the intent extras, and the comment button reads it
     * again for its post id.
     */
    private CircleModel model;
    /**
     * Comment list bound to recyclerView. It starts empty and is replaced, not appended to, when a
     * fetch succeeds.
     */
    private List<Comment> list;

    @Override
    protected void init() {
        list = new ArrayList<>();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            model = (CircleModel) b.getSerializable("model");
            initView(model);
        }
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                return null;
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, int i) {

            }
        });
        // Binds the empty list first, so the view has a data source before any comments arrive.
        recyclerView.setDataSource(list);
    }

    private void initView(CircleModel model) {
        // The post body is HTML, rendered directly in the WebView; with a base URL its % and # are
        // read as text, not as URL escapes and a fragment.
        content.loadDataWithBaseURL(null, model.getContent(), "text/html", "utf-8", null);
        name.setText(model.getMood_user_name());
        getData(model.getPostId());
    }

    /**
     * Empty input shows a toast and returns before any request is sent. comment_type is always
     * sent as 0.
     */
    @Event(R.id.btnComment)
    private void onBtnComment(View view) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("mood_id", model.getPostId());
        String strConent = edtContent.getText().toString();
        if (StringUtils.isEmpty(strConent)) {
            showCustomToast("请输入内容");
            return;
        }
        params.addBodyParameter("content", strConent);

        // The user fields come from the signed-in user's saved preferences, not from the model.
        params.addBodyParameter("add_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
        params.addBodyParameter("user_logo", SpfHelper.getInstance(this).getLogoPath());
        params.addBodyParameter("user_name", SpfHelper.getInstance(this).getRealName());
        params.addBodyParameter("user_arrownock_id", SpfHelper.getInstance(this).getUserArrownockId());
        params.addBodyParameter("comment_type", "0");
        HttpUtil.post(this, UrlConfig.CIRCLE_COMMENT_SUBMINT, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private void getData(String id) {
        // Fetches comments for the post id with the fixed argument 70. On success the new list
        // replaces the field and is bound again; on failure the empty list stays.
        SocialManager.fetchRemoteComment(this, id, 70, new SocialManager.FetchCommentCallback() {
            @Override
            public void onSuccess(List<Comment> data) {
                list = data;
                recyclerView.setDataSource(list);
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
