/*
 * Base class for the app's activities. The parent class sets the layout and binds views during
 * onCreate; after that, the toolbar is wrapped in a ToolbarManager and the subclass's init runs
 * once. One loading dialog per activity is created on first use, reused, and closed in onDestroy.
 * The Up arrow finishes the screen. The start helpers build intents through buildIntent, which
 * BaseAppFragment shares, so a title always travels in the same extra.
 */
package com.dordator.android.happystudy.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.core.base.BaseToolBarActivity;

/**
 * App 的 Activity 基类：布局和注入由父类完成后调用一次 init()；菜单、加载框、提示和带标题的跳转。
 */
public abstract class BaseAppActivity extends BaseToolBarActivity {

    /** 跳转时标题放在这个 extra 里，BaseToolBarActivity 读取它 */
    public static final String ACTIVITY_TITLE = "activityTitle";
    /**
     * Every for-result launch from an activity or a BaseAppFragment uses this one code, so
     * onActivityResult handlers see 1 no matter which screen was opened.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Protected so subclasses can swap the toolbar menu whenever they need to, including after a
     * network reply.
     */
    protected ToolbarManager mToolbarManager;
    /**
     * Null until showLoadingDialog first runs; after that, the same dialog is reused for the
     * activity's lifetime.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, so that subclasses may already use mToolbarManager inside init;
        // toolbar is set up by the parent's onCreate.
        mToolbarManager = new ToolbarManager(toolbar);
        init();
    }

    /** 布局已设置、控件已绑定后调用一次 */
    protected abstract void init();

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the window is torn down, so it does not
        // outlive its activity.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home; returning true marks it handled
        // after the screen is closed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            // Taps outside the dialog do not dismiss it; only dismissLoadingDialog or a cancel
            // gesture allowed by the dialog's defaults can close it.
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // The message is updated even when the dialog is already up, so a second call just changes
        // the text.
        mLoadingDialog.setMessage(msg);
        // Skips showing while the activity is finishing, and avoids calling show on a dialog that
        // is already visible.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showCustomToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 居中提示，文字上方带图标 */
    public void showCustomToast(String msg, int drawableRes) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so the 60 is not scaled by screen density.
        box.setPadding(60, 60, 60, 60);
        // ARGB value: black at alpha 0xCC (about 80% opaque) behind the white text.
        box.setBackgroundColor(0xCC000000);
        ImageView img = new ImageView(this);
        img.setImageResource(drawableRes);
        box.addView(img);
        TextView txt = new TextView(this);
        txt.setText(msg);
        txt.setTextColor(0xFFFFFFFF);
        box.addView(txt);
        Toast toast = new Toast(this);
        toast.setView(box);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void startActivity(Class<?> cls, String title) {
        // Passes null extras, so the intent carries only the title.
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras) {
        startActivity(buildIntent(this, cls, title, extras));
    }

    public void startActivityForResult(Class<?> cls, String title, Bundle extras) {
        startActivityForResult(buildIntent(this, cls, title, extras), REQUEST_CODE);
    }

    /** 标题为 null 时不放，extras 里已有的标题保留（BaseAppFragment 也用它） */
    static Intent buildIntent(Context context, Class<?> cls, String title, Bundle extras) {
        Intent intent = new Intent(context, cls);
        // Extras are copied first and the title second, so a non-null title overwrites any
        // ACTIVITY_TITLE already inside extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (title != null) {
            intent.putExtra(ACTIVITY_TITLE, title);
        }
        return intent;
    }

    /** 菜单直接填进 Toolbar，所以在 onCreateOptionsMenu 之外（如请求回来后）也能换菜单 */
    public static class ToolbarManager {
        private final Toolbar toolbar;

        public ToolbarManager(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public void createMenu(int menuRes) {
            // Clearing first stops repeated calls from piling the items of several menus onto one
            // toolbar.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuRes);
        }
    }
}
