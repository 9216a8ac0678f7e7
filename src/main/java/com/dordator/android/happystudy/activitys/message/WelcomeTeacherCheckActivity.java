/*
 * Lets the user accept or refuse a request identified by link_id. The sender's details come from
 * the launching intent rather than from a fetch. init copies link_id, the sender name, logo and
 * content from the extras straight into the views, and maps the radio group to statu. The confirm
 * button posts only link_id and statu to the audit endpoint and closes the screen from the success
 * callback.
 */
package com.dordator.android.happystudy.activitys.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
import com.dordator.android.weight.listViews.RecyclerView;

@ContentView(R.layout.activity_teacher_audit)
public class WelcomeTeacherCheckActivity extends BaseAppActivity {
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtSigin)
    private TextView txtSigin;
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;
    private int link_id;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.MybabyRecyclerView)
    private RecyclerView mybabyRecyclerView;
    private JSONArray array;

    /**
     * Each field is replaced by the extra of the same key in init; Bundle.getString yields null
     * for a key that is absent.
     */
    private String send_notice_logo="",send_notice_name="",send_notice_id="",content="";


    /**
     * Starts at 1, and onBtnOk has no radio check, so submitting before any button is picked sends
     * 1.
     */
    private int statu=1;
    @Override
    protected void init() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            link_id=bundle.getInt("link_id");
            send_notice_logo= bundle.getString("send_notice_logo");
            send_notice_name=bundle.getString("send_notice_name");
            send_notice_id=bundle.getString("send_notice_id");
            content=bundle.getString("content");
            txtName.setText(send_notice_name);
            txtSigin.setText(content);
            // The avatar address is BASE_IMAGE_PATH plus the logo passed in the extras.
            ImageUtil.ShowHeader(imgHeader, UrlConfig.BASE_IMAGE_PATH+send_notice_logo);

        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.radagree){
                    LogUtil.i("同意");
                    statu=1;
                }else{
                    LogUtil.i("拒绝");
                    // Any checked id other than radagree counts as refuse (2).
                    statu=2;
                }
            }
        });


    }

    @Event(R.id.btnOk)
    private void onBtnOk(View view){



        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", ""+link_id);
        // statu is sent as invest_state, matching the value set by the radio listener.
        params.addBodyParameter("invest_state",""+statu);

        HttpUtil.post(this, UrlConfig.WELCOM_TEACHER_AUDIT, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The screen closes without a toast; complete does nothing.
                finish();
            }
            @Override
            public void complete(String str) {
            }
        });

    }

}
