/*
 * Second step of password recovery. It reads the phone number passed on from the first step and
 * checks that the new password was typed twice the same way. It then posts the number and the
 * password to the password-change endpoint. An empty reply body counts as success and opens the
 * login screen, while a non-empty body is shown as a toast.
 */
package com.dordator.android.happystudy.activitys.aboutMe;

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
import com.dordator.android.http.EGRequestParams;

/**
 * 找回密码页面2
 */
@ContentView(R.layout.find_password_two)
public class ForgetPasswordActivity2 extends BaseAppActivity {
    @ViewInject(R.id.et_new_password)
    private EditText et_new_password;
    @ViewInject(R.id.et_repeat_password)
    private EditText et_repeat_password;
    private String mobile;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, mobile stays null when the commit request is built.
        if(bundle != null){
            mobile = bundle.getString("mobile");
        }
    }

    /**
     * 提交
     */
    @Event(R.id.btnCommit)
    private void onCommit(View view){
        final String strNewPassword = et_new_password.getText().toString();
        if(StringUtils.isEmpty(strNewPassword)){
            showCustomToast("请输入新密码！");
        } else {
            final String strRepeatPassword = et_repeat_password.getText().toString();
            if(StringUtils.isEmpty(strRepeatPassword)){
                showCustomToast("请输入确认密码！");
            }else {
                // This exact string comparison runs only after both fields are non-empty, so a
                // trailing space counts as a mismatch.
                if(!strNewPassword.equals(strRepeatPassword)) {
                    showCustomToast("两次密码输入不一致！");
                } else {
                    EGRequestParams params = new EGRequestParams();
                    params.addBodyParameter("mobile",mobile);
                    params.addBodyParameter("password",strNewPassword);
                    HttpUtil.post(ForgetPasswordActivity2.this, UrlConfig.MOBILE_EDIT_PASSWORD, params, new HttpUtil.Ok() {
                        @Override
                        public void success(String s) {
                            // As in the first step, a non-empty reply is an error message to show.
                            if(s !=null && !s.equals("")){
                                showCustomToast(s);
                            } else {
                                // Login opens with an empty title.
                                ForgetPasswordActivity2.this.startActivity(LoginActivity.class,"");
                            }
                        }

                        @Override
                        public void complete(String s) {

                        }
                    });
                }
            }
        }
    }
}
