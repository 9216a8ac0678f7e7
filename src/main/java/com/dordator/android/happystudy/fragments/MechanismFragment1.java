/*
 * Shows an organisation's teachers in a paged pull-to-refresh list. init reads the organisation id
 * from the fragment arguments, binds the shared JSONArray to the UITableView, registers itself as
 * the row delegate and installs the pull callback before initLoad. getData posts id, first and
 * count to ALL_ORG_TEACHER, appends each returned page to the same array and advances the offset;
 * a refresh resets the offset and clears the array in place. onBindData turns each teacher object
 * into a row with avatar, name, signature, sex icon, age and teaching-years text and four
 * certification badges, and opens the teacher detail screen on tap.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.os.Handler;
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
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

/**
 * 机构老师
 */
@ContentView(R.layout.fragment_mechanism_1)
public class MechanismFragment1 extends BaseAppFragment implements UITableViewDelegate{

    /**
     * Stays 0 when there are no arguments or no "id" key, since Bundle.getInt defaults to 0.
     */
    private int orgId;                 //机构id
    @ViewInject(R.id.gridView)
    private UITableView listView;
    /**
     * This one array is handed to the list view. Refresh and paging change it in place rather than
     * replacing it, so the view and onBindData read the same rows.
     */
    private JSONArray list;            //数据集合
    private Handler mHandler = new Handler();
    /**
     * first is the offset of the next page and count its size. first grows by count only after a
     * non-empty page.
     */
    private int first = 0, count = 10; //分页

    @Override
    protected void init(View mainView) {

        list = new JSONArray();
        //获取机构id
        Bundle bundle = getArguments();
        if(bundle != null){
            orgId = bundle.getInt("id");
        }
        listView.setDataSource(list);

        listView.setDelegate(this);

        listView.isLoadMoreEnabled(true);

        initEvent();

        // initEvent runs before this call so that any load initLoad starts reaches getData through
        // the callback.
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
                // The offset reset and the clear happen before the request, so the reloaded first
                // page replaces the old rows instead of being appended after them.
                first = 0;
                list.clear();
                getData();
            }

            // The callback always answers false here and for hasLoadedAllItems, so neither a
            // loading nor a finished state is reported to the list view.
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
        para.addBodyParameter("id", ""+orgId);
        para.addBodyParameter("first", "" + first);
        para.addBodyParameter("count", "" + count);

        HttpUtil.post(this, UrlConfig.ALL_ORG_TEACHER, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Paging example: with first 0 and count 10, a page of 10 teachers sets first to
                // 10, and the next load asks for first 10. An empty or null page leaves first
                // unchanged, so the next load repeats the same offset.
                JSONArray midList = JSON.parseArray(str);
                if (midList != null && midList.size() > 0) {
                    first = first + count;
                    list.addAll(midList);
                }
                // setDataSource runs even for an empty page, so the view redraws from the current
                // array.
                listView.setDataSource(list);
            }

            @Override
            public void complete(String str) {
                // complete ends the list view's refresh or load state; success only updates the
                // data.
                listView.setComplete();
            }
        });
    }

    /**
     * 超类列表UI
     */
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_mechanism_1, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, int position) {
        final MyViewHolder holder = (MyViewHolder) viewHolder;
        // position indexes the shared array directly, so it must match the row order the view was
        // given.
        final JSONObject jsonObject = list.getJSONObject(position);
        //头像
        ImageUtil.ShowHeader(holder.imgHead, UrlConfig.BASE_IMAGE_PATH+jsonObject.getString("logo_path"));
        //姓名
        holder.txtName.setText(jsonObject.getString("real_name"));
        //老师签名
        holder.signature.setText(jsonObject.getString("signature"));
        //性别
        if(jsonObject.getIntValue("sex")==1)
            holder.sex.setImageResource(R.drawable.icon_man);
        else
            holder.sex.setImageResource(R.drawable.icon_weman);

        //生日
        Long birthdayTimemap = jsonObject.getLong("birthday");
        //教龄起始时间
        Long eduTimemap = jsonObject.getLong("start_date");
        // Builds text such as "年龄25岁  教龄3年". Each part passes its timestamp through
        // DateTimeUtil.getAgeByTimeMap, and a missing or non-positive timestamp shows 0.
        String ageString;
        if (birthdayTimemap != null && birthdayTimemap > 0) {
            int age = DateTimeUtil.getAgeByTimeMap(birthdayTimemap);
            ageString="年龄"+age+"岁";
        } else {
            ageString="年龄"+0+"岁";
        }
        // Teaching years come from start_date through the same helper as the age and are appended
        // after two spaces.
        if (eduTimemap != null && eduTimemap > 0) {
            int age = DateTimeUtil.getAgeByTimeMap(eduTimemap);
            ageString +="  教龄"+age+"年";
        } else {
            ageString +="  教龄"+0+"年";
        }
        holder.txtAge.setText(ageString);
        /**
         * 学历认证，职业认证，实名认证，就职认证
         */
        int xlrz_state = jsonObject.getIntValue("xlrz_state");
        // Each badge is visible only when its state is nonzero, and hidden otherwise, as holders
        // are recycled.
        if(xlrz_state != 0) {
            holder.iv1.setVisibility(View.VISIBLE);
            holder.iv1.setImageResource(R.drawable.xlrz);
        } else {
            holder.iv1.setVisibility(View.GONE);
        }

        // jsrz_state selects the jszgrz image. A missing key reads as 0 through getIntValue, so
        // the badge is hidden.
        int jsrz_state = jsonObject.getIntValue("jsrz_state");
        if(jsrz_state != 0) {
            holder.iv2.setVisibility(View.VISIBLE);
            holder.iv2.setImageResource(R.drawable.jszgrz);
        } else {
            holder.iv2.setVisibility(View.GONE);
        }

        int zyzr_state = jsonObject.getIntValue("zyzr_state");
        if(zyzr_state != 0) {
            holder.iv3.setVisibility(View.VISIBLE);
            holder.iv3.setImageResource(R.drawable.zyrz);
        } else {
            holder.iv3.setVisibility(View.GONE);
        }

        int smrz_state = jsonObject.getIntValue("smrz_state");
        if(smrz_state != 0) {
            holder.iv4.setVisibility(View.VISIBLE);
            holder.iv4.setImageResource(R.drawable.sfrz);
        } else {
            holder.iv4.setVisibility(View.GONE);
        }

        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on every bind and captures this row's object, so a
                // recycled holder opens the teacher it now shows rather than an earlier one.
                Bundle bundle = new Bundle();
                // Passes the teacher's id; getIntValue gives 0 if the key is missing.
                bundle.putInt("id", jsonObject.getIntValue("id"));
                startActivity(TeacherDetailActivity.class,"老师详情",bundle);
            }
        });
    }


    /**
     * Holds the row's views, looked up once per inflated item view so that binding does not search
     * the view tree each time.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView imgHead, sex, iv1, iv2, iv3, iv4;
        private TextView txtName, signature;
        private TextView txtAge;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            sex = (ImageView) itemView.findViewById(R.id.sex);
            iv1 = (ImageView) itemView.findViewById(R.id.iv1);
            iv2 = (ImageView) itemView.findViewById(R.id.iv2);
            iv3 = (ImageView) itemView.findViewById(R.id.iv3);
            iv4 = (ImageView) itemView.findViewById(R.id.iv4);
            signature = (TextView) itemView.findViewById(R.id.signature);
            txtAge = (TextView) itemView.findViewById(R.id.txtAge);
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
