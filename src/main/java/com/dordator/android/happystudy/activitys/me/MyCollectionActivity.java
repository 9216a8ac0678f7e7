/*
 * Shows a pull-to-refresh list of collected works filled with blank ClassModel placeholders. init
 * connects the list, the delegate and the pull callbacks, then starts the first load. A refresh
 * starts a thread that posts a task 2 seconds later on the main-thread handler; that task appends
 * five items and marks the refresh complete. Load-more does nothing, and the callback always
 * reports that nothing is loading and more items remain.
 */
package com.dordator.android.happystudy.activitys.me;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.models.ClassModel;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品收藏
 */
@ContentView(R.layout.activity_refresh_view)
public class MyCollectionActivity extends BaseAppActivity implements UITableViewDelegate {
    /**
     * Created on the thread that builds the activity, so posted tasks touch the list view on that
     * thread.
     */
    private Handler mHandler = new Handler();

    @ViewInject(R.id.listView)
    private UITableView listView;
    /**
     * The same list object is passed to the view as its data source and updated in place by
     * getData.
     */
    private List<ClassModel> list;

    @Override
    protected void init() {

        list = new ArrayList<>();
        listView.setDataSource(list);
        listView.setDelegate(MyCollectionActivity.this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        initEvent();
        listView.initLoad();
    }

    private void initEvent() {
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // The new thread only schedules work on mHandler; getData and setComplete run on
                // the handler's thread.
                new Thread(new MyRunnable(true)).start();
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

    }

    private void getData() {
        // Items are appended, never cleared, so each refresh adds five: 5 after the first, 10
        // after the second.
        for (int i = 0; i < 5; i++) {
            list.add(new ClassModel());
        }

        listView.updateList(list);

    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Inflated without a parent, so the row layout's own layout parameters are not applied.
        view = View.inflate(this, R.layout.list_item_shareandcollect, null);

        return new MyViewHolder(view);
    }


    /**
     * No data is bound, so every row shows the layout as inflated.
     */
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {

    }

    public class MyViewHolder extends BaseViewHolder {

        private String descripe;

        public MyViewHolder(View itemView) {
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

    class MyRunnable implements Runnable {
        boolean isRefresh;

        public MyRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            // The 2000 ms delay stands in for loading time before items are added and the refresh
            // indicator stops.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRefresh) {
                        getData();
                        listView.setComplete();

                    }
                }
            }, 2000);
        }
    }

}
