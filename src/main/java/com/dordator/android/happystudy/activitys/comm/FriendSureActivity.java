/*
 * Shows a pending friend request and sends the user's answer to it. init reads the request id and
 * the sender's name, logo and message from the intent, then calls getData. On success, getData
 * fills the header image, name and message views from those extras. Choosing rad1 sets statu to 1
 * and any other choice sets it to 2; btnOk posts link_id and statu to ADD_FRIEND_SURE and closes
 * the screen on success.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_child_attion)
public class FriendSureActivity extends BaseAppActivity {

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    /**
     * Answer code sent by btnOk. It starts at 1, the rad1 value, so pressing OK without touching
     * the radios sends 1.
     */
    private int statu = 1;
    private int link_id;
    private String send_notice_logo = "";
    private String send_notice_name = "";
    private String send_notice_id = "";
    private String content = "";
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtSigin)
    private TextView txtSigin;


    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when the extra is missing.
            link_id = bundle.getInt("link_id");
            send_notice_logo = bundle.getString("send_notice_logo");
            send_notice_name = bundle.getString("send_notice_name");
            send_notice_id = bundle.getString("send_notice_id");
            content = bundle.getString("content");
            // Runs only when the intent carries extras.
            getData();
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rad1) {
                    LogUtil.i("同意");
                    statu = 1;
                } else {
                    LogUtil.i("拒绝");
                    statu = 2;
                }
            }
        });

    }

    @Event(R.id.btnOk)
    private void onBtnOk(View v) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + link_id);
        params.addBodyParameter("status", "" + statu);
        HttpUtil.post(this, UrlConfig.ADD_FRIEND_SURE, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The screen closes only from the success callback, so it stays open if the
                // request does not succeed.
                showCustomToast("操作成功");
                finish();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + link_id);
        HttpUtil.post(this, UrlConfig.ADD_FRIEND_SURE_INFO, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSON.parseObject(str);
                // Views are filled from the intent extras rather than from the response.
                txtName.setText(send_notice_name);
                txtSigin.setText(content);
                // The logo extra is a path appended to BASE_IMAGE_PATH.
                ImageUtil.ShowHeader(imgHeader,  UrlConfig.BASE_IMAGE_PATH+send_notice_logo);
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
