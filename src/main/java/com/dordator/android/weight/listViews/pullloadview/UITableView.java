/*
 * Pull-to-refresh list: a SwipeRefreshLayout around the wrapper RecyclerView. Pulls reach a
 * PullCallback through refresh(), and downward scrolls reach it through checkLoadMore(). The
 * loadingMore flag and the refreshing state keep a second load from starting until the caller
 * answers with setComplete(). initLoad starts the first refresh by hand.
 */
package com.dordator.android.weight.listViews.pullloadview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.List;

/**
 * 下拉刷新、滚到底部加载更多的列表。
 * 刷新或加载更多开始后，由调用方在数据返回后调用 setComplete() 结束。
 */
public class UITableView extends SwipeRefreshLayout {
	private final RecyclerView listView;
	private PullCallback pullCallback;
	private boolean loadMoreEnabled;
	/**
	 * True from onLoadMore until setComplete or a refresh, which stops repeated triggers while
	 * scrolling continues.
	 */
	private boolean loadingMore;

	public UITableView(Context context) {
		this(context, null);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new RecyclerView(context);
		addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, View child) {
				// The direct child is the FrameLayout wrapper, so the check runs on the inner
				// list; a pull refreshes only when the list is at the top.
				return getRecyclerView().canScrollVertically(-1);
			}
		});
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		getRecyclerView().addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
				// Only a positive dy, meaning scrolling toward the end, can trigger loading more.
				if (dy > 0) {
					checkLoadMore();
				}
			}
		});
	}

	public android.support.v7.widget.RecyclerView getRecyclerView() {
		return listView.getRecyclerView();
	}

	public void setDelegate(UITableViewDelegate delegate) {
		listView.setDelegate(delegate);
	}

	/** 保存该列表的引用（可为 null）并重绘所有行 */
	public void setDataSource(List<?> dataSource) {
		listView.setDataSource(dataSource);
	}

	/**
	 * Same effect as setDataSource.
	 */
	public void updateList(List<?> dataSource) {
		listView.setDataSource(dataSource);
	}

	/** 设置是否允许滚到底部时加载更多 */
	public void isLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}

	public void setPullCallback(PullCallback pullCallback) {
		this.pullCallback = pullCallback;
	}

	/** 显示刷新状态并调用 PullCallback.onRefresh() 开始首次加载 */
	public void initLoad() {
		// setRefreshing(true) shows the spinner but does not fire the OnRefreshListener, hence the
		// direct call to refresh().
		setRefreshing(true);
		refresh();
	}

	/** 结束下拉刷新或加载更多的状态 */
	public void setComplete() {
		loadingMore = false;
		setRefreshing(false);
	}

	private void refresh() {
		// A refresh clears the load-more flag, so loading more can trigger again after the
		// refreshed data arrives.
		loadingMore = false;
		if (pullCallback != null) {
			pullCallback.onRefresh();
		}
	}

	private void checkLoadMore() {
		// The local flags are checked first, then the callback's own loading state and end-of-data
		// answer.
		if (!loadMoreEnabled || pullCallback == null || loadingMore || isRefreshing()
				|| pullCallback.isLoading() || pullCallback.hasLoadedAllItems()) {
			return;
		}
		android.support.v7.widget.RecyclerView.LayoutManager manager = getRecyclerView().getLayoutManager();
		if (manager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
			loadingMore = true;
			pullCallback.onLoadMore();
		}
	}
}
