/*
 * Shows a paged news list in a UITableView whose data source is the single JSONArray list. POST
 * requests carrying the offset first and page size count fill it. Pull-to-refresh resets the
 * offset and clears the list before fetching; load-more fetches from the current offset; each
 * non-empty page is appended and advances the offset by 10. Location notifications reach update(),
 * which starts the table's initial load again, and a reply whose starting offset no longer matches
 * first is dropped. Each row shows an image, title, formatted time and a fixed org label, and a
 * tap opens the item's detail page in CommHtmlActivity.
 */
package com.dordator.android.happystudy.activitys.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.base.utils.LocationHelper;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_refresh_view)
public class YxlNews extends BaseAppActivity implements UITableViewDelegate, Observer {

    @ViewInject(R.id.listView)
    private UITableView listView;
    /**
     * The same array instance backs the table and onBindData, and it is cleared and appended in
     * place.
     */
    private JSONArray list;
    private BaseAppApplication app;

    /**
     * Offset of the next page to request. It advances by a literal 10 in success, so it stays in
     * step with count only while count is 10.
     */
    private int first = 0;
    private int count = 10;

    @Override
    protected void init() {
        setTitle("忆学乐资讯");

        list = new com.alibaba.fastjson.JSONArray();
        app = (BaseAppApplication) App.app();
        // Registers this activity so that LocationHelper notifications call update().
        LocationHelper.getInstance(this).setObserver(this);
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, LinearLayoutManager.VERTICAL));
        initEvent();
        listView.initLoad();
    }

    private void initEvent() {

        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                getData();

            }

            @Override
            public void onRefresh() {
                // Offset and list are reset before the request so the refreshed page starts from
                // row 0.
                first = 0;
                list.clear();
                getData();
            }

            @Override
            public boolean isLoading() {
                // Both answers are fixed at false, whatever requests are in flight and however
                // many items have loaded.
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });

    }

    @Override
    public void update(Observable observable, Object data) {
        listView.initLoad();
    }

    private void getData() {
        EGRequestParams egRequestParams = new EGRequestParams();
        egRequestParams.addBodyParameter("first", "" + first);
        egRequestParams.addBodyParameter("count", "" + count);
        // Offset at request time. Example: two refreshes both send first=0. The first reply finds
        // from 0 equal to first 0, appends its rows and moves first to 10; the second finds 0 not
        // equal to 10 and is dropped. If the first reply was empty, first stays 0 and the second
        // reply is still appended.
        final int from = first;

        HttpUtil.post(this, UrlConfig.YXL_NEWS_LIST, egRequestParams, new HttpUtil.Ok() {
            @Override
            public void success(String reponse) {
                // 定位回来时会再刷新一次：两次都从 0 起时只用先到的那一页
                if (from != first) return;
                JSONArray listMid = JSON.parseArray(reponse);
                // A null or empty page leaves the offset and list unchanged, so the next load-more
                // asks for the same offset.
                if (null != listMid && listMid.size() > 0) {
                    first += 10;


                    list.addAll(listMid);
                }
                // The same list is handed back to the table to refresh its rows.
                listView.setDataSource(list);
            }

            @Override
            public void complete(String reponse) {
                listView.setComplete();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this).inflate(
                R.layout.list_item_yxlnews, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {

        MyViewHolder viewHolder = (MyViewHolder) baseViewHolder;
        final JSONObject obj = list.getJSONObject(position);

        ImageUtil.ShowIamge(viewHolder.pic, UrlConfig.BASE_IMAGE_PATH + obj.getString("image_path"));

        viewHolder.txtName.setText(obj.getString("title"));
        String strTime = DateTimeUtil.longToDate(obj.getLong("add_date"), "yyyy-MM-dd  HH:mm");

        viewHolder.txtTime.setText(strTime);
        viewHolder.orgName.setText("忆学乐");


        // The listener is set again on every bind, so a recycled row opens the item now bound to
        // it; obj is the item read for this position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                // The detail address is ORG_INFO_DETAIL with the item id as a query, for example
                // ?id=42.
                b.putString("to_url", UrlConfig.ORG_INFO_DETAIL + "?id=" + obj.getInteger("id"));
                startActivity(CommHtmlActivity.class, "忆学乐资讯", b);
            }
        });

    }


    /**
     * Caches the four row views. Its own click handlers are empty, so row taps are handled only by
     * the listener set in onBindData.
     */
    public class MyViewHolder extends BaseViewHolder {


        private ImageView pic;
        private TextView txtName;
        private TextView txtTime;
        private TextView orgName;


        public MyViewHolder(View itemView) {
            super(itemView);

            pic = (ImageView) itemView.findViewById(R.id.pic);
            txtName = (TextView) itemView.findViewById(R.id.txtName);

            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

            orgName = (TextView) itemView.findViewById(R.id.orgName);


        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
