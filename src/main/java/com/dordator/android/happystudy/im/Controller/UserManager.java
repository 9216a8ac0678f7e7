/*
 * Holds one process-wide current User behind a synchronized lazily created singleton.
 * getCurrentUser returns the set user only while its userId matches the id SpfHelper has stored;
 * otherwise it builds a fresh User from the stored login fields on every call.
 */
package com.dordator.android.happystudy.im.Controller;

import android.content.Context;

import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.User;

/**
 * 当前登录用户。登录时设置；没设置过或已换了用户（如注册后直接进入）时从保存的登录信息读出。
 */
public class UserManager {

    private static UserManager instance;
    private final Context context;
    private User currentUser;

    private UserManager(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public User getCurrentUser() {
        SpfHelper spf = SpfHelper.getInstance(context);
        if (currentUser != null && currentUser.userId == spf.getMyUserId()) {
            return currentUser;
        }
        // This rebuilt user is not cached into currentUser, so each call rereads the stored
        // values; userPhotoUrl simply repeats logoPath.
        User user = new User();
        user.userId = spf.getMyUserId();
        user.clientId = spf.getMyClientId();
        user.usertype = spf.getUserType();
        user.arrownockId = spf.getUserArrownockId();
        user.logoPath = spf.getLogoPath();
        user.userPhotoUrl = user.logoPath;
        user.realName = spf.getRealName();
        return user;
    }
}
