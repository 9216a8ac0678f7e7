/*
 * Changes the logged-in user's phone number in two steps: request a verification code for the new
 * number, then submit the number with that code. A successful code request starts a 60-second
 * countdown driven by a Handler that reposts itself every second, keeping the send-code button
 * disabled until the count drops below zero. Submitting posts the user id, the new number, the old
 * number read from the saved username, and the code; success saves the new number as the username
 * and closes the screen.
 */
package com.dordator.android.happystudy.activitys.me;

import android.graphics.Color;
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
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;

/**
 * 修改手机号码
 */
@ContentView(R.layout.activity_chnage_tel)
public class ChangeTelActivity extends BaseAppActivity{

    /**
     * Display of the current number, filled from the saved username.
     */
    @ViewInject(R.id.et_old_tel)
    private TextView et_old_tel;

    @ViewInject(R.id.et_new_tel)
    private EditText et_new_tel;

    @ViewInject(R.id.et_yzm)
    private EditText et_yzm;

    @ViewInject(R.id.txt_yzm)
    private TextView txtYzm;
    /**
     * Seconds left in the countdown; set to 60 after a code is sent and decremented on each
     * handler tick.
     */
    private int time;


    @Override
    protected void init() {
        et_old_tel.setText(SpfHelper.getInstance(this).getMyUsername());
    }



    /**
     * Asks the server to send a code to the entered new number; an empty field stops with a toast.
     */
    @Event(R.id.txt_yzm)
    private void onGetCode(View v){
        EGRequestParams params=new EGRequestParams();
        final String strNewTel=et_new_tel.getText().toString();
        if(StringUtils.isEmpty(strNewTel)){
            showCustomToast("请输入新手机号码！");
            return;
        }
        params.addBodyParameter("mobile",strNewTel);
        HttpUtil.post(this, UrlConfig.COMM_GET_CODE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                showCustomToast("获取成功!");
                // Starting at 60, the label runs from 60s down to 0s, 61 ticks in all, and the
                // button re-enables on the tick after 0s.
                time=60;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void complete(String result) {

            }
        });
    }


    /**
     * Message 1 is a countdown tick: it either shows the remaining seconds and schedules the next
     * tick one second later, or restores the button once time is negative.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Reached when time is -1, after the tick that displayed 0s, ending the loop.
                    if(time<0){
                        txtYzm.setTextColor(Color.parseColor("#50a3ef"));
                        txtYzm.setBackgroundResource(R.drawable.blue_stroke_bg);
                        txtYzm.setText("发送验证码");
                        txtYzm.setEnabled(true);

                    }
                    else {
                        txtYzm.setTextColor(Color.parseColor("#a9a9a9"));
                        txtYzm.setBackgroundResource(R.drawable.grey_stroke_bg);

                        // The button is disabled during the countdown so taps cannot request
                        // another code.
                        txtYzm.setEnabled(false);
                        txtYzm.setText(time + "s后重新获取");
                        // Decremented after display so the label shows the value before this tick.
                        time--;
                        sendEmptyMessageDelayed(1, 1000);
                    }
            }
        }
    };


    /**
     * Bound to the submit button; the new number and the code must both be non-empty before
     * anything is sent.
     */
    @Event(R.id.btnTelSubmit)
    private void submit(View v){

        final EGRequestParams params=new EGRequestParams();

        final String strNewTel=et_new_tel.getText().toString();
        if(StringUtils.isEmpty(strNewTel)){
            showCustomToast("请输入新手机号码！");
            return;
        }

        final String strYZM=et_yzm.getText().toString();
        if(StringUtils.isEmpty(strYZM)){
            showCustomToast("请输入验证码！");
            return;
        }

        params.addBodyParameter("user_id",""+SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("mobile",strNewTel);
        // The old number is the saved username, the same value shown in et_old_tel.
        params.addBodyParameter("old_mobile",SpfHelper.getInstance(this).getMyUsername());
        params.addBodyParameter("mobile_veri_code",strYZM);

        HttpUtil.post(this, UrlConfig.USER_CHANGE_TEL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The saved username becomes the new number, so later old_mobile values and the
                // displayed current number use it.
                SpfHelper.getInstance(ChangeTelActivity.this).saveUserName(strNewTel);
                showCustomToast("修改成!");
                finish();
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
