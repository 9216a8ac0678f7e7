/*
 * Adds only a constructor to GridLayoutManager, giving a vertical grid with spanCount columns.
 */
package com.dordator.android.weight.listViews.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 纵向网格：列表按内容测量全部行（可嵌套在滚动控件或其它列表的行里）；spanCount 为 1 时即单列列表
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
