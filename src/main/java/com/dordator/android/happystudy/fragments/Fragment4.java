/*
 * Builds the "me" screen. init hides the family entries for user type 30 and wires three menu
 * entries, while the @Event methods handle taps on the avatar, QR code, password and phone
 * entries. Profile data is not loaded in init but on every onResume, which parses the stored user
 * JSON and fills the avatar, name and ID, so edits made on other screens appear on return.
 * onResume also stores userName, and for type 30 qucodeUrl, and onRqClick later forwards userName.
 * The QR screen therefore gets a name only after a signed-in resume has run.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.me.BabyManageActivity;
import com.dordator.android.happystudy.activitys.me.ChangePwdActivity;
import com.dordator.android.happystudy.activitys.me.ChangeTelActivity;
import com.dordator.android.happystudy.activitys.me.MySettingActivity;
import com.dordator.android.happystudy.activitys.me.MyShareActivity;
import com.dordator.android.happystudy.activitys.me.PersionDetailActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;

/**
 * 我的界面
 */
@ContentView(R.layout.fragment4)
public class Fragment4 extends BaseAppFragment {


    @ViewInject(R.id.txtUID)
    private TextView txtUID;

    @ViewInject(R.id.divBaby)
    private LinearLayout divBaby;


    //我的分享
    @ViewInject(R.id.myshare)
    private LinearLayout myShare;

    //家庭设置
    @ViewInject(R.id.babymanager)
    private LinearLayout babymanager;

    //我的设置
    @ViewInject(R.id.mysetting)
    private LinearLayout mysetting;

    @ViewInject(R.id.txtName)
    private TextView txtName;


    @ViewInject(R.id.imgHead)
    private ImageView imgHead;

    /**
     * Holds the raw real_name from the last onResume, without the 未设置 fallback used for display.
     * It is null until a signed-in resume has run.
     */
    public String userName;

    /**
     * Set only in the type 30 branch of onResume. It is not passed to the QR screen, which
     * receives logo_path, user type, id and name instead.
     */
    public String qucodeUrl;


    @Override
    protected void init(View mainView) {

        // Type 30 hides both the baby section and the family-settings entry. Other types keep the
        // visibility the layout gives them.
        if (SpfHelper.getInstance(getActivity()).getUserType() == 30) {
            divBaby.setVisibility(View.GONE);
            babymanager.setVisibility(View.GONE);
        }

        //我的分享
        myShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MyShareActivity.class, "我的分享");
            }
        });


        //家庭设置
        babymanager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BabyManageActivity.class, "宝贝管理");
            }
        });

        //我的设置
        mysetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MySettingActivity.class, "我的设置");
            }
        });

    }

    /**
     * 刷新头像
     */
    @Override
    public void onResume() {
        super.onResume();

        // Nothing is refreshed when the user is not signed in, so the views keep whatever they
        // last showed.
        if (SpfHelper.getInstance(getActivity()).hasSignIn()) {

            String user = PreferencesUtil.getUser(getActivity());
            // The stored user string is one JSON object whose nested teacherInfo or parInfo object
            // holds the profile fields read below.
            JSONObject jsonObject = JSON.parseObject(user);

            // Type 30 reads teacherInfo and also captures qr_code_path. Every other type reads
            // parInfo.
            if (SpfHelper.getInstance(getActivity()).getUserType() == 30) {
                JSONObject jo = jsonObject.getJSONObject("teacherInfo");
                String logoPath = jo.getString("logo_path");
                // The image URL is BASE_IMAGE_PATH with logo_path appended as-is: a logo_path of
                // "a/b.png" is requested as that base followed by "a/b.png".
                ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + logoPath);
                String name = jo.getString("real_name");
                // An empty name is displayed as 未设置, but userName keeps the raw value, so the QR
                // screen can still receive an empty name.
                if (StringUtils.isEmpty(name)) {
                    name = "未设置";
                }
                txtName.setText(name);
                // Shows "ID:" followed by the uuid, for example "ID:1234".
                txtUID.setText("ID:" + jo.getString("uuid"));
                qucodeUrl = jo.getString("qr_code_path");
                userName = jo.getString("real_name");

            } else {
                JSONObject jo = jsonObject.getJSONObject("parInfo");
                String logoPath = jo.getString("logo_path");
                ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + logoPath);
                String name = jo.getString("real_name");
                if (StringUtils.isEmpty(name)) {
                    name = "未设置";
                }
                txtName.setText(name);
                userName = jo.getString("real_name");
                txtUID.setText("ID:" + jo.getString("uuid"));
            }
        }
    }


    @Event(R.id.imgHead)
    private void btnHeadClick(View view) {

        Bundle b = new Bundle();
        b.putString("Client_id", SpfHelper.getInstance(getActivity()).getMyClientId());
        b.putInt("id", SpfHelper.getInstance(getActivity()).getMyUserId());
        b.putInt("fromType", 2);

        // The two checks are separate ifs that differ only in the user_type sent. A user type
        // other than 30 or 40 opens nothing.
        if(SpfHelper.getInstance(getActivity()).getUserType()==40){
            //家长
            Bundle bundle = new Bundle();
            bundle.putInt("id", SpfHelper.getInstance(getActivity()).getMyUserId());
            bundle.putInt("user_type", 40);
            startActivity(PersionDetailActivity.class, "详细资料", bundle);
        }

        if(SpfHelper.getInstance(getActivity()).getUserType()==30){
            //老师
            Bundle bundle = new Bundle();
            bundle.putInt("id", SpfHelper.getInstance(getActivity()).getMyUserId());
            bundle.putInt("user_type", 30);
            startActivity(PersionDetailActivity.class, "详细资料", bundle);
        }

    }

    @Event(R.id.rq)
    private void onRqClick(View view){
        Bundle bundle = new Bundle();
        bundle.putString("logo_path", SpfHelper.getInstance(getActivity()).getLogoPath());
        // Numbers go into the bundle as strings, so user type 30 becomes "30".
        bundle.putString("user_type", "" + SpfHelper.getInstance(getActivity()).getUserType());
        bundle.putString("user_id", "" + SpfHelper.getInstance(getActivity()).getMyUserId());
        // userName comes from the last onResume and is null if none has run while signed in.
        bundle.putString("real_name", userName);
        startActivityForResult(PersionQRcodeActivity.class, "二维码", bundle);

    }

    /**
     * 修改密码
     *
     * @param view
     */
    @Event(R.id.changepwd)
    private void onChangePwd(View view) {
        startActivity(ChangePwdActivity.class, "修改密码");


    }

    /**
     * 修改手机号
     *
     * @param view
     */
    @Event(R.id.changephone)
    private void onChangeTel(View view) {
        startActivity(ChangeTelActivity.class, "修改手机号");

    }
}
