/*
 * Shows a paged list of nearby teachers from the server, ordered by the device's position as sent,
 * with a tap opening TeacherDetailActivity. init wires the list and registers with LocationHelper.
 * The first load runs at once when the application already has a positive coordinate pair, or else
 * from update() once a location arrives. Each request posts the offset first, page size count and
 * the coordinates; a non-empty reply is appended to the shared array list. onBindData builds each
 * row's age, teaching years, sex mark and counts from that array.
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
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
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
 * 谁在教
 */
@ContentView(R.layout.activity_refresh_view)
public class WhoTeachActivity extends BaseAppActivity implements UITableViewDelegate, Observer {
    @ViewInject(R.id.listView)
    private UITableView listView;

    @ViewInject(R.id.descripe)
    private TextView descripe;
    /**
     * Array shared by the list view and the requests; refresh clears it, success appends to it,
     * and onBindData reads it by position.
     */
    private JSONArray list;
    private BaseAppApplication app;
    /**
     * Coordinates posted with each page; zero or less means no position yet, which holds back the
     * first load until update().
     */
    private double latlng_x;
    private double latlng_y;

    /**
     * Paging state: first starts at 0, moves 0, 10, 20 by count after each non-empty page, and
     * returns to 0 on refresh.
     */
    private int first = 0;
    private int count = 10;

    @Override
    protected void init() {
        setTitle("谁在教");
        list = new JSONArray();
        app = (BaseAppApplication) App.app();
        LocationHelper.getInstance(this).setObserver(this);

        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
        initEvent();
        // Coordinates are copied after the pull callback is set, so a load started here already
        // has paging hooked up.
        latlng_x = app.latlng_x;
        latlng_y = app.latlng_y;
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
                // Clearing before the request makes the reply replace the old rows instead of
                // extending them.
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
     * Posts one page request; success appends a non-empty page and advances first, and complete
     * calls setComplete on the list view.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        String strId = ("" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("first", first + "");
        params.addBodyParameter("count", count + "");
        params.addBodyParameter("latlng_x", latlng_x + "");
        params.addBodyParameter("latlng_y", latlng_y + "");
        HttpUtil.post(this, UrlConfig.APP_WHO_TEACHER, params, new HttpUtil.Ok() {
            @Override
            public void success(String strDatas) {
                JSONArray nowlist = JSON.parseArray(strDatas);
                // A null or empty reply leaves first as it was, so a later load-more repeats the
                // same offset.
                if (nowlist != null && nowlist.size() > 0) {
                    first += count;
                    list.addAll(nowlist);
                }
                // Called on every success so a list cleared by refresh shows empty even when no
                // page came back.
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
     * Binds row i of list into the holder; the name text is set twice, since the sex branch below
     * replaces it with the suffixed form.
     */
    @Override
    public void onBindData(BaseViewHolder holder, int i) {
        MyViewHolder view_holder = (MyViewHolder) holder;
        final JSONObject object = list.getJSONObject(i);
        view_holder.txtName.setText(object.getString("real_name"));
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(view_holder.pic, strHead);
        // Age and teaching years are built into one line; each missing or non-positive timestamp
        // reads as 0. For example, a missing birthday with a valid start_date gives "年龄0岁  教龄N年".
        String str_describle = "";
        Long birthday = object.getLong("birthday");
        Long startDate = object.getLong("start_date");
        if (birthday != null && birthday > 0) {
            str_describle += "年龄" + (DateTimeUtil.getAgeByTimeMap(birthday)) + "岁";
        } else {
            str_describle += "年龄0岁";
        }
        // Teaching years use the same DateTimeUtil helper on start_date as age uses on birthday.
        if (startDate != null && startDate > 0) {
            str_describle += "  教龄" + (DateTimeUtil.getAgeByTimeMap(startDate)) + "年";
        } else {
            str_describle += "  教龄0年";
        }

        view_holder.txtAge.setText(str_describle);

        int sex = object.getIntValue("sex");
        // Only sex 1 gets （男）; any other value, including a missing field read as 0, gets （女）.
        if (sex == 1) {
            view_holder.txtName.setText(object.getString("real_name") + "（男）");
        } else {
            view_holder.txtName.setText(object.getString("real_name") + "（女）");
        }

        // Follower, class and student counts are shown as labelled strings taken straight from the
        // row.
        String str_fensi = "粉丝 " + object.getString("follower_number");
        view_holder.txt_fensi.setText(str_fensi);
        String str_banji = "班级 " + object.getString("course_number");
        view_holder.txt_banji.setText(str_banji);
        String str_xueshen = "学生 " + object.getString("student_number");
        view_holder.txt_xuesheng.setText(str_xueshen);


        Long dis = object.getLong("distance");
        // Long division truncates: 2500 shows 2km; a missing or negative distance shows 0km.
        if (dis != null && dis >= 0) {
            view_holder.distance.setText(dis / 1000 + "km");
        } else {
            view_holder.distance.setText("0km");
        }
        view_holder.signature.setText(object.getString("signature"));
        // id and name are captured at bind time so a recycled holder's listener always opens the
        // teacher it was last bound to.
        final int id = object.getIntValue("id");
        final String name = object.getString("real_name");
        view_holder.rl_who_teach_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                startActivity(TeacherDetailActivity.class, name, bundle);
            }
        });
    }

    /**
     * LocationHelper callback. It only runs the first load when no positive pair is stored yet,
     * copying the app's coordinates first. After that, location changes are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (latlng_y <= 0 || latlng_x <= 0) {

            latlng_x = app.latlng_x;
            latlng_y = app.latlng_y;
            listView.initLoad();

        }
    }

    /**
     * Looks up the row's child views once per holder; rl_who_teach_item is the row view itself and
     * carries the tap listener.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView pic;
        private ImageView imgSex;
        private TextView txtName, txtAge, signature, txt_fensi, txt_banji, txt_xuesheng, distance;
        private View rl_who_teach_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.clazz);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            txtAge = (TextView) itemView.findViewById(R.id.txtAge);
            imgSex = (ImageView) itemView.findViewById(R.id.sex);
            signature = (TextView) itemView.findViewById(R.id.signature);
            distance = (TextView) itemView.findViewById(R.id.distance);
            txt_xuesheng = (TextView) itemView.findViewById(R.id.txt_xuesheng);
            txt_banji = (TextView) itemView.findViewById(R.id.txt_banji);
            txt_fensi = (TextView) itemView.findViewById(R.id.txt_fensi);
            rl_who_teach_item = itemView;
        }

        /**
         * Taps are handled by the listener set in onBindData; onLongClick returning false leaves
         * long presses unconsumed.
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
