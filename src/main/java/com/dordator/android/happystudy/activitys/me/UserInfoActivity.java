/*
 * Sets up a screen that acts as its own UITableViewDelegate: it inflates list_item_shareandcollect
 * rows through MyViewHolder and keeps a ClassModel list that init creates empty. onBindData, the
 * holder's click handlers and the delayed refresh task have empty bodies or branches, so rows get
 * no data from here.
 */
package com.dordator.android.happystudy.activitys.me;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.models.ClassModel;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 */
@ContentView(R.layout.activity_userinfo)
public class UserInfoActivity extends BaseAppActivity implements UITableViewDelegate {

    private List<ClassModel> list;

    private Handler mHandler = new Handler();

    @Override
    protected void init() {
        list = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent and attachToRoot false, so the layout params on the row's
        // XML root are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_shareandcollect, null, false);
        return new UserInfoActivity.MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {

    }


    public class MyViewHolder extends BaseViewHolder {

        private String descripe;

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long clicks unconsumed.
            return false;
        }
    }

    /**
     * run posts a second task on mHandler 2000 ms later, which reads the isRefresh flag fixed at
     * construction.
     */
    class MyRunnable implements Runnable {
        boolean isRefresh;

        public MyRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isRefresh) {
                    }
                }
            }, 2000);
        }

    }

}
