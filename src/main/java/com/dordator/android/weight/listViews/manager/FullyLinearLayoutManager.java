/*
 * LinearLayoutManager whose only change is the default layout params given to rows inflated
 * without any.
 */
package com.dordator.android.weight.listViews.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 线性布局：列表按内容测量全部行（可嵌套在滚动控件或其它列表的行里），
 * 未带布局参数的行（inflate 时 parent 为 null）占满列表的宽（纵向）或高（横向）
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		// Used when a row has no layout params. Instead of wrap content on both axes, the row
		// fills the list's width in vertical mode, or its height in horizontal mode.
		return getOrientation() == VERTICAL
				? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
