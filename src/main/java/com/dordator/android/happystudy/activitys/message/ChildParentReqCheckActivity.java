/*
 * Shows one child-link application and lets the current user approve it with two relationship
 * descriptions. init reads link_id from the launching intent's extras and, only when extras exist,
 * calls getData, which fills the name, request text and avatar from the server reply. The confirm
 * button handler checks both text fields, then posts link_id, the stored user id, both
 * relationships and an audit state of "1", and closes the screen from the success callback.
 * link_id is the state that ties the fetch and the submit together.
 */
package com.dordator.android.happystudy.activitys.message;

import android.os.Bundle;
import android.view.View;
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
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_child_parent_req)
public class ChildParentReqCheckActivity extends BaseAppActivity {
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtSigin)
    private TextView txtSigin;
    @ViewInject(R.id.edtGX1)
    private EditText edtGX1;
    @ViewInject(R.id.edtGX2)
    private EditText edtGX2;
    /**
     * Application id taken from the "link_id" extra and sent as "id" by both the fetch and the
     * audit request.
     */
    private int link_id;
    @Override
    protected void init() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // Bundle.getInt returns 0 when the key is absent, so a bundle without "link_id" still
            // triggers a fetch, with id 0.
            link_id=bundle.getInt("link_id");
            getData();
        }

    }

    private void getData(){
        EGRequestParams params = new EGRequestParams();
        // The id is sent as a string body parameter built by concatenating with "".
        params.addBodyParameter("id", ""+link_id);

        HttpUtil.post(this, UrlConfig.CHILD_APPLY_INFO, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject obj = JSON.parseObject(str);
                txtName.setText(Helper.value(obj.getString("real_name"),"未知"));
                txtSigin.setText(Helper.value(obj.getString("apply_content"),"未知"));
                // The image path from the reply is appended to BASE_IMAGE_PATH to form the avatar
                // address.
                ImageUtil.ShowHeader(imgHeader, UrlConfig.BASE_IMAGE_PATH+obj.getString("logo_path"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.btnOk)
    private void onChildCheck(View view){
        String relation_children=edtGX1.getText().toString();
        String relation_parent=edtGX2.getText().toString();
        // Either field being empty shows a prompt and returns before any request is built.
        if(StringUtils.isEmpty(relation_children)||StringUtils.isEmpty(relation_parent)) {
            showCustomToast("请输入亲友关系和监护关系!");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", ""+link_id);
        params.addBodyParameter("audit_user_id", ""+SpfHelper.getInstance(ChildParentReqCheckActivity.this).getMyUserId());
        params.addBodyParameter("relation_children", relation_children);
        params.addBodyParameter("relation_parent", relation_parent);
        // The audit state is fixed at "1"; this screen has no path that submits a different
        // outcome.
        params.addBodyParameter("audit_state", "1");
        HttpUtil.post(this, UrlConfig.CHILD_APPLY_AUDIT, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {

                // The screen is closed only from success; complete does nothing.
                showCustomToast("审核成功!");
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });

    }

}
