/*
 * Settings screen that shows the stored username and app version and sends taps to account
 * actions. Tapping the version runs an update check against the version URL. Logout clears stored
 * user data, disconnects IM and push, closes every activity and opens the login screen. The other
 * rows open the change-password, change-phone, about and help screens, and the help page depends
 * on the stored user type.
 */
package com.dordator.android.happystudy.activitys.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arrownock.exception.ArrownockException;
import com.arrownock.push.IAnPushRegistrationCallback;
import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.ClassModel;
import com.dordator.android.happystudy.utils.UpdateManager;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置
 */
@ContentView(R.layout.activity_setting)
public class MySettingActivity extends BaseAppActivity implements UITableViewDelegate {
    private Handler mHandler = new Handler();

    @ViewInject(R.id.txt_tel)
    private TextView txt_tel;

    @ViewInject(R.id.version_text)
    private TextView version_text;

    private List<ClassModel> list;

    @Override
    protected void init() {

        list = new ArrayList<>();
        // The stored username is shown in the phone-number row.
        txt_tel.setText(SpfHelper.getInstance(this).getMyUsername());
        String version = getVersion();
        version_text.setText("当前版本 " + version + "   ");
    }

    /**
     * Reads versionName from the package manager and returns "1.0" if the lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = View.inflate(this, R.layout.list_item_shareandcollect, null);

        return new MySettingActivity.MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {

    }

    @Event(R.id.version_text)
    private void update(View view) {
        // UpdateManager compares against the server answer from VERSION_CHECK.
        UpdateManager updateManager = new UpdateManager(this);
        updateManager.CheckVersion(MySettingActivity.this, UrlConfig.VERSION_CHECK);
    }

    @Event(R.id.logoOutBtn)
    private void loginOut(View view) {
        // Stored user data is cleared first, then IM is disconnected and push unbound. The push
        // unregister has empty callbacks, so its outcome is ignored. Every activity is finished
        // before the login screen starts, leaving login as the only screen.
        PreferencesUtil.cleanUser();
        SpfHelper.getInstance(this).clearUserInfo();
        IMController.getInstance(this).disconnect(true);
        IMController.getInstance(this).unbindAnPush();
        BaseAppApplication.anPush.unregister(new IAnPushRegistrationCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(ArrownockException e) {

            }
        });
        BaseAppApplication.anPush.disable();
       App.app().getAppManager().finishAllActivity();
        // The chat cache is also cleared so the next user starts without earlier conversations.
        ChatV2.clear();
        startActivity(LoginActivity.class, "登录");
    }

    /**
     * 修改密码
     *
     * @param view
     */
    @Event(R.id.rlChangePwd)
    private void onChangePwd(View view) {
        startActivity(ChangePwdActivity.class, "修改密码");
    }

    /**
     * 修改手机号
     *
     * @param view
     */
    @Event(R.id.rlChangeTel)
    private void onChangeTel(View view) {
        startActivity(ChangeTelActivity.class, "修改手机号");
    }

    /**
     * 关于我们
     *
     * @param view
     */
    @Event(R.id.rlAbout)
    private void onAboutUs(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("to_url", UrlConfig.ABOUT_US);
        // CommHtmlActivity receives the page address under "to_url".
        startActivity(CommHtmlActivity.class, "关于我们", bundle);
    }

    /**
     * 帮助中心
     *
     * @param view
     */
    @Event(R.id.rlHelp)
    private void onHelp(View view) {
        Bundle bundle = new Bundle();
        // User type 40 gets the parent help page; every other type gets the teacher help page.
        if (SpfHelper.getInstance(this).getUserType() == 40) {
            bundle.putString("to_url", UrlConfig.PARENT_HELP);
        } else {
            bundle.putString("to_url", UrlConfig.TEACHER_HELP);
        }

        startActivity(CommHtmlActivity.class, "帮助中心", bundle);
    }

    public class MyViewHolder extends BaseViewHolder {

        private String descripe;

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }

    }

    class MyRunnable implements Runnable {
        boolean isRefresh;

        public MyRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRefresh) {


                    }
                }
            }, 2000);
        }
    }

}
