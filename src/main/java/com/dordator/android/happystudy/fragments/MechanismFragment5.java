/*
 * Shows an organization's overall rating and a paged pull-to-refresh list of its reviews. init
 * reads the organization id and grade from the arguments, puts the grade into the header rating
 * bar and score text, binds the shared list to the table and installs the pull callbacks, but the
 * load itself is started from onResume. getData posts an offset, page size and org_id to ORG_PJ
 * and appends each non-empty result to the list; onRefresh resets the offset and clears the list
 * first. The add button forwards the same argument Bundle, with gradeType 2 added, to
 * OrganizationCommentAddActivity.
 */
package com.dordator.android.happystudy.fragments;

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
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.organization.OrganizationCommentAddActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

@ContentView(R.layout.fragment_mechanism_5)
public class MechanismFragment5 extends BaseAppFragment implements UITableViewDelegate {
    @ViewInject(R.id.listView)
    private UITableView listView;

    @ViewInject(R.id.room_ratingbar)
    private RatingBar room_ratingbar;
    @ViewInject(R.id.txtScore)
    private TextView txtScore;

    private JSONArray list;

    private int orgId;

    /**
     * Overall rating from the arguments, shown in the header with a "分" suffix, e.g. 4.5 gives
     * "4.5分".
     */
    private float grade;

    private int first = 0;
    private int count = 10;
    /**
     * Kept as a field so onCommentAdd can forward the same arguments it was created with.
     */
    Bundle bundle;

    @Override
    protected void init(View view) {

        list = new JSONArray();

        // The rating bar and score text are only filled when arguments exist; otherwise they keep
        // their layout defaults.
        bundle = getArguments();
        if(bundle!=null)
        {
            orgId = bundle.getInt("id");
            grade = bundle.getFloat("grade");

            room_ratingbar.setRating(grade);
            txtScore.setText(grade+"分");
        }

        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        initEvent();

    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoad runs on every resume, including each return from the add-comment screen, so the
        // list is loaded there rather than in init.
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

    @Event(R.id.btnAdd)
    private void onCommentAdd(View view)
    {
        // gradeType is written into the argument Bundle itself, so the key stays there for later
        // taps and for anything else reading these arguments.
        bundle.putInt("gradeType",2);
        startActivity(OrganizationCommentAddActivity.class,bundle);
    }

    private  void getData()
    {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("first",""+first);
        para.addBodyParameter("count",""+count);
        para.addBodyParameter("org_id",""+orgId);
        HttpUtil.postNoProcess(UrlConfig.ORG_PJ, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                JSONArray midList = JSON.parseArray(s);
                // Same paging as the other lists: null or empty results leave first and the list
                // as they are; a non-empty page adds 10 to first, matching count.
                if(midList!=null&&midList.size()>0)
                {
                    first +=10;
                    list.addAll(midList);
                }
                listView.setDataSource(list);
            }

            @Override
            public void complete(String s) {
                listView.setComplete();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_mechanism_5, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;

        JSONObject jsonObject = list.getJSONObject(i);
        // grade_logo is a path appended to BASE_IMAGE_PATH and shown through ShowHeader.
        ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH +jsonObject.getString("grade_logo"));
        // A fallback text is passed for the reviewer name.
        holder.name.setText(Helper.value(jsonObject.getString("grade_uname"),"未知"));
        // fastjson's getLongValue yields 0 when grade_time is missing, so longToDate always
        // receives a primitive long here.
        holder.txtTime.setText(DateTimeUtil.longToDate(jsonObject.getLongValue("grade_time"),"yyyy-MM-dd"));
        holder.txtContent.setText(Helper.value(jsonObject.getString("grade_content")));

        // Each review's own total_points fills the row's rating bar, separate from the header
        // grade.
        holder.room_ratingbar.setRating(jsonObject.getFloat("total_points"));


    }

    /**
     * Caches the five row views looked up once per inflated row; its own click handlers do
     * nothing.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView head;
        private TextView name;
        private RatingBar room_ratingbar;
        private TextView txtTime;
        private TextView txtContent;


        public MyViewHolder(View itemView) {
            super(itemView);
            head = (ImageView)itemView.findViewById(R.id.head);
            name = (TextView)itemView.findViewById(R.id.name);
            room_ratingbar = (RatingBar)itemView.findViewById(R.id.room_ratingbar);
            txtTime = (TextView)itemView.findViewById(R.id.txtTime);
            txtContent = (TextView)itemView.findViewById(R.id.txtContent);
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
