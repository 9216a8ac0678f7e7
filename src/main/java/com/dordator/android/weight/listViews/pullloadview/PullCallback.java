package com.dordator.android.weight.listViews.pullloadview;

/**
 * UITableView 的下拉刷新 / 上拉加载回调，在主线程调用
 */
public interface PullCallback {

	void onLoadMore();

	void onRefresh();

	/** 为 true 时不触发加载更多 */
	boolean isLoading();

	/** 每次滚到底部时询问；为 true 时不再触发加载更多 */
	boolean hasLoadedAllItems();
}
