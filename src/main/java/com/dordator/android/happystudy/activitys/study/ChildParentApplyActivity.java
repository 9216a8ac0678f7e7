/*
 * Shows a child's profile passed in as a JSON string and sends a request to become that child's
 * parent. init parses the "child" extra, fills the header image, name with birthday and signature,
 * and keeps the child's id and creator id in fields. The OK button then posts those ids together
 * with the current user's details and a required remark, and closes the screen on success.
 */
package com.dordator.android.happystudy.activitys.study;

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
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_parent_apply)
public class ChildParentApplyActivity extends BaseAppActivity {
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;

    @ViewInject(R.id.txtTitle)
    private TextView txtTitle;

    @ViewInject(R.id.txtSigin)
    private TextView txtSigin;

    private int id;

    @ViewInject(R.id.edtContent)
    private EditText edtContent;

    private int create_user_id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is a JSON object; its id and create_user_id are kept for the request built
            // in onOkClick.
            JSONObject obj = JSON.parseObject(bundle.getString("child"));
            id = obj.getInteger("id");
            create_user_id = obj.getInteger("create_user_id");
            ImageUtil.ShowHeader(imgHeader, UrlConfig.BASE_IMAGE_PATH + obj.getString("logo_path"));
            // The birthday is read as a millisecond long and formatted as year-month-day after the
            // name.
            txtTitle.setText(obj.getString("real_name") + "   " + DateTimeUtil.longToDate(obj.getLong("birthday"), "yyyy-MM-dd"));
            // When there is no signature, a placeholder text is shown instead.
            txtSigin.setText(Helper.value(obj.getString("signature"), "暂无签名"));
        }
    }

    @Event(R.id.okButton)
    private void onOkClick(View v) {
        EGRequestParams params = new EGRequestParams();
        String strContent = edtContent.getText().toString();
        // The remark is mandatory; nothing is sent while it is empty.
        if (StringUtils.isEmpty(strContent)) {
            showCustomToast("请输入备注!");
        } else {
            params.addBodyParameter("child_id", id + "");
            params.addBodyParameter("apply_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
            params.addBodyParameter("apply_real_name", SpfHelper.getInstance(this).getRealName());
            params.addBodyParameter("apply_content", strContent);
            params.addBodyParameter("client_id", SpfHelper.getInstance(this).getMyClientId());
            // The child's creator is included alongside the applicant fields from SpfHelper; the
            // screen closes only after a successful response.
            params.addBodyParameter("create_user_id", create_user_id + "");

            HttpUtil.post(this, UrlConfig.CHILD_APPLY_PARENT, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("申请成功!");
                    finish();
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }

}
