/*
 * Shows an organization's activity entries as a paged pull-to-refresh list, fetched from the
 * server and bound row by row into a UITableView. init reads the organization id and name from the
 * fragment arguments, makes the list the table's data source and this fragment its delegate,
 * installs the pull callbacks and then calls initLoad. Each getData call posts an offset ("first")
 * and a page size ("count") and appends the returned JSON array to the same shared list, while
 * onRefresh resets the offset and empties the list first. Tapping a row opens that entry's detail
 * page in an HTML activity.
 */
package com.dordator.android.happystudy.fragments;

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
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

@ContentView(R.layout.activity_refresh_view)
public class MechanismFragment3 extends BaseAppFragment implements UITableViewDelegate {
    @ViewInject(R.id.listView)
    private UITableView listView;

    /**
     * Shared row store: getData appends to it, onRefresh clears it and onBindData reads it by
     * position, so it has to stay in step with what the table shows.
     */
    private JSONArray list;

    private int orgId;
    private String orgName;
    /**
     * Offset of the next page; success adds 10 per non-empty page (0, 10, 20, ...), which lines up
     * with count.
     */
    private int first = 0;
    private int count = 10;
    @Override
    protected void init(View view) {

        list = new JSONArray();

        // With no arguments, orgId stays 0 and orgName stays null, and both are still used in
        // requests and rows.
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            orgId = bundle.getInt("id");
            orgName = bundle.getString("orgName");
        }

        // The data source, delegate, load-more flag, divider and pull callback are all set before
        // initLoad is called last.
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(getActivity(), LinearLayoutManager.VERTICAL));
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
                // Offset reset and clear come before the fetch so the refreshed page starts at row
                // 0 and old rows are not kept twice.
                first = 0;
                list.clear();
                getData();
            }

            @Override
            public boolean isLoading() {
                // Both flags are constant false: no loading state or end-of-data is tracked here,
                // and an empty page only leaves first unchanged.
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });
    }


    private  void getData()
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("first",""+first);
        para.addBodyParameter("count",""+count);
        para.addBodyParameter("org_id",""+orgId);
        HttpUtil.postNoProcess(UrlConfig.ORG_ACTIVITY, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // Null or empty results change neither the offset nor the list; e.g. first = 10
                // and 7 returned rows give a list 7 rows longer and first = 20.
                JSONArray midList = JSON.parseArray(s);
                if(midList!=null&&midList.size()>0)
                {
                    first +=10;
                    list.addAll(midList);
                }
                listView.setDataSource(list);
            }

            @Override
            public void complete(String s) {
                // complete hands control back to the table through setComplete.
                listView.setComplete();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {

        // Inflating against the parent with attachToRoot false lets the row layout's own layout
        // params apply without adding the view to the parent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_mechanism_3, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        // obj is final so the click listener below captures this row's object, not whatever the
        // holder shows later.
        final  JSONObject obj = list.getJSONObject(i);
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_PATH+obj.getString("image_path"));
        holder.txtName.setText(obj.getString("title"));
        String strTime = DateTimeUtil.longToDate(obj.getLong("add_date"),"yyyy-MM-dd  HH:mm");

        holder.txtTime.setText(strTime);
        // Every row shows the same organization name taken from the arguments, not a field of the
        // row.
        holder.orgName.setText(orgName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b  = new Bundle();
                // The detail URL carries the row's id as the "id" query parameter.
                b.putString("to_url",UrlConfig.ORG_INFO_DETAIL+"?id="+obj.getInteger("id"));
                startActivity(CommHtmlActivity.class, "活动",b);
            }
        });


    }

    /**
     * Caches the row's four views; its own onClick and onLongClick do nothing, as the row click is
     * set on itemView in onBindData.
     */
    public  class MyViewHolder extends BaseViewHolder
    {
        private ImageView pic;
        private TextView txtName;
        private TextView txtTime;

        private TextView orgName;
        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView)itemView.findViewById(R.id.pic);
            txtName = (TextView)itemView.findViewById(R.id.txtName);
            txtTime = (TextView)itemView.findViewById(R.id.txtTime);
            orgName = (TextView)itemView.findViewById(R.id.orgName);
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
