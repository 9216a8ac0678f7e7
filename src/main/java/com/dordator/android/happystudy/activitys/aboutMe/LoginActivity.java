/*
 * Login screen. It posts the account name and password. On success it turns the JSON reply into a
 * User, caches the related lists, stores credentials and session details, connects the messaging
 * service, opens the main screen and registers push channels. The reply's user_type decides
 * whether the name, photo and id come from teacherInfo or parInfo. afterLogin uses
 * attionController, created in the login handler, and userController, created in init, so both
 * must have run first.
 */
package com.dordator.android.happystudy.activitys.aboutMe;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.arrownock.exception.ArrownockException;
import com.arrownock.push.IAnPushRegistrationCallback;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.main.MainActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.controller.AttionController;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.controller.UserController;
import com.dordator.android.happystudy.im.Controller.UserManager;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.AttionModel;
import com.dordator.android.happystudy.models.User;
import com.dordator.android.http.EGRequestParams;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseAppActivity {
    private UserController userController;

    /**
     * Created again on each login tap and later used by afterLogin.
     */
    private AttionController attionController;
    private static String LOG_TAG = "LoginActivity====";
    @ViewInject(R.id.edtName)
    private EditText edtName;
    @ViewInject(R.id.edtPwd)
    private EditText edtPwd;

    private TextView register;
    private boolean doubleBackToExistPressedOnce = false;

    /**
     * 登录
     */
    @Event(R.id.btnLogin)
    private void onBtnOk(View view) {
        // This runs before the fields are checked, so even a rejected tap replaces the controller.
        attionController = new AttionController();
        EGRequestParams params = new EGRequestParams();
        final String strUserName = edtName.getText().toString();
        if (StringUtils.isEmpty(strUserName)) {
            showCustomToast("请输入账号！");
        } else {
            final String strPwd = edtPwd.getText().toString();
            if (StringUtils.isEmpty(strPwd)) {
                showCustomToast("请输入密码！");
            } else {
                params.addBodyParameter("user_name", strUserName);
                params.addBodyParameter("password", strPwd);
                HttpUtil.post(this, UrlConfig.USER_LOGIN, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String s) {
                        // The raw reply is stored before any parsing, so it is saved even if a
                        // later field read fails.
                        PreferencesUtil.saveUser(LoginActivity.this,s);
                        JSONObject data = JSON.parseObject(s);
                        User user = new User();
                        user.clientId = data.getString("client_id");
                        user.userName = data.getString("user_name");
                        user.usertype = data.getInteger("user_type");
                        user.arrownockId = data.getString("arrownock_id");
                        // Example: user_type 30 reads teacherInfo. Any other value, such as a
                        // parent's, reads parInfo.
                        if (user.usertype == 30) {
                            //用户类型为老师
                            JSONObject teacherInfo = data.getJSONObject("teacherInfo");
                            user.logoPath = teacherInfo.getString("logo_path");
                            user.realName = teacherInfo.getString("real_name");
                            user.userId = teacherInfo.getInteger("id");
                            // The photo URL and the logo path both come from logo_path.
                            user.userPhotoUrl = teacherInfo.getString("logo_path");
                        } else {
                            JSONObject parentInfo = data.getJSONObject("parInfo");
                            user.logoPath = parentInfo.getString("logo_path");
                            user.realName = parentInfo.getString("real_name");
                            user.userId = parentInfo.getInteger("id");
                            user.userPhotoUrl = parentInfo.getString("logo_path");
                        }
                        // The fields are read again here rather than reusing strUserName and
                        // strPwd, so text edited while the request was in flight is what gets
                        // saved.
                        afterLogin(edtName.getText().toString(),edtPwd.getText().toString(),user,data);
                    }

                    @Override
                    public void complete(String s) {

                    }
                });
            }
        }
    }

    /**
     * 注册按钮
     */
    @Event(R.id.txtRegister)
    private void OnRegister(View view) {
        startActivity(RegisterNewActivity.class, "注册");
    }

    @Event(R.id.txtForgetPwd)
    private void onForgetPassword(View view) {
        startActivity(ForgetPasswordActivity1.class, "找回密码");
    }

    // 推送
    private String payload;

    private void checkBundle() {
        if (getIntent().hasExtra("payload")) {
            payload = getIntent().getStringExtra("payload");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void init() {
        // The toolbar exists only after setContentView, which must precede init.
        hideToolBar();
        userController = new UserController(LoginActivity.this);
    }


    /**
     * 登陆成功方法
     */
    private void afterLogin(String userName, String pwd, User user, JSONObject data) {

        // Each of the four arrays is stored with its own type constant so the entries can be told
        // apart later.
        attionController.add(data.getJSONArray("teachers"), AttionModel.TYPE_TEACHER);// 缓存至数据库
        attionController.add(data.getJSONArray("courses"), AttionModel.TYPE_COURSE);// 缓存至数据库
        attionController.add(data.getJSONArray("childrens"), AttionModel.TYPE_CHILD);// 缓存至数据库
        attionController.add(data.getJSONArray("orgs"), AttionModel.TYPE_ORG);// 缓存至数据库

        // This saves the name and password as typed, together with the server's user details.
        SpfHelper.getInstance(LoginActivity.this).saveUserInfo(userName, pwd,
                user.userName, user.userId, user.clientId,
                user.usertype, user.arrownockId, user.logoPath,
                user.realName);


        // 向UserManager中设置当前用户
        UserManager.getInstance(LoginActivity.this).setCurrentUser(user);
        // The current user is set just above, before the contacts are loaded for that user.
        userController.initContractsToDb();// 获取所有当前用户在联系人数据库中

        // The messaging calls run in order: connect with the client id, bind push, then sync
        // history.
        IMController.getInstance(LoginActivity.this).connect(user.clientId);
        IMController.getInstance(LoginActivity.this).bindAnPush();
        IMController.getInstance(LoginActivity.this).syncHistory();
        // finish() only schedules closing, so the push registration below still runs after the
        // main screen is started.
        goToMainActivity();

        //注册推送频道
        List<String> channels = new ArrayList<String>();
        // A missing "channels" array leaves the list empty, and registration still goes ahead.
        JSONArray channelIds = data.getJSONArray("channels");
        if (channelIds != null) {
            for (int i = 0; i < channelIds.size(); i++) {
                // Each element is turned into a string with toString, whatever its JSON type.
                channels.add(channelIds.get(i).toString());
            }
        }
        try {
            BaseAppApplication.anPush.register(channels, true,
                    new IAnPushRegistrationCallback() {

                        @Override
                        public void onSuccess(String arg) {
                            try {

                                // Push is enabled only after registration succeeds, and a
                                // registration error is ignored.
                                BaseAppApplication.anPush.enable();
                            } catch (ArrownockException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ArrownockException e) {

                        }
                    });
        } catch (Exception e) {
            // Any exception from register is only printed, and the login is not affected.
            e.printStackTrace();

        }
    }

    private void goToMainActivity() {
        startActivity(MainActivity.class, "忆学乐");
        finish();
    }

}
