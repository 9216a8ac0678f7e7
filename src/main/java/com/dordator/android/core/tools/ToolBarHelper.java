/*
 * Builds the shared activity frame. The constructor inflates the common layout and keeps its
 * toolbar, title view, top border and custom-view slot. It then inflates the caller's layout and
 * appends it, sized to match the parent, to the frame's LinearLayout. The caller installs
 * getContentView() as the activity content and uses the getters to style the toolbar.
 * setCustomView swaps the view in the toolbar's custom slot.
 */
package com.dordator.android.core.tools;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.core.R;

/**
 * Toolbar样式统一化帮助类
 */
public class ToolBarHelper {
	private static int[] ATTRS = {R.attr.windowActionBarOverlay, R.attr.actionBarSize};

	private TextView txtTitle;
	private Context mContext;
	private Toolbar mToolBar;
	private View mContentView;
	private View mUserView;
	private LayoutInflater mInflater;
	private FrameLayout frmCustomeView;
	public View topBorder;
	public TextView getTxtTitle() {
		return txtTitle;
	}
	public ToolBarHelper(Context context, int layoutId) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Order matters, because initUserView looks up linBox inside mContentView, which
		// initContentView sets.
		initContentView();
		initUserView(layoutId);
	}

	/**
	 * 初始化视图
	 */
	private void initContentView() {
		// This local shadows the field until the assignment below stores it.
		View mContentView = mInflater.inflate(R.layout.layout_activity, null);
		frmCustomeView= (FrameLayout) mContentView.findViewById(R.id.frmCustomeView);

		txtTitle=(TextView)mContentView.findViewById(R.id.txtTitle);


		mToolBar = (Toolbar) mContentView.findViewById(R.id.incBox);
		//支持toolbar上下边线的划分
		topBorder = mContentView.findViewById(R.id.topBorder);
		this.mContentView = mContentView;

	}

	/**
	 * 设置toolbar中的自定义布局文件
	 */
	public void setCustomView(View view) {
		// Clearing the slot first means it holds at most one custom view.
		frmCustomeView.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		frmCustomeView.addView(view, params);
	}

	/**
	 * 初始化继承 activity 的布局
	 */
	private void initUserView(int layoutId) {
		mUserView = mInflater.inflate(layoutId, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout rootBox = (LinearLayout) mContentView.findViewById(R.id.linBox);// 这里是获取我们自己的根布局创建方式和原始View是一致的
		// The user layout is added after the frame's existing children, below the toolbar in the
		// container.
		rootBox.addView(mUserView, params);
	}



	public View getContentView() {
		return mContentView;
	}

	public Toolbar getToolBar() {

		return mToolBar;
	}

	public View getTopBorder() {
		return  topBorder;
	}

}
