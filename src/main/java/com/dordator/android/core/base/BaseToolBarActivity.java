/*
 * Base activity that wraps each subclass layout inside a shared toolbar frame built by
 * ToolBarHelper. Calling setContentView with a layout id builds the helper, takes its toolbar and
 * title view, installs the combined view and makes the toolbar the support action bar. Titles then
 * go to the helper's title TextView in white. setContentView must run before setCustomView,
 * hideToolBar, showToolBar or the border setters, because they all use mToolBarHelper, which stays
 * null until then.
 */
package com.dordator.android.core.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.LogUtil;
import com.dordator.android.core.tools.ToolBarHelper;
import com.dordator.android.core.utils.StringUtils;

/**
 * 父类TooBaractivity
 */
public abstract class BaseToolBarActivity extends BaseActivity {

    private ToolBarHelper mToolBarHelper;

    public ToolBarHelper getToolBarHelper() {
        return mToolBarHelper;
    }
    public Toolbar toolbar;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("Acivity创建");
        // txtTitle is assigned only in setContentView, so that call must already have happened by
        // the time this block runs.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String strTitle = data.getString("activityTitle");
            // A missing or empty "activityTitle" extra leaves the title as it is.
            if (!StringUtils.isEmpty(strTitle)) {
                txtTitle.setText(strTitle);
                txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    public void setCustomView(int resoursId) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The view is inflated without a parent, so the helper gives it wrap-content size when it
        // inserts it.
        View mUserView = mInflater.inflate(resoursId, null);
        mToolBarHelper.setCustomView(mUserView);
    }

    public void hideToolBar() {
        mToolBarHelper.getToolBar().setVisibility(View.GONE);
    }

    public void showToolBar() {
        mToolBarHelper.getToolBar().setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // setTitle can be reached before setContentView has created the title view, and then it
        // does nothing.
        if (txtTitle != null) {
            txtTitle.setText(title);
            txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void setTitle(int titleId) {
        //  用 TextView 显示标题
        if (txtTitle != null) {
            String title = getResources().getString(titleId);
            txtTitle.setText(title);
            txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * 重写 setContentView 实现自定义布局
     */
    @Override
    public void setContentView(int layoutResID) {
        //  初始化自己的根布局
        mToolBarHelper = new ToolBarHelper(this, layoutResID);
        // 初始化Toolbar
        toolbar = mToolBarHelper.getToolBar();
        txtTitle = mToolBarHelper.getTxtTitle();


        // This calls the View overload, not this int override, so there is no recursion.
        setContentView(mToolBarHelper.getContentView());
        // 自定义的一些操作
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        // The toolbar becomes the action bar before getSupportActionBar is used below, so that
        // call returns this toolbar's bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 标题只在 txtTitle 里显示，Toolbar 自己不再显示 activity 的 label
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The hook runs last so that a subclass override sees the toolbar fully set up.
        onCreateCustomToolBar(toolbar);
    }

    /**用户自定义toolbar样式*/
    public void onCreateCustomToolBar (Toolbar toolbar) {

    }

    public void setTopBorderColor(int resorce) {
        View view = mToolBarHelper.getTopBorder();
        if (view != null) {
            view.setBackgroundResource(resorce);
        }
    }

    public void setTopBorderSize(int size) {
        View view = mToolBarHelper.getTopBorder();
        if (view != null) {
            // size is in pixels, because it is written straight into LayoutParams.height.
            view.getLayoutParams().height = size;
        }
    }

}
