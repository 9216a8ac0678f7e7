/*
 * Lets the logged-in user change their password: the submit handler checks that the old password,
 * the new password and its confirmation are all non-empty and that both new entries match, then
 * posts the user id with the old and new passwords. On success the new password is saved in local
 * preferences and the screen closes.
 */
package com.dordator.android.happystudy.activitys.me;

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

@ContentView(R.layout.activity_change_pwd)
public class ChangePwdActivity extends BaseAppActivity{

    @ViewInject(R.id.et_old_pwd)
    private EditText et_old_pwd;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.et_password2)
    private EditText et_password2;

    /**
     * No setup is needed; all work happens in submit.
     */
    @Override
    protected void init() {

    }


    /**
     * Bound to the submit button; each failed check shows a toast and returns before any request
     * is sent.
     */
    @Event(R.id.btnPwdSubmit)
    private void submit(View v){
        final EGRequestParams params=new EGRequestParams();

        // Only emptiness is checked here; whether the old password is correct is left to the
        // server.
        final String strOldPwd=et_old_pwd.getText().toString();
        if(StringUtils.isEmpty(strOldPwd)){
            showCustomToast("请输入旧账号！");
            return;
        }

        final String strPwd=et_password.getText().toString();
        if(StringUtils.isEmpty(strPwd)){
            showCustomToast("请输入新密码！");
            return;
        }

        String strPwd2=et_password2.getText().toString();
        if(StringUtils.isEmpty(strPwd2)){
            showCustomToast("请再次确认新密码！");
            return;
        }

        // Runs only after both entries are known non-empty, so a mismatch toast never stands in
        // for a blank field.
        if(!StringUtils.equals(strPwd, strPwd2)){
            showCustomToast("两次密码不一致！");
            return;
        }

        params.addBodyParameter("id",""+ SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("password",strPwd);
        params.addBodyParameter("old_password",strOldPwd);

        // Server-side validation failures reach only whatever HttpUtil does, since complete is
        // empty.
        HttpUtil.post(this, UrlConfig.USER_CHAGE_PWD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("修改成功！");
                // The locally saved password is replaced only after the server reports success.
                SpfHelper.getInstance(ChangePwdActivity.this).savePwd(strPwd);
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }



}
