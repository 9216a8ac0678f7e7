/*
 * First step of password recovery. The user asks for a verification code for a phone number, then
 * submits the number and the code for the server to check. A successful code request starts a
 * countdown on the send button, driven by the handler sending message 1 to itself. When the
 * check's reply body is empty, the second step opens with the number in the bundle under "mobile".
 * A non-empty body is shown as a toast.
 */
package com.dordator.android.happystudy.activitys.aboutMe;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.dordator.android.http.EGRequestParams;

/**
 * 找回密码页面1
 */
@ContentView(R.layout.find_password_one)
public class ForgetPasswordActivity1 extends BaseAppActivity {
    @ViewInject(R.id.et_tel)
    private EditText et_tel;
    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;
    @ViewInject(R.id.tv_send_yzm)
    private TextView tvSendYZM;
    /**
     * Seconds left before the code can be requested again. It is set to 60 in init and after each
     * countdown ends.
     */
    private int time;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:{
                    // Trace: starting at 60, each tick shows the value, decrements it and reposts
                    // after 1000 ms, so the button shows 60 down to 0. When time reaches -1, the
                    // button resets to 60 and is enabled again.
                    if(time<0){
                        time=60;
                        tvSendYZM.setTextColor(Color.parseColor("#FFFFFF"));
                        tvSendYZM.setBackgroundResource(R.drawable.textview_style);
                        tvSendYZM.setText("获取验证码");
                        tvSendYZM.setEnabled(true);
                    }else{
                        tvSendYZM.setTextColor(Color.parseColor("#a9a9a9"));
                        tvSendYZM.setBackgroundResource(R.drawable.grey_stroke_bg);
                        tvSendYZM.setEnabled(false);
                        tvSendYZM.setText(time+"s后重新获取");
                        time--;
                        // The message reposts itself, so the loop stops only through the time<0
                        // branch above.
                        this.sendEmptyMessageDelayed(1,1000);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void init() {
        time = 60;
        tvSendYZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });
    }

    /**
     * 请求获取验证码
     */
    private void getCode(){
        EGRequestParams params = new EGRequestParams();
        final String strTel = et_tel.getText().toString();
        // Only an empty number is rejected here, and any other text is sent as typed.
        if(StringUtils.isEmpty(strTel)){
            showCustomToast("请输入手机号码！");
        } else {
            params.addBodyParameter("mobile",strTel);
            HttpUtil.post(ForgetPasswordActivity1.this, UrlConfig.COMM_GET_CODE, params, new HttpUtil.Ok() {
                @Override
                public void success(String s) {
                    showCustomToast("获取成功!");
                    // The countdown starts only on success, so a failed request leaves the button
                    // enabled for a retry.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void complete(String s) {

                }
            });
        }
    }

    /**
     * 下一步按钮
     */
    @Event(R.id.btnNext)
    private void onNext(View view) {
        final String strTel = et_tel.getText().toString();
        // The number is checked first and the code second, so only the first missing field is
        // reported.
        if(StringUtils.isEmpty(strTel)){
            showCustomToast("请输入手机号码！");
        } else {
            final String et_yzmText = et_yzm.getText().toString();
            if(StringUtils.isEmpty(et_yzmText)){
                showCustomToast("请输入验证码！");
            } else {
                EGRequestParams params = new EGRequestParams();
                params.addBodyParameter("mobile",strTel);
                params.addBodyParameter("val_code",et_yzmText);   //验证码
                HttpUtil.post(ForgetPasswordActivity1.this, UrlConfig.COMM_VAL_CODE, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String s) {
                        // An empty or null reply means the code was accepted, and any other text
                        // is the server's error message.
                        if(s !=null && !s.equals("")){
                            showCustomToast(s);
                        } else {
                            Bundle bundle = new Bundle();
                            // The number goes with the intent so that the second step knows which
                            // account to update.
                            bundle.putString("mobile",strTel);
                            startActivity(ForgetPasswordActivity2.class,"新密码",bundle);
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
