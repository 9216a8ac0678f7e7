/*
 * Checks under Robolectric that initLoad() on a UITableView triggers one refresh through its
 * PullCallback. It also checks that once the callback fills the data and calls setComplete(), the
 * delegate creates and binds one row per item. The rows list is shared by the data source, the
 * delegate and the callback, and refreshes sits in a one-element array so the anonymous callback
 * can change it.
 */
package com.dordator.android.weight.listViews.pullloadview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {

	/**
	 * A bare holder so the delegate can wrap a TextView; its click handlers do nothing.
	 */
	static class Holder extends BaseViewHolder {
		Holder(View itemView) {
			super(itemView);
		}

		@Override
		public void onClick(View view) {
		}

		@Override
		public boolean onLongClick(View view) {
			return false;
		}
	}

	@Test
	public void initLoadRefreshesThroughCallbackAndDelegateMakesRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final UITableView table = new UITableView(activity);
		final List<String> rows = new ArrayList<>();
		final int[] refreshes = {0};
		table.setDataSource(rows);
		table.setDelegate(new UITableViewDelegate() {
			@Override
			public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
				return new Holder(new TextView(parent.getContext()));
			}

			@Override
			public void onBindData(BaseViewHolder holder, int position) {
				((TextView) holder.itemView).setText(rows.get(position));
			}
		});
		table.setPullCallback(new PullCallback() {
			@Override
			public void onLoadMore() {
			}

			@Override
			public void onRefresh() {
				refreshes[0]++;
				rows.add("first");
				rows.add("second");
				table.setDataSource(rows);
				table.setComplete();
			}

			@Override
			public boolean isLoading() {
				return false;
			}

			@Override
			public boolean hasLoadedAllItems() {
				return false;
			}
		});
		// Attaching the table to a running activity gives it a size, so the RecyclerView lays out
		// child views.
		activity.setContentView(table);

		table.initLoad();
		// Runs the work queued on the paused main looper, layout included, before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, refreshes[0]);
		assertFalse(table.isRefreshing());
		RecyclerView list = table.getRecyclerView();
		assertEquals(2, list.getChildCount());
		assertEquals("first", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("second", ((TextView) list.getChildAt(1)).getText().toString());
	}
}
