/*
 * Row provider for the wrapped list: getItemViewHolder must return a BaseViewHolder subclass, and
 * onBindData receives an index into the data source.
 */
package com.dordator.android.weight.listViews;

import android.view.ViewGroup;

/**
 * 列表的行提供者：创建行并按数据源下标绑定数据
 */
public interface UITableViewDelegate {

	android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

	void onBindData(BaseViewHolder holder, int position);
}
