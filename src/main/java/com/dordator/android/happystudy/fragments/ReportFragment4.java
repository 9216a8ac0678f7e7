/*
 * Shows the homework attached to a course report and, when the host activity's state is nonzero,
 * the students who submitted it. init sets up two lists: a three-column grid of homework photos
 * and a four-column grid of student avatars that open the reply screen. Each onResume calls
 * getData for the homework and getStuHomeWork for the submissions; getData also decides whether
 * the status button adds or deletes. The fragment observes ReportObsover between init and
 * onDestroyView, and update() applies the visibility rules again for the current host state.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportDetailActivity;
import com.dordator.android.happystudy.activitys.classReport.HomeWorkReplyActivity;
import com.dordator.android.happystudy.activitys.classReport.ReportHomeworkAddActivity;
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
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.fragment_report4)
public class ReportFragment4 extends BaseAppFragment implements Observer {
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.statu)
    private TextView statu;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.photoListView)
    private RecyclerView photoRecycler;
    @ViewInject(R.id.sunmit_number)
    private TextView sunmit_number;
    /**
     * Students who submitted, replaced wholesale by each getStuHomeWork response.
     */
    private JSONArray list;
    /**
     * Homework image paths; getData replaces the reference, and the photo delegate reads this
     * field at bind and click time, so it always uses the latest array.
     */
    private JSONArray photoList;
    /**
     * Argument keys sent as report_id and course_id by all three requests.
     */
    private  int report_id;
    private  int id;
    /**
     * Section views shown only while the host state is nonzero, toggled by init and update().
     */
    @ViewInject(R.id.divhomework)
    private View divhomework;
    @ViewInject(R.id.divhomework2)
    private View divhomework2;


   /**
    * A value of 2 hides the status button each time getData succeeds.
    */
   private int info_state;

    /**
     * Host activity, cast in init; its state field drives the section visibility here and in
     * update().
     */
    ClassReportDetailActivity activity;
    public static Fragment getInstance() {
        return new ReportFragment4();
    }

    @Override
    public void onDestroyView() {
        ReportObsover.getInstances().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    protected void init(View view) {
        // 初始化
        Bundle bundle=getArguments();
        activity= (ClassReportDetailActivity) getActivity();
        // State is read once from the host; these visibility rules apply only when arguments
        // exist, and update() applies them again on later notifications.
        int state=activity.state;
        ReportObsover.getInstances().addObserver(this);
        if(null!=bundle){
            id=bundle.getInt("id");
            report_id=bundle.getInt("report_id");
            info_state=bundle.getInt("info_state");
            // With state 0 the submission section is hidden; otherwise the status button is hidden
            // and the dividers are shown.
            if (state==0){
                divhomework2.setVisibility(View.GONE);
                divhomework.setVisibility(View.GONE);
                sunmit_number.setVisibility(View.GONE);
            }else {
                statu.setVisibility(View.GONE);
                divhomework2.setVisibility(View.VISIBLE);
                divhomework.setVisibility(View.VISIBLE);
            }

        }

        // Both arrays start empty, so neither list shows items until its request returns.
        photoList=new JSONArray();
        list=new JSONArray();
        photoRecycler.setDataSource(photoList);
        photoRecycler.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 3));
        photoRecycler.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment3_item, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                MyViewHolder myViewHolder= (MyViewHolder) holder;
                // Each element is a relative path appended to the base image path.
                String url=photoList.get(position).toString();
                ImageUtil.ShowIamge(myViewHolder.pic,UrlConfig.BASE_IMAGE_PATH+url);
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle=new Bundle();
                        // Tapping any photo opens the browser with all current homework photos
                        // under "images".
                        java.util.ArrayList<String> listUrl=Helper.getList(photoList);
                        bundle.putSerializable("images",listUrl);
                        startActivity(ImageBrowserActivity.class,"相册",bundle);

                    }
                });
            }
        });

        recyclerView.setDataSource(list);
        // The submitted students are laid out four per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), 0,false));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_students, null, false);
                return new MyViewHolderStudents(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                final  MyViewHolderStudents myViewHolder = (MyViewHolderStudents) holder;
                    final JSONObject object = (JSONObject) list.get(position);
                    String strHead = object.getString("children_logo");
                    if (!StringUtils.isEmpty(strHead)) {
                        com.dordator.android.happystudy.base.utils.ImageUtil.ShowHeader(myViewHolder.imgHead, UrlConfig.BASE_IMAGE_PATH + strHead);
                    }
                    myViewHolder.txtName.setText(object.getString("children_name"));
                // Every student cell opens the same reply screen with the report and course ids,
                // sent as strings here rather than ints; no per-student key is passed.
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putString("report_id",""+report_id);
                        bundle.putString("course_id",""+id);
                        startActivity(HomeWorkReplyActivity.class,"作业",bundle);
                    }
                });
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run again on every resume, so returning from the add or reply screens
        // shows fresh data.
        getData();
        getStuHomeWork();

    }
    @Override
    public void update(Observable o, Object arg) {
        // The nonzero branch also shows the count and the student list, which the state-0 branch
        // or an empty submission response may have hidden.
        int state=activity.state;
        if (state==0){
            divhomework2.setVisibility(View.GONE);
            divhomework.setVisibility(View.GONE);
            sunmit_number.setVisibility(View.GONE);
        }else {
            statu.setVisibility(View.GONE);
            divhomework2.setVisibility(View.VISIBLE);
            divhomework.setVisibility(View.VISIBLE);
            sunmit_number.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Loads the single homework object for this report and course and fills the header, status
     * button, text and photos.
     */
    private  void getData(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("report_id",""+report_id);
        para.addBodyParameter("course_id",""+id);
        HttpUtil.postNoProcess(UrlConfig.GET_HOMEWORK, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                final JSONObject object = JSON.parseObject(result);
                String strHead = object.getString("add_user_logo");
                if (!StringUtils.isEmpty(strHead)) {
                    com.dordator.android.happystudy.base.utils.ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + strHead);
                }
                name.setText(object.getString("add_user_name"));
                // A homework state of 0 means none exists yet: the button opens the add screen
                // with the returned id. Otherwise it deletes that id and the content and photos
                // are shown.
                int state = object.getIntValue("state");
                date.setText("发布于" + TimerHelper.getFromatDate("yyyy年MM月dd日", object.getLongValue("add_date") / 1000));
                // Hiding happens before the branch below, which still sets the label and listener
                // on the hidden button.
                if (info_state==2){
                    statu.setVisibility(View.GONE);
                }
                if (state == 0) {
                    statu.setText("添加");
                    statu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle=new Bundle();
                            bundle.putInt("id",object.getIntValue("id"));
                            startActivity(ReportHomeworkAddActivity.class,"添加作业",bundle);
                        }
                    });

                    content.setVisibility(View.GONE);
                    photoRecycler.setVisibility(View.GONE);

                } else {
                    statu.setText("删除");
                    final String strContent = object.getString("content");
                    // Null or empty content hides the text view instead of showing a blank line.
                    if (strContent == null || strContent.equals("")) {
                        content.setVisibility(View.GONE);
                    } else {
                        content.setText(strContent);
                        content.setVisibility(View.VISIBLE);
                    }
                    statu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delete(object.getIntValue("id"));
                        }
                    });

                    final String strImage=object.getString("image_path");
                    // A fresh array replaces photoList; a null parse or an empty array hides the
                    // grid.
                    photoList= JSON.parseArray(strImage);
                    photoRecycler.setVisibility(View.VISIBLE);
                    if(photoList==null||photoList.size()==0){
                        photoRecycler.setVisibility(View.GONE);
                    }else{
                        photoRecycler.setVisibility(View.VISIBLE);
                    }
                    photoRecycler.setDataSource(photoList);

                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }
    /**
     * The parameter shadows the id field; it is the homework id, not the course id. On success
     * getData runs again, so the button can switch back to adding.
     */
    private  void delete(int id){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("id",""+id);
        HttpUtil.post((BaseAppActivity) getContext(), UrlConfig.DELETE_HOMEWORK, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                getData();
            }

            @Override
            public void complete(String result) {

            }
        });
    }
    /**
     * submit_state 1 asks for submitted entries only; the count text shows the number of returned
     * items, e.g. three students give a count of 3.
     */
    private  void getStuHomeWork(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("report_id",""+report_id);
        para.addBodyParameter("course_id",""+id);
        para.addBodyParameter("submit_state","1");
        HttpUtil.postNoProcess(UrlConfig.HOME_WORK_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                 list = JSON.parseArray(result);
                // A null parse or empty array shows a count of 0 and hides the student list.
                if(list==null||list.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    sunmit_number.setText("已提交（0）");
                    recyclerView.setDataSource(list);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    sunmit_number.setText("已提交（"+list.size()+"）");
                    recyclerView.setDataSource(list);
                }

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * One student cell with avatar and name; its click listener is set in onBindData.
     */
    private class MyViewHolderStudents extends BaseViewHolder {

        private ImageView imgHead;
        private TextView txtName;

        public MyViewHolderStudents(View itemView) {
            super(itemView);
            imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
        }
        @Override
        public void onClick(View v) {
        }
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
    /**
     * One photo cell of the homework grid; its click listener is set in onBindData.
     */
    private  class MyViewHolder extends BaseViewHolder{
        private  ImageView pic;
        public MyViewHolder(View itemView) {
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
}
