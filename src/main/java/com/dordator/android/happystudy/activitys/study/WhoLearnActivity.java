/*
 * Shows a paged list of people near the device, fetched from the server by position, each opening
 * StudentDetailActivity on a tap. init reads the application's stored coordinates and registers
 * with LocationHelper. The first load starts at once if a positive pair is known, or else from
 * update() when a location arrives. Each request posts first, count and the coordinates; a
 * non-empty reply is appended to the shared array list that onBindData reads rows from.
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
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppApplication;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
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
 * 谁在学
 * */
@ContentView(R.layout.activity_refresh_view)
public class WhoLearnActivity extends BaseAppActivity implements UITableViewDelegate,Observer {
    @ViewInject(R.id.listView)
    private UITableView listView;

    /**
     * first is the offset of the next page and count the page size; refresh resets first to 0.
     */
    private int first = 0;
    private int count=10;
    /**
     * Source of the latlng_x and latlng_y values copied in init and in update.
     */
    private BaseAppApplication app;
    private double latlng_x;
    private double latlng_y;
    /**
     * Single array shown by the list view; the same instance is handed to setDataSource, so clear
     * and addAll change what is displayed.
     */
    private JSONArray list;
    @Override
    protected void init() {
        setTitle("谁在学");
        list = new JSONArray();
        app = (BaseAppApplication) App.app();
        LocationHelper.getInstance(this).setObserver(this);
        // The position is copied before the list is wired; only update() can replace it, and only
        // while it is not a positive pair.
        latlng_x = app.latlng_x;
        latlng_y = app.latlng_y;
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
        initEvent();
        if (latlng_x > 0 && latlng_y > 0) listView.initLoad(); // else update() loads
    }


    private void initEvent() {
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                getData();
            }

            @Override
            public void onRefresh() {
                // Reset the offset and drop the old rows first, so the reply starts a fresh list
                // rather than extending it.
                first = 0;
                list.clear();
                getData();
            }

            @Override
            public boolean isLoading() {
                // Both answers are fixed at false whatever the request state.
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });
    }
    /**
     * LocationHelper callback. It acts only while no positive pair is stored: it copies the app's
     * coordinates and starts the first load. Later fixes leave the coordinates and the list alone.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (latlng_x <= 0 || latlng_y <= 0) {

            latlng_x = app.latlng_x;
            latlng_y = app.latlng_y;
            listView.initLoad();

        }
    }
    /**
     * Builds one page request from first, count and the coordinates; success appends the page and
     * complete calls setComplete on the list view.
     */
    private void getData() {
        EGRequestParams params=new EGRequestParams();
        String strId=("" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("first", first + "");
        params.addBodyParameter("count", count+"");
        params.addBodyParameter("latlng_x", latlng_x+"");
        params.addBodyParameter("latlng_y", latlng_y+"");
        HttpUtil.post(this, UrlConfig.APP_WHO_LEAN, params, new HttpUtil.Ok() {
            @Override
            public void success(String strDatas) {
                JSONArray nowList = JSON.parseArray(strDatas);
                if(nowList!=null&&nowList.size()>0){
                    // The offset advances by count only after a non-empty page.
                    first+=count;
                    list.addAll(nowList);
                }
                // Runs even for an empty reply, so a list cleared by refresh is shown empty.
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
                .inflate(R.layout.list_item_user, null, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Binds row i of list: name, avatar, age, sex icon, distance and signature, plus a tap that
     * opens the person's details.
     */
    @Override
    public void onBindData(BaseViewHolder holder, int i) {
        MyViewHolder myViewHolder=(MyViewHolder)holder;
        final JSONObject object=list.getJSONObject(i);
        myViewHolder.txtName.setText(object.getString("real_name"));
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(myViewHolder.pic,strHead);
        // A missing or non-positive birthday shows 未知; otherwise DateTimeUtil gives the age in
        // years and 岁 is appended.
        Long time=object.getLong("birthday");
        if(time==null||time<=0){
            myViewHolder.txtAge.setText("未知");
        }else{
            myViewHolder.txtAge.setText((DateTimeUtil.getAgeByTimeMap(time))+"岁");
        }

        int sex=object.getIntValue("sex");
        // Sex 2 is female (as in Helper): icon_weman. Every other value, including a missing field
        // read as 0, shows icon_man.
        if(sex==2){
            myViewHolder.imgSex.setImageResource(R.drawable.icon_weman);
        }else {
            myViewHolder.imgSex.setImageResource(R.drawable.icon_man);
        }
        // Integer division truncates: 1500 gives 1km and 999 gives 0km; a missing or negative
        // distance also shows 0km.
        Long dis=object.getLong("distance");
        if(dis!=null&&dis>=0){
            myViewHolder.distance.setText(dis/1000+"km");
        }else{
            myViewHolder.distance.setText("0km");
        }
        myViewHolder.txtSubTitle.setText(object.getString("signature"));
        // id is read at bind time into a final local, so the tap passes this row's id; getIntValue
        // gives 0 if the field is absent.
        final int id=object.getIntValue("id");
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id",id);
                startActivity(StudentDetailActivity.class,object.getString("real_name"), bundle);
            }
        });

    }

    /**
     * Caches the views of the list_item_user row; the name view is the one with id clazz.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView pic;
        private TextView txtName,txtAge,txtSubTitle,distance;
        private ImageView imgSex;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtName=(TextView)itemView.findViewById(R.id.clazz);
            pic=(ImageView)itemView.findViewById(R.id.pic);
            txtAge=(TextView)itemView.findViewById(R.id.txtAge);
            imgSex=(ImageView)itemView.findViewById(R.id.sex);
            txtSubTitle=(TextView)itemView.findViewById(R.id.txtSubTitle);
            distance=(TextView)itemView.findViewById(R.id.distance);
        }

        /**
         * Row taps use the listener onBindData sets on itemView; onLongClick returning false
         * leaves long presses unconsumed.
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
