/*
 * Registers a new account: a segmented control picks the account type as a string value, a tap on
 * the code text requests an SMS code, and the register button posts phone, real name, code and
 * password. A successful code request starts a once-per-second countdown on the handler, with time
 * as its counter. On success the response is stored twice, as the raw user record and as separate
 * fields through SpfHelper. Then the IM controller connects with client_id and the main screen
 * replaces this one.
 */
package com.dordator.android.happystudy.activitys.aboutMe;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.AndroidSegmentedControlView;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_register_new)
public class RegisterNewActivity extends BaseAppActivity {

    //家长传40 老师传30
    private String type = "40";


    @ViewInject(R.id.et_tel)
    private EditText et_tel;

    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.et_password2)
    private EditText et_password2;

    @ViewInject(R.id.ed_real_name)
    private EditText ed_real_name;

    //获取验证码剩余时间
    private int time;

    @ViewInject(R.id.txt_yzm)
    private TextView txtYzm;

    @ViewInject(R.id.controlView)
    private AndroidSegmentedControlView controlView;



    /**
     * The surrounding spaces are part of the displayed labels.
     */
    private  String[] mItems = {"       我是家长       ", "       我是老师       "};



    @Override
    protected void init() {

        try{
            controlView.setItems(this.mItems, new String[]{"40", "30"});
            controlView.setDefaultSelection(0);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        controlView.setOnSelectionChangedListener(new AndroidSegmentedControlView
                .OnSelectionChangedListener() {

            @Override
            public void newSelection(String identifier, String value) {
                //家长默认值40 老师默认值30
                type = value;
            }
        });
        // The countdown can only start from getCode, which runs only through the click listener
        // attached below, so the first tick always sees 60.
        time=60;
        txtYzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });

    }


    /**
     * Sends only the phone number, and an empty field stops with a toast. The countdown begins
     * only in the success callback.
     */
    private void getCode(){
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
        String strName = ed_real_name.getText().toString();
        if(StringUtils.isEmpty(strName)){
            showCustomToast("请输入姓名！");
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
        params.addBodyParameter("real_name",strName);
        // Only the exact string "40" picks the parent endpoint; any other value picks the teacher
        // one.
        String url= UrlConfig.USER_PARENT_REGISTER;
        if("40".equals(type))
            url=UrlConfig.USER_PARENT_REGISTER;
        else
            url=UrlConfig.USER_TEACHER_REGISTER;
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showCustomToast("注册成功!");
                PreferencesUtil.saveUser(RegisterNewActivity.this,str);
                JSONObject jsonObject= JSON.parseObject(str);
                // user_type decides which nested object holds the profile: 30 reads teacherInfo,
                // and any other value reads parInfo. Its id, logo_path and real_name are saved
                // along with the phone and password as typed and the top-level user_name,
                // client_id, user_type and arrownock_id.
                JSONObject info = jsonObject.getJSONObject(jsonObject.getIntValue("user_type") == 30 ? "teacherInfo" : "parInfo");
                SpfHelper.getInstance(RegisterNewActivity.this).saveUserInfo(strTel, strPwd, jsonObject.getString("user_name"),
                        info.getIntValue("id"), jsonObject.getString("client_id"), jsonObject.getIntValue("user_type"),
                        jsonObject.getString("arrownock_id"), info.getString("logo_path"), info.getString("real_name"));
                afterLogin(jsonObject.getString("client_id"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Runs the code countdown: starting from 60, it shows 60 down to 0 once a second with the text
     * disabled. The tick that finds time at -1 restores the style, label and enabled state and
     * resets time to 60.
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
                        txtYzm.setTextColor(Color.parseColor("#FFFFFF"));
                        txtYzm.setBackgroundResource(R.drawable.textview_style);
                        txtYzm.setText("获取验证码");
                        txtYzm.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Uses client_id as the IM token before leaving. finish() removes this screen, so Back does
     * not return to registration.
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
