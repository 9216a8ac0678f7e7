/*
 * Lists entries fetched from ORG_CLASS for one organisation, in a paged pull-to-refresh list with
 * divider lines. init takes the organisation id and name from the arguments, binds the shared
 * JSONArray, registers the row delegate, adds the divider and installs the pull callback before
 * initLoad. getData posts first, count and org_id through postNoProcess and appends each non-empty
 * page; a refresh clears the array and resets the offset first. Each row shows the image, title,
 * formatted add_date and the organisation name from the arguments. A tap opens ORG_INFO_DETAIL for
 * that entry in CommHtmlActivity.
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

/**
 * 机构班级
 */
@ContentView(R.layout.activity_refresh_view)
public class MechanismFragment2 extends BaseAppFragment implements UITableViewDelegate{

    private int orgId;                 //机构id
    /**
     * Shown unchanged in every row. It comes only from the arguments, so it stays null when none
     * are given.
     */
    private String orgName;            //机构名称
    @ViewInject(R.id.listView)
    private UITableView listView;
    private JSONArray list;            //数据集合
    private int first = 0, count = 10; //分页

    @Override
    protected void init(View mainView) {

        list = new JSONArray();
        //获取机构id和机构名称
        Bundle bundle = getArguments();
        if(bundle != null){
            orgId = bundle.getInt("id");
            orgName = bundle.getString("orgName");
        }
        listView.setDataSource(list);

        listView.setDelegate(this);

        listView.isLoadMoreEnabled(true);

        // Added once in init, because RecyclerView keeps every decoration added and repeated calls
        // would stack dividers.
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
                // The offset reset and the clear come before the request, so the first page
                // replaces the old rows instead of following them.
                first = 0;
                list.clear();
                getData();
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

        //请求参数
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("first", "" + first);
        para.addBodyParameter("count", "" + count);
        para.addBodyParameter("org_id", "" + orgId);

        HttpUtil.postNoProcess(UrlConfig.ORG_CLASS, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONArray midList = JSON.parseArray(str);
                if (midList != null && midList.size() > 0) {
                    // The offset grows by a fixed 10, which matches count only while count stays
                    // 10; after two full pages first is 20. An empty page leaves first unchanged.
                    first = first+10;
                    list.addAll(midList);
                }
                // Called even for an empty page, so the view redraws from the current array.
                listView.setDataSource(list);
            }

            @Override
            public void complete(String str) {
                listView.setComplete();
            }
        });
    }

    /**
     * 超类列表UI
     */
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_mechanism_3, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, int position) {
        final MyViewHolder holder = (MyViewHolder) viewHolder;
        final JSONObject obj = list.getJSONObject(position);
        //显示图片
        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_PATH + obj.getString("image_path"));
        holder.txtName.setText(obj.getString("title"));
        // The pattern puts two spaces between the date and the time.
        String strTime = DateTimeUtil.longToDate(obj.getLong("add_date"), "yyyy-MM-dd  HH:mm");
        holder.txtTime.setText(strTime);
        holder.orgName.setText(orgName);


        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // With an id of 7 the URL is ORG_INFO_DETAIL followed by "?id=7". A missing id
                // gives "?id=null", since getInteger returns null and string concatenation prints
                // it.
                bundle.putString("to_url", UrlConfig.ORG_INFO_DETAIL + "?id=" + obj.getInteger("id"));
                startActivity(CommHtmlActivity.class, "活动", bundle);
            }
        });
    }


    /**
     * Holds the row's views, looked up once per inflated item view for reuse when binding.
     */
    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView txtName, txtTime,orgName;
        public MyViewHolder(View itemView) {
            super(itemView);
            pic=(ImageView) itemView.findViewById(R.id.pic);
            txtName=(TextView)itemView.findViewById(R.id.txtName);
            txtTime=(TextView)itemView.findViewById(R.id.txtTime);
            orgName=(TextView)itemView.findViewById(R.id.orgName);
        }

        /**
         * Left empty because taps are handled by the itemView listener set in onBindData.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
