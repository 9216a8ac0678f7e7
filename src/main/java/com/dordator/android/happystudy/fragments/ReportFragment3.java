/*
 * Shows the classroom-performance entries of one course report inside ClassReportDetailActivity,
 * under a header naming who added the report and when. init reads the arguments and sets up a
 * pull-to-refresh list. Each row shows text, an avatar, an optional three-column image grid and a
 * delete button. init ends with a call to getData, which swaps a fresh server array into the
 * shared list field and binds it again. The fragment observes ReportObsover from init until
 * onDestroyView. Row delete buttons depend on the host activity's state field, read at bind time.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportAddActivity;
import com.dordator.android.happystudy.activitys.classReport.ClassReportDetailActivity;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.utils.ReportObsover;
import com.dordator.android.happystudy.utils.TimerHelper;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.fragment_report3)
public class ReportFragment3 extends BaseAppFragment implements Observer {

    @ViewInject(R.id.listView)
    private UITableView recyclerView;
    /**
     * Keys taken from the arguments; getData sends id as course_id, and onAdd forwards both under
     * the same keys init reads them from.
     */
    private int report_id;
    private int id;
    /**
     * From the state argument; 1 hides the add label in init, and update() copies the activity's
     * state into it.
     */
    private int courseState;
    /**
     * Backing array of the outer list and of every row's onBindData; getData replaces the
     * reference instead of filling it, so each new array is passed to setDataSource again there.
     */
    private JSONArray list;
    @ViewInject(R.id.add)
    private LinearLayout add;
    @ViewInject(R.id.addtextview)
    private TextView addtextview;
    /**
     * Host activity, cast in init; this throws ClassCastException when another activity hosts the
     * fragment. Its state field decides per row whether delete is offered.
     */
    ClassReportDetailActivity activity;

    /**
     * Header values from the arguments; add_date is a string holding a millisecond timestamp,
     * parsed near the end of init.
     */
    private String add_date;
    private String add_user_logo;
    private String add_user_name;
    /**
     * A value of 2 hides the add label, just as courseState 1 does.
     */
    private int info_state;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.course_add_date)
    private TextView course_add_date;
    /**
     * Creates a new instance on every call.
     */
    public static Fragment getInstance() {
        return new ReportFragment3();
    }

    @Override
    public void onDestroyView() {
        ReportObsover.getInstances().deleteObserver(this);
        super.onDestroyView();
    }


    /**
     * Bound to the add view through the injector's Event annotation, so it has no direct caller
     * here.
     */
    @Event(value=R.id.add)
    private void onAdd(View view){
        Bundle bundle=new Bundle();
        bundle.putInt("id",id);
        bundle.putInt("report_id",report_id);
        startActivity(ClassReportAddActivity.class,"添加课堂表现",bundle);
    }
    @Override
    protected void init(View view) {
        Bundle bundle = getArguments();
        activity= (ClassReportDetailActivity) getActivity();
        // Registered on every init and dropped with the view, so update() runs whenever
        // ReportObsover notifies while the page is shown.
        ReportObsover.getInstances().addObserver(this);
        // Without arguments the ids stay 0 and the header strings stay null.
        if (null != bundle) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            courseState = bundle.getInt("state");
            add_date = bundle.getString("add_date");
            add_user_logo = bundle.getString("add_user_logo");
            add_user_name = bundle.getString("add_user_name");
            info_state = bundle.getInt("info_state");

            // The add label stays visible unless either condition holds, e.g. state 0 with
            // info_state 1 keeps it shown.
            if (courseState == 1 || info_state == 2 ) {
                addtextview.setVisibility(View.GONE);
            }
        }
        // Starts empty in a one-column grid, so nothing shows until the first response arrives.
        list = new JSONArray();
        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), 0, false));
        recyclerView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // Clears the current array in place before refetching; getData then assigns a new
                // array anyway.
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
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment3, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Reads the array currently held in the field, so rows follow the latest one
                // assigned by getData.
                final JSONObject object = (JSONObject) list.get(position);
                myViewHolder.content.setText(object.getString("content"));
                myViewHolder.name.setText(object.getString("children_name"));
                String strHead = object.getString("children_logo");
                // The avatar is loaded only for a non-empty path.
                if (!StringUtils.isEmpty(strHead)) {
                    com.dordator.android.happystudy.base.utils.ImageUtil.ShowHeader(myViewHolder.head, UrlConfig.BASE_IMAGE_PATH + strHead);
                }
                // image_path holds a JSON array string of relative paths; a non-empty array shows
                // a three-column grid, while an empty string, a null parse or an empty array hides
                // it.
                String imgs=object.getString("image_path");
                if(!StringUtils.isEmpty(imgs)){
                    // This local array shadows the field, so the nested delegate and the click
                    // below see only this row's images.
                    final JSONArray list=JSON.parseArray(imgs);
                    if(list!=null&&list.size()>0){
                        myViewHolder.rec.setVisibility(View.VISIBLE);
                        myViewHolder.rec.setDataSource(list);
                        myViewHolder.rec.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 3));
                        myViewHolder.rec.setDelegate(new UITableViewDelegate() {
                            @Override
                            public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment3_item, null, false);
                                return new MyViewHolder2(view);
                            }

                            @Override
                            public void onBindData(BaseViewHolder holder, int position) {
                                MyViewHolder2 myViewHolder2= (MyViewHolder2) holder;
                                ImageUtil.ShowIamge(myViewHolder2.pic,UrlConfig.BASE_IMAGE_PATH+list.get(position).toString());
                                myViewHolder2.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle bundle=new Bundle();
                                        // Tapping any image sends the whole row's image list to
                                        // the browser under "images", not just the tapped picture.
                                        java.util.ArrayList<String> listUrl=Helper.getList(list);
                                        bundle.putSerializable("images",listUrl);
                                        startActivity(ImageBrowserActivity.class,"相册",bundle);
                                    }
                                });
                            }
                        });
                    }else{
                        myViewHolder.rec.setVisibility(View.GONE);
                    }
                }else{
                    myViewHolder.rec.setVisibility(View.GONE);
                }

                // add_date is in milliseconds and is divided to seconds for TimerHelper, e.g.
                // 1500000000000 becomes 1500000000; a missing value reads as 0 and leaves the text
                // as it was.
                long time=object.getLongValue("add_date");
                if(time>0){
                    myViewHolder.add_date.setText("发布于"+ TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm",time/1000));
                }

                // Rows offer deletion only while the host state is not 1; with state 1 the button
                // is hidden.
                if (activity.state == 1) {
                    myViewHolder.delete.setVisibility(View.GONE);
                } else {
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletes by the entry's id; on success getData reloads the whole list
                            // rather than removing one row.
                            EGRequestParams para=new EGRequestParams();
                            para.addBodyParameter("id",""+object.getIntValue("id"));
                            // getContext is cast to BaseAppActivity, so the host must be both that
                            // and ClassReportDetailActivity.
                            HttpUtil.post((BaseAppActivity)getContext(), UrlConfig.COURSE_PERFORM_DELETE, para, new HttpUtil.Ok() {
                                @Override
                                public void success(String result) {
                                   getData();
                                }

                                @Override
                                public void complete(String result) {

                                }
                            });
                        }
                    });
                }
            }
        });
        // The header date uses the same millisecond-to-seconds conversion as the rows.
        long time=new Long(add_date);
        if(time>0){
            course_add_date.setText("发布于"+ TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm",time/1000));
        }

        // Unlike the rows, the header avatar is requested without an empty check.
        ImageUtil.ShowHeader(head,UrlConfig.BASE_IMAGE_PATH+add_user_logo);
        name.setText(add_user_name);
        getData();
    }

    /**
     * One cell of a row's nested image grid; its click listener is set in onBindData instead of
     * onClick.
     */
    private class MyViewHolder2 extends BaseViewHolder {

          private ImageView pic;
        public MyViewHolder2(View itemView) {
            super(itemView);
            pic= (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * One performance entry row; the delete view is either hidden or given a listener in
     * onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView head;
        private TextView name;
        private TextView delete;
        private TextView content;
        private TextView add_date;
        /**
         * The listing library's own list component, not the support RecyclerView, so it accepts
         * setDataSource and a delegate.
         */
        private com.dordator.android.weight.listViews.RecyclerView rec;
        public MyViewHolder(View itemView) {
            super(itemView);
            rec= (com.dordator.android.weight.listViews.RecyclerView) itemView.findViewById(R.id.rec);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            delete = (TextView) itemView.findViewById(R.id.delete);
            content = (TextView) itemView.findViewById(R.id.content);
            add_date = (TextView) itemView.findViewById(R.id.add_date);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
 // Calls the list's initLoad on every resume, in addition to the getData call at the end of init.
 recyclerView.initLoad();
    }
    @Override
    public void update(Observable o, Object arg) {
        courseState=activity.state;
        // Any notification hides the add label and passes the current array to the list again, so
        // rows bound afterwards read the new activity.state.
        addtextview.setVisibility(View.GONE);
        recyclerView.setDataSource(list);
    }
    /**
     * Fetches entries for this course and report, with state fixed to 1.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", "" + id);
        para.addBodyParameter("report_id", "" + report_id);
        para.addBodyParameter("state", "1");
        HttpUtil.postNoProcess(UrlConfig.COURSE_PERFORMED_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // setComplete runs before parsing, so it is reached even when the result turns out
                // empty.
                recyclerView.setComplete();
                list = JSON.parseArray(result);
                // A null parse becomes an empty array, so later binds never see null; an empty
                // result hides the whole list.
                if (list == null) list = new JSONArray();
                if(list==null||list.size()==0){
                    recyclerView.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                }
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String result) {

            }
        });
    }
}
