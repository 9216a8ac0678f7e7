/*
 * Registers a new account by phone number: two check boxes pick the account type, a tap on the
 * code text requests an SMS code, and the register button posts phone, code and password. A
 * successful code request starts a once-per-second countdown on the handler, with time as its only
 * counter. A successful registration saves the raw response, connects the IM controller with the
 * returned client_id and replaces this screen with the main screen.
 */
package com.dordator.android.happystudy.activitys.aboutMe;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.widget.CheckBox;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseAppActivity {

    //家长传40 老师传30
    private int type = 40;


    @ViewInject(R.id.et_tel)
    private EditText et_tel;

    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.et_password2)
    private EditText et_password2;

    @ViewInject(R.id.rdParent)
    private CheckBox rdParent;

    @ViewInject(R.id.rdTeacher)
    private CheckBox rdTeacher;

    //获取验证码剩余时间
    private int time = 60;

    @ViewInject(R.id.txt_yzm)
    private TextView txtYzm;


    @Override
    protected void init() {
        rdParent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    type = 40;
                    rdTeacher.setChecked(false);
                }
            }
        });

        rdTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    type=30;
                    rdParent.setChecked(false);
                }
            }
        });
    }

    @Event({R.id.txt_yzm})
    private void onGetCode(View view){
        EGRequestParams params = new EGRequestParams();
        String strTel = et_tel.getText().toString();
        if(StringUtils.isEmpty(strTel)){
            showCustomToast("请输入手机号码！");
            return;
        }
        params.addBodyParameter("mobile",strTel);

        HttpUtil.post(this, UrlConfig.COMM_GET_CODE, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showCustomToast("获取成功!");
                handler.sendEmptyMessage(1);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event({R.id.btn_register})
    private void onBtnRegister(View view){
        EGRequestParams params = new EGRequestParams();
        String strTel = et_tel.getText().toString();
        if(StringUtils.isEmpty(strTel)){
            showCustomToast("请输入手机号码！");
            return;
        }
        String strYzm = et_yzm.getText().toString();
        if(StringUtils.isEmpty(strYzm)){
            showCustomToast("请输验证码！");
            return;
        }

        String strPwd = et_password.getText().toString();
        if(StringUtils.isEmpty(strPwd)){
            showCustomToast("请输入密码！");
            return;
        }

        String strPwd2 = et_password2.getText().toString();
        if(StringUtils.isEmpty(strPwd2)){
            showCustomToast("请确认密码！");
            return;
        }

        if(!StringUtils.equals(strPwd2,strPwd)){
            showCustomToast("两次密码不一致！");
            return;
        }

        params.addBodyParameter("mobile",strTel);
        params.addBodyParameter("mobile_veri_code",strYzm);
        params.addBodyParameter("password",strPwd);
        // This first value is always overwritten below, and any type other than 40 selects the
        // teacher endpoint.
        String url= UrlConfig.USER_PARENT_REGISTER;
        if(type==40)
            url=UrlConfig.USER_PARENT_REGISTER;
        else
            url=UrlConfig.USER_TEACHER_REGISTER;
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showCustomToast("注册成功!");
                // The whole response string is stored as the user record. Only client_id is read
                // back from it, as the IM token.
                PreferencesUtil.saveUser(RegisterActivity.this,str);
                JSONObject jsonObject= JSON.parseObject(str);
                afterLogin(jsonObject.getString("client_id"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Handles message 1 on the thread that created the activity. While time is 0 or more, the code
     * text is greyed out, disabled and labelled with the seconds left, and another message 1 is
     * queued a second later. Starting from 60, the labels run from 60 down to 0, about 61 seconds
     * in all. The tick that finds time at -1 restores the text and resets time.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(time>=0) {
                        txtYzm.setTextColor(Color.parseColor("#a9a9a9"));
                        txtYzm.setBackgroundResource(R.drawable.grey_stroke_bg);
                        txtYzm.setEnabled(false);
                        txtYzm.setText(time + "s后重新获取");
                        time--;
                        sendEmptyMessageDelayed(1, 1000);
                    }else{
                        time=60;
                        txtYzm.setTextColor(Color.parseColor("#50a3ef"));
                        txtYzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        txtYzm.setText("发送验证码");
                        txtYzm.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Connects IM before navigating. Because of finish(), Back does not return to registration.
     */
    private void afterLogin(String token) {
        IMController.getInstance(this).connect(token);
        goToMainActivity();

    }

    private void goToMainActivity(){
        startActivity(MainActivity.class,"忆学乐");
        finish();
    }
}
