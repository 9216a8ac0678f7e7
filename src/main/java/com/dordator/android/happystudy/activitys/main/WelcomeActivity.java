/*
 * Runs the splash screen, a fading welcome image. When the animation starts, a sign-in is sent
 * with the stored username and password. When it ends, the screen routes to MainActivity if a
 * sign-in is stored, or to LoginActivity otherwise. A successful login response fills a User,
 * records followed teachers, courses, children and orgs, saves the user, connects instant
 * messaging, loads contacts and registers push channels. The flags signingIn and animationEnded
 * make routing wait for whichever of the animation and the request finishes last. The activity
 * finishes after routing.
 */
package com.dordator.android.happystudy.activitys.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.arrownock.exception.ArrownockException;
import com.arrownock.push.IAnPushRegistrationCallback;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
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

public class WelcomeActivity extends Activity implements Animation.AnimationListener {

    private AttionController attionController;
    private ImageView imageView = null;
    private Animation alphaAnimation = null;
    private UserController userController;
    /** The stored account's sign-in is still on its way; the animation's end waits for it. */
    private boolean signingIn;
    /**
     * Set when the animation ends, so complete() knows to run the routing itself once the request
     * is done.
     */
    private boolean animationEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attionController=new AttionController();
        userController = new UserController(this);
        setContentView(R.layout.activity_welocome);

        imageView = (ImageView) findViewById(R.id.imgWelcome);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_welcome);
        alphaAnimation.setFillEnabled(true);
        // Fill-after keeps the image at the animation's last frame instead of snapping back before
        // the next screen appears.
        alphaAnimation.setFillAfter(true);
        imageView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {


        // The sign-in request goes out as soon as the animation starts, so the two overlap.
        autoSignIn();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animationEnded = true;
        // Example: if the animation ends first, this returns; complete() later clears signingIn,
        // sees animationEnded and calls back in to route. If the request finishes first,
        // complete() does nothing and routing happens here when the animation ends.
        if (signingIn) {
            return;
        }
        // The route depends only on the stored sign-in flag, not on whether the login request
        // succeeded.
        if (SpfHelper.getInstance(this).hasSignIn()) {
            // Already signed in.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Need to sign in
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the Activity's default key-down handling is skipped
        // for every key on this screen.
        return false;
    }

    /**
     * Without a stored sign-in no request is made and signingIn stays false, so the animation's
     * end routes straight to LoginActivity.
     */
    private void autoSignIn() {
        if (SpfHelper.getInstance(this).hasSignIn()) {


            EGRequestParams egRequestParams = new EGRequestParams();
            egRequestParams.addBodyParameter("user_name",
                    SpfHelper.getInstance(this).getMyUsername());
            egRequestParams.addBodyParameter("password",
                    SpfHelper.getInstance(this).getMyPwd());
            // Set before the request goes out, so an animation that ends meanwhile waits instead
            // of routing early.
            signingIn = true;
            HttpUtil.post(this, UrlConfig.USER_LOGIN, egRequestParams, new HttpUtil.Ok() {
                @Override
                public void success(String reponse) {

                    PreferencesUtil.saveUser(WelcomeActivity.this, reponse);
                    JSONObject jsonObject = JSON.parseObject(reponse);

                    final User user = new User();
                    user.clientId = jsonObject.getString("client_id");
                    user.userName = jsonObject.getString("user_name");
                    user.usertype = jsonObject.getInteger("user_type");
                    user.arrownockId = jsonObject.getString("arrownock_id");

                    // A user_type of 30 reads the profile from teacherInfo, and any other value
                    // reads it from parInfo. logo_path fills both logoPath and userPhotoUrl.
                    if (user.usertype == 30) {
                        JSONObject teacherInfo = jsonObject.getJSONObject("teacherInfo");
                        user.logoPath = teacherInfo.getString("logo_path");
                        user.realName = teacherInfo.getString("real_name");
                        user.userId = teacherInfo.getInteger("id");
                        user.userPhotoUrl = teacherInfo.getString("logo_path");
                    } else {
                        JSONObject parInfo = jsonObject.getJSONObject("parInfo");
                        user.logoPath = parInfo.getString("logo_path");
                        user.realName = parInfo.getString("real_name");
                        user.userId = parInfo.getInteger("id");
                        user.userPhotoUrl = parInfo.getString("logo_path");
                    }

                    // Passes the stored credentials rather than values from the response, so
                    // saveUserInfo rewrites the same username and password.
                    afterLogin(SpfHelper.getInstance(WelcomeActivity.this).getMyUsername(), SpfHelper.getInstance(WelcomeActivity.this).getMyPwd(), user, jsonObject);
                }

                @Override
                public void complete(String reponse) {
                    signingIn = false;
                    if (animationEnded) {
                        onAnimationEnd(alphaAnimation);
                    }
                }
            });
        }

    }

    /**
     * Order: followed lists are stored, user info saved, instant messaging connected with the
     * clientId, the current user set, contacts written to the database and push bound. All of this
     * happens before push registration.
     */
    private void afterLogin(final String userName, final String pwd, final User user, JSONObject data) {


        JSONArray teacherF= data.getJSONArray("teachers");
        attionController.add(teacherF, AttionModel.TYPE_TEACHER);

        JSONArray courseF= data.getJSONArray("courses");
        attionController.add(courseF, AttionModel.TYPE_COURSE);

        JSONArray childrenF= data.getJSONArray("childrens");
        attionController.add(childrenF, AttionModel.TYPE_CHILD);

        JSONArray orgF= data.getJSONArray("orgs");
        attionController.add(orgF, AttionModel.TYPE_ORG);

        SpfHelper.getInstance(this).saveUserInfo(userName, pwd, user.userName, user.userId, user.clientId, user.usertype, user.arrownockId, user.logoPath, user.realName);

        IMController.getInstance(this).connect(user.clientId);

        UserManager.getInstance(this).setCurrentUser(user);

        userController.initContractsToDb();
        IMController.getInstance(this).bindAnPush();

        List<String> channels = new ArrayList<String>();
        //客户端的推送通道的Id
        JSONArray channelIds = data.getJSONArray("channels");
        // A missing channels array leaves the list empty and registration still runs. Each element
        // is added through toString.
        if(channelIds!=null){
            for(int i=0;i<channelIds.size();i++){
                channels.add(channelIds.get(i).toString());
            }
        }

        try {
            BaseAppApplication.anPush.register(channels, true, new IAnPushRegistrationCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // Push is enabled only after registration reports success; the error
                        // callback does nothing.
                        BaseAppApplication.anPush.enable();
                    } catch (ArrownockException exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onError(ArrownockException exception) {
                }
            });
        } catch (Exception ex) {
            // Any exception from register is printed and ignored, and the rest of the sign-in is
            // unaffected.
            ex.printStackTrace();
        }
    }

}
