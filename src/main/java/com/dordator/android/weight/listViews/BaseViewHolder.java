/*
 * ViewHolder base that the list adapter casts every holder to. Subclasses must implement both
 * handlers and attach them to views themselves, since nothing here registers them.
 */
package com.dordator.android.weight.listViews;

import android.view.View;

/**
 * 列表行的基类：子类实现点击与长按（由子类自行决定是否注册到控件上）
 */
public abstract class BaseViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
		implements View.OnClickListener, View.OnLongClickListener {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public abstract void onClick(View view);

	@Override
	public abstract boolean onLongClick(View view);
}
