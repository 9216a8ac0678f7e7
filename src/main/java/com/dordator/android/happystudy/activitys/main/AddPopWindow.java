/*
 * Builds a drop-down menu, half the screen wide, with four entries whose click listeners act
 * through the hosting Activity given to the constructor. Three entries open another screen and
 * then dismiss the popup. The qiehuan entry signs the user out: it wipes stored user data,
 * disconnects instant messaging and push, opens the login screen and finishes the host.
 * showPopupWindow toggles the popup, dropping it below an anchor view when hidden and dismissing
 * it when showing.
 */
package com.dordator.android.happystudy.activitys.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.arrownock.exception.ArrownockException;
import com.arrownock.push.IAnPushRegistrationCallback;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.aboutMe.LoginActivity;
import com.dordator.android.happystudy.activitys.comm.CommonScanActivity;
import com.dordator.android.happystudy.activitys.me.MySettingActivity;
import com.dordator.android.happystudy.activitys.study.CircleAddActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;

/**
 * 点击+的弹出框
 */
public class AddPopWindow extends PopupWindow {

    /**
     * Root of the inflated add_popup_dialog layout. The four entry views are looked up inside it,
     * so the layout must contain all four ids, or findViewById returns null and the
     * setOnClickListener calls below throw.
     */
    private View conentView;
    LinearLayout fenxiangLayout = null;
    LinearLayout saoyisaoLayout = null;
    LinearLayout qiehuanLayout = null;
    LinearLayout shezhiLayout = null;

    /**
     * The Activity is final because every listener captures it to start screens, and the sign-out
     * listener also finishes it.
     */
    public AddPopWindow(final Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.add_popup_dialog, null);
        // Display width in pixels, halved below: on a 1080-pixel-wide display the popup is 540
        // pixels wide.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w /2);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);

        /**
         * 设置布局里控件的点击事件
         */
        fenxiangLayout = (LinearLayout) conentView.findViewById(R.id.menu_fenxiang);
        saoyisaoLayout = (LinearLayout) conentView.findViewById(R.id.menu_saoyisao);
        qiehuanLayout = (LinearLayout) conentView.findViewById(R.id.menu_qiehuan);
        shezhiLayout = (LinearLayout) conentView.findViewById(R.id.menu_shezhi);

        // 设置每个子布局的事件监听器
        //添加学习圈
        fenxiangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent();
                mainIntent.setClass(context, CircleAddActivity.class);
                mainIntent.putExtra("activityTitle", "学习圈");
                context.startActivity(mainIntent);
                // Dismissed after startActivity, so the menu closes as the next screen opens.
                dismiss();

            }
        });
        saoyisaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent();
                mainIntent.setClass(context, CommonScanActivity.class);
                mainIntent.putExtra("activityTitle", "二维码扫描");
                context.startActivity(mainIntent);

                dismiss();

            }
        });
        // Sign-out order: both stores of user data are wiped first, then instant messaging is
        // disconnected and push is unbound, unregistered and disabled. Only after that is the chat
        // state cleared and the login screen started.
        qiehuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //清除所有
                PreferencesUtil.cleanUser();
                SpfHelper.getInstance(context).clearUserInfo();
                //断开即时通讯
                IMController.getInstance(context).disconnect(true);
                //断开推送
                IMController.getInstance(context).unbindAnPush();
                // Both registration callbacks are empty, so sign-out neither waits for nor checks
                // the unregister result, and it continues the same way on success or error.
                BaseAppApplication.anPush.unregister(new IAnPushRegistrationCallback()

                {
                    @Override
                    public void onSuccess(String platform) {

                    }


                    @Override
                    public void onError(ArrownockException e) {

                    }
                });

                BaseAppApplication.anPush.disable();

                Intent mainIntent = new Intent();
                mainIntent.setClass(context, LoginActivity.class);

                ChatV2.clear();

                context.startActivity(mainIntent);
                // Finishing the host takes it off the back stack, so pressing back on the login
                // screen does not return to the signed-out session.
                context.finish();

                dismiss();
            }
        });
        shezhiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent();
                mainIntent.setClass(context, MySettingActivity.class);

                context.startActivity(mainIntent);

                dismiss();
            }
        });

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // The x offset is half the anchor's raw layout-param width. A fixed 100-pixel width gives
        // 50, while under integer division WRAP_CONTENT (-2) gives -1 and MATCH_PARENT (-1) gives
        // 0. The y offset is always 18 pixels.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);

        } else {
            this.dismiss();
        }
    }
}
