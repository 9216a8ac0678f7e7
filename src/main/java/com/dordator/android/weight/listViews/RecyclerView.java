/*
 * FrameLayout wrapping a support RecyclerView that has a vertical FullyLinearLayoutManager and an
 * inner adapter. The adapter forwards holder creation and binding to a UITableViewDelegate, and
 * its row count is the data source size. Both setters call notifyDataSetChanged, so rows are
 * rebuilt from the current delegate and list.
 */
package com.dordator.android.weight.listViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordator.android.weight.listViews.manager.FullyLinearLayoutManager;

import java.util.List;

/**
 * 包装了一个 support RecyclerView 的列表控件：行数取数据源的大小，行由 UITableViewDelegate 创建与绑定。
 * 默认为纵向线性布局。
 */
public class RecyclerView extends FrameLayout {
	private final android.support.v7.widget.RecyclerView recyclerView;
	private final Adapter adapter = new Adapter();
	private UITableViewDelegate delegate;
	/**
	 * Kept by reference, and only its size is read here; the delegate binds each row by position
	 * itself.
	 */
	private List<?> dataSource;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		recyclerView = new android.support.v7.widget.RecyclerView(context);
		recyclerView.setLayoutManager(new FullyLinearLayoutManager(context, FullyLinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public android.support.v7.widget.RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setDelegate(UITableViewDelegate delegate) {
		this.delegate = delegate;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 保存该列表的引用（可为 null）并重绘所有行；列表内容改变后再次传入即可刷新
	 */
	public void setDataSource(List<?> dataSource) {
		this.dataSource = dataSource;
		adapter.notifyDataSetChanged();
	}

	private class Adapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// viewType is always 0 here, because this adapter does not override getItemViewType.
			return delegate.getItemViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
			// Holders returned by the delegate must extend BaseViewHolder, or this cast fails.
			delegate.onBindData((BaseViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			// Zero until both the delegate and the data source are set, so the delegate calls
			// above never run with a null delegate.
			return delegate == null || dataSource == null ? 0 : dataSource.size();
		}
	}
}
