/*
 * Shows a paged list of nearby organizations fetched by the device's position. init wires the list
 * view and registers with LocationHelper as an observer. It starts the first load only if the
 * application already holds a positive coordinate pair; otherwise update() starts it when a
 * location arrives. Each load posts the offset first, the page size count and the coordinates, and
 * appends a non-empty reply to the shared array list. onBindData fills rows from that array and
 * opens MechanismActivity on a tap.
 */
package com.dordator.android.happystudy.activitys.study;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.mail.MechanismActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.base.utils.LocationHelper;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.Observable;
import java.util.Observer;

/**
 * 附近机构
 * */
@ContentView(R.layout.activity_refresh_view)
public class WhereGoLearnActivity extends BaseAppActivity implements UITableViewDelegate,Observer {
    @ViewInject(R.id.listView)
    private UITableView listView;

    /**
     * Application object whose latlng_x and latlng_y are read in init and again in update.
     */
    private BaseAppApplication app;
    /**
     * Coordinates sent with each request; a value of zero or less counts as no position yet, which
     * gates the first load.
     */
    private double latlng_x;
    private double latlng_y;
    /**
     * Offset of the next page: reset to 0 on refresh and advanced by count after each non-empty
     * page, so it runs 0, 10, 20.
     */
    private int first = 0;
    private int count=10;
    /**
     * The one array behind the list view: requests append to it, and onBindData reads rows from it
     * by position.
     */
    private JSONArray list;
    @Override
    protected void init() {
        setTitle("去哪学");
        app = (BaseAppApplication) App.app();
        LocationHelper.getInstance(this).setObserver(this);
        list = new JSONArray();
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
        initEvent();
        latlng_x = app.latlng_x;
        latlng_y = app.latlng_y;
        // Without a position yet, update() makes the first load: a load from 0,0 could land after it.
        if (latlng_x > 0 && latlng_y > 0) listView.initLoad();
    }


    private void initEvent() {
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                getData();
            }

            @Override
            public void onRefresh() {
                // Refresh restarts from offset 0 and drops the old rows before the request, so the
                // reply replaces the list instead of extending it.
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

    /**
     * Posts one page request, with numbers sent as decimal strings, e.g. 30.5 becomes "30.5";
     * success updates the shared list and complete calls setComplete on the list view.
     */
    private void getData() {
        EGRequestParams params=new EGRequestParams();
        String strId=("" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("first", first + "");
        params.addBodyParameter("count", count+"");
        params.addBodyParameter("latlng_x", latlng_x+"");
        params.addBodyParameter("latlng_y", latlng_y+"");
        HttpUtil.post(this, UrlConfig.APP_WHERE_LEAN, params, new HttpUtil.Ok() {
            @Override
            public void success(String strDatas) {
                JSONArray nowList = JSON.parseArray(strDatas);
                // A null or empty reply leaves first unchanged, so the next load-more asks for the
                // same offset again.
                if(nowList!=null&&nowList.size()>0){
                    first+=count;
                    list.addAll(nowList);
                }
                // Called even for an empty page, so a list cleared by refresh is shown empty.
                listView.setDataSource(list);
            }

            @Override
            public void complete(String strDatas) {
                listView.setComplete();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this)
                .inflate(R.layout.list_item_where_to_lean, null, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int i) {
             MyViewHolder myViewHolder=(MyViewHolder)holder;
            final JSONObject object=list.getJSONObject(i);
            myViewHolder.clazz.setText(object.getString("org_name"));
            myViewHolder.descripe.setText(object.getString("teacher_number") + "位老师 （" + object.getString("comment_number") + "评价）");
            myViewHolder.room_ratingbar.setRating(object.getFloatValue("grade"));


                myViewHolder.distance.setVisibility(View.VISIBLE);
                // The distance is divided as a float, so 1500 shows as 1.5km.
                myViewHolder.distance.setText((object.getFloat("distance")/1000)+"km");


        ImageUtil.ShowIamge(myViewHolder.pic, UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path"));
            // object is final so the listener opens MechanismActivity for this row's id, grade and
            // org_name, with org_name also passed to startActivity.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", object.getInteger("id"));
                    bundle.putFloat("grade", object.getFloatValue("grade"));
                    bundle.putString("orgName",object.getString("org_name"));
                    startActivity(MechanismActivity.class,object.getString("org_name"), bundle);
                }
            });

        myViewHolder.address.setText(object.getString("org_addr"));

    }

    /**
     * Location callback. It copies the app's coordinates and starts the first load only while no
     * positive pair is stored; after that, later fixes are ignored and requests keep the first
     * position.
     */
    @Override
    public void update(Observable observable, Object data) {

        // reload once a location arrives if none was known before
        if(latlng_x <= 0 || latlng_y <= 0){
            latlng_x = app.latlng_x;
            latlng_y = app.latlng_y;
            listView.initLoad();
        }


    }

    /**
     * Looks up the row's child views once per holder, so a bind does not search the layout again.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView pic;
        private TextView clazz,descripe,distance,address;
        private RatingBar room_ratingbar;
        public MyViewHolder(View itemView) {
            super(itemView);
            clazz=(TextView)itemView.findViewById(R.id.clazz);
            descripe=(TextView) itemView.findViewById(R.id.descripe);
            distance=(TextView)itemView.findViewById(R.id.distance);
            pic=(ImageView)itemView.findViewById(R.id.pic);
            room_ratingbar=(RatingBar)itemView.findViewById(R.id.room_ratingbar);
            address=(TextView)itemView.findViewById(R.id.address);
        }

        /**
         * Row taps go through the listener onBindData sets on itemView; onLongClick returning
         * false leaves long presses unconsumed.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
