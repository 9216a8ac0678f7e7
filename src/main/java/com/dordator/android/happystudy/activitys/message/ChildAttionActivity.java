/*
 * Shows one pending follow request for a child, lets the reviewer approve or reject it, and posts
 * the decision to CHILD_ATTION_AUDIT. The applicant's name, message, avatar path and record id
 * come from the launch extras, and init fills the views with them. The radio group keeps statu in
 * step with the chosen button. The OK button then sends the record id, the signed-in user id and
 * statu. A successful reply shows a toast and closes the screen.
 */
package com.dordator.android.happystudy.activitys.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

/**
 * 宝贝粉丝审核：申请人与留言来自启动 extras（待办 15 / 推送 15），同意或拒绝后提交并关闭。
 */
@ContentView(R.layout.activity_child_attion)
public class ChildAttionActivity extends BaseAppActivity {
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtSigin)
    private TextView txtSigin;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    /**
     * Id of the request being reviewed; it stays 0 when the activity is started without extras,
     * and 0 is then what gets posted.
     */
    private int link_id;
    /**
     * audit_state：1 同意，2 拒绝
     */
    private int statu = 1;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing id is posted as "0"
            // rather than failing here.
            link_id = bundle.getInt("link_id");
            txtName.setText(bundle.getString("send_notice_name"));
            txtSigin.setText(bundle.getString("content"));
            // The reply holds a path relative to the files folder, so BASE_IMAGE_PATH is put in
            // front before the circular avatar is loaded.
            ImageUtil.ShowHeader(imgHeader, UrlConfig.BASE_IMAGE_PATH + bundle.getString("send_notice_logo"));
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rad1 counts as reject (2); if the user never touches
                // the group, statu keeps its initial 1 and the request is approved.
                statu = checkedId == R.id.rad1 ? 1 : 2;
            }
        });
    }

    @Event(R.id.btnOk)
    private void onBtnOk(View view) {
        EGRequestParams params = new EGRequestParams();
        // Each field is turned into text by joining it with "", because the body parameters are
        // strings.
        params.addBodyParameter("id", "" + link_id);
        params.addBodyParameter("audit_user_id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("audit_state", "" + statu);
        // Only success is handled: it shows a toast and finishes; complete does nothing, so on any
        // other outcome the screen stays open.
        HttpUtil.post(this, UrlConfig.CHILD_ATTION_AUDIT, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showCustomToast("审核成功!");
                finish();
            }

            @Override
            public void complete(String str) {
            }
        });
    }
}
