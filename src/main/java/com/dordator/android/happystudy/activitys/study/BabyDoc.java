/*
 * Shows the growth-record feed as a pull-to-refresh list paged by offset. init registers this
 * screen as an observer of LocationHelper, sets itself as the list's delegate and calls initLoad.
 * A pull-down resets the offset and clears the list, while a load-more keeps both; either way
 * getData is called. getData posts the current offset and page size, appends a non-empty page to
 * the shared list and advances the offset, then ends the list's loading state in complete. A
 * location update calls initLoad again, so a second load from offset 0 can overlap the first.
 */
package com.dordator.android.happystudy.activitys.study;

import android.os.Bundle;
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
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.base.utils.LocationHelper;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.utils.TimerHelper;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_refresh_view)
public class BabyDoc extends BaseAppActivity implements UITableViewDelegate, Observer {

    @ViewInject(R.id.listView)
    private UITableView listView;
    /**
     * Offset of the next page to request. It rises by count after each non-empty page and returns
     * to 0 on refresh.
     */
    private int first=0;
    /**
     * Page size, sent as "count" and also used as the step for first.
     */
    private int count=10;

    /**
     * Single array shared with the list view; pages are appended to it, and refresh clears it in
     * place.
     */
    private JSONArray list;
    private BaseAppApplication app;

    @Override
    protected void init() {
        setTitle("成长档案");
        list=new JSONArray();
        app=(BaseAppApplication) App.app();
        // Location updates arrive through update(), which reloads the list.
        LocationHelper.getInstance(this).setObserver(this);
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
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
                // Offset and rows are reset before requesting, so the first page is fetched again
                // from 0.
                first=0;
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

    @Override
    public void update(Observable o, Object arg) {
        // Any notification, whatever arg holds, calls initLoad again.
        listView.initLoad();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        String userId = SpfHelper.getInstance(this).getMyUserId() + "";
        params.addBodyParameter("first", first+"");

        params.addBodyParameter("count", count+"");
        // Snapshot of the offset this request asked for. success compares it with the live offset
        // and drops the page on a mismatch, e.g. a page requested at 10 whose reply arrives after
        // a refresh has set first back to 0.
        final int from = first;

        HttpUtil.post(this, UrlConfig.APP_GROWTH_DOC, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // 定位回来时会再刷新一次：两次都从 0 起时只用先到的那一页
                if (from != first) return;
               JSONArray midList = JSON.parseArray(data);
                if(midList!=null&&midList.size()>0){
                    // The offset moves by count only when the page has entries. An empty page
                    // leaves it unchanged, so the next load-more asks for the same offset.
                    first+=count;
                 list.addAll(midList);
                }
                // Set again after every accepted reply, including an empty page, so the view
                // rebinds from the same shared array.
                listView.setDataSource(list);

            }

            @Override
            public void complete(String data) {
                // setComplete does not depend on the offset check or on the page size tested in
                // success.
                listView.setComplete();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // Each record row uses item_baby_doc; the picture grid nested inside it is configured in
        // onBindData.
        View view = LayoutInflater.from(this).inflate(R.layout.item_baby_doc, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        JSONObject object=(JSONObject)list.get(i);
        String strHead=object.getString("children_logo");
        // An empty or missing logo skips the image load.
        if(!StringUtils.isEmpty(strHead)) {
            ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + strHead);
        }
        holder.name.setText(object.getString("children_name"));
        // add_date is divided by 1000 before formatting, e.g. 86400000 becomes 86400. Zero,
        // negative or missing values leave the date text untouched.
        long time=object.getLongValue("add_date");
        if(time>0){
            holder.date.setText(TimerHelper.getFromatDate("yyyy年MM月dd日",time/1000));
        }
        holder.courseTypeName.setText("  "+object.getString("course_type_name")+"  ");
        holder.courseName.setText("  "+object.getString("course_name")+"  ");
        // image_path holds a JSON array of relative image paths as a string; each entry is
        // prefixed with BASE_IMAGE_PATH when shown.
        final String sPic=object.getString("image_path");
        holder.content.setText(object.getString("content"));
       final JSONArray array= JSON.parseArray(sPic);
        holder.rec.setVisibility(View.GONE);
        if(array!=null){
            // The nested grid is made visible and populated only when there is at least one image;
            // it is hidden above, so a reused row shows no pictures of an earlier entry.
            if(array.size()>0){
                holder.rec.setVisibility(View.VISIBLE);
                holder.rec.setDataSource(array);
                holder.rec.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
                // The nested delegate captures this row's array, so each row's pictures and tap
                // target come from its own record.
                holder.rec.setDelegate(new UITableViewDelegate() {
                    @Override
                    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int position) {
                        View view = LayoutInflater.from(BabyDoc.this).inflate(R.layout.item_fragment3_item, null, false);
                        return new MyViewHolder2(view);
                    }

                    @Override
                    public void onBindData(BaseViewHolder baseViewHolder, int position) {
                        MyViewHolder2 holder = (MyViewHolder2) baseViewHolder;
                        ImageUtil.ShowIamge(holder.pic, UrlConfig.BASE_IMAGE_PATH + array.get(position).toString());
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle=new Bundle();
                                // Tapping any picture opens the browser titled 相册 with the list
                                // built from the record's whole image array under "images".
                                ArrayList<String> imgList= Helper.getList(array);
                                bundle.putSerializable("images", imgList);
                                startActivity(ImageBrowserActivity.class,"相册",bundle);
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Holder for one record row. Its click callbacks are empty; the only taps handled are on the
     * nested pictures.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView head;
        private TextView name;
        private TextView date;
        private TextView courseTypeName;
        private TextView courseName;
        private TextView content;
        private com.dordator.android.weight.listViews.RecyclerView rec;
        public MyViewHolder(View itemView) {
            super(itemView);
            rec=(com.dordator.android.weight.listViews.RecyclerView) itemView.findViewById(R.id.rec);
            head=(ImageView)itemView.findViewById(R.id.head);
            name= (TextView) itemView.findViewById(R.id.name);
            date= (TextView) itemView.findViewById(R.id.date);
            content=(TextView) itemView.findViewById(R.id.content);
            courseName=(TextView) itemView.findViewById(R.id.courseName);
            courseTypeName=(TextView) itemView.findViewById(R.id.courseTypeName);

        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
    /**
     * Holder for one picture cell inside a record's nested grid.
     */
    private class MyViewHolder2 extends BaseViewHolder {


        private ImageView pic;

        public MyViewHolder2(View itemView) {
            super(itemView);
          pic=(ImageView)itemView.findViewById(R.id.pic);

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
