/*
 * Shows one homework assignment on a report page, lists the children who have submitted it, and
 * opens a submit screen for the current child. The init method reads the ids from the fragment
 * arguments, sets up two grids and loads the homework detail once. onResume reloads the
 * submitted-children list every time the fragment returns. onCommit opens one of four submit
 * screens, but only while zy is 0 and info_state is not 2. onActivityResult sets zy to 1 after a
 * submission, which blocks further submits. The fields id, report_id and homework_id are shared by
 * the requests, the click handlers and the bundles passed to other screens.
 */
package com.dordator.android.happystudy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dordator.android.happystudy.activitys.classReport.HomeWorkReplyActivity;
import com.dordator.android.happystudy.activitys.classReport.MovieCommitActivity;
import com.dordator.android.happystudy.activitys.classReport.PicCommitActivity;
import com.dordator.android.happystudy.activitys.classReport.SoundCommitActivity;
import com.dordator.android.happystudy.activitys.classReport.WordCommitActivity;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.utils.TimerHelper;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

import java.util.ArrayList;

@ContentView(R.layout.fragment_parent_report3)
public class ReportParentFragment3 extends BaseAppFragment {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.photoListView)
    private RecyclerView photoRecycler;
    @ViewInject(R.id.sunmit_number)
    private TextView sunmit_number;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.commit)
    private TextView commit;
    /**
     * The grid adapter reads this field when it binds each cell, and getData swaps in a new array
     * that it also passes to setDataSource, so the two stay in step.
     */
    private JSONArray photoList;
    /**
     * Each successful getStuHomeWork call replaces this array, and onBindData reads the field by
     * position.
     */
    private JSONArray list;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.content)
    private TextView content;
    /**
     * Read from the "id" argument, sent to the server as course_id, and passed on under "id" to
     * the submit screens.
     */
    private int id;
    private LinearLayout pic,sound,movie,words;
    private JSONArray myChildList;
    //报告id
    private int report_id;
    //作业id
    private int homework_id;
    //孩子id
    private int children_id;
    /**
     * A value of 2 hides the commit button and makes onCommit do nothing.
     */
    private int info_state;
    /**
     * A value of 1 means the homework is already submitted. It starts from the argument and can
     * only change to 1, in onActivityResult.
     */
    private int zy;


    /**
     * Creates a new instance on every call.
     */
    public static Fragment getInstance() {
        // No arguments are set here, so unless the caller adds some later, init gets a null bundle
        // and every id keeps its default of 0.
        return new ReportParentFragment3();
    }

    @Override
    protected void init(View view) {
        Bundle bundle=getArguments();
        if(bundle!=null){
             id=bundle.getInt("id");
             report_id=bundle.getInt("report_id");
             children_id=bundle.getInt("children_id");
             info_state=bundle.getInt("info_state");
            zy=bundle.getInt("zy");

            // Only the view is hidden here. The label below is still set, and onCommit checks
            // info_state on its own.
            if(info_state==2){
                commit.setVisibility(View.GONE);
            }

            if(zy==1)
            {
                commit.setText("已提交");
            }else {
                commit.setText("提交作业");
            }
        }

        // Empty arrays give both grids a non-null data source before any network reply arrives.
        photoList = new JSONArray();
        list = new JSONArray();
        myChildList=new JSONArray();
        photoRecycler.setDataSource(photoList);
        // Three photo columns per row.
        photoRecycler.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 3));
        photoRecycler.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment3_item, null, false);
                return new MyViewHolderPic(inflate);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                MyViewHolderPic viewHolder = (MyViewHolderPic) holder;
                String url = photoList.get(position).toString();
                ImageUtil.ShowIamge(viewHolder.pic, UrlConfig.BASE_IMAGE_PATH + url);


                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Every image path is passed, not only the tapped one. The position is not
                        // sent to the browser.
                        ArrayList<String> list = Helper.getList(photoList);
                        bundle.putSerializable("images", list);
                        startActivity(ImageBrowserActivity.class, "相册", bundle);
                    }
                });

            }
        });
        recyclerView.setDataSource(list);
        // Four children per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 4));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(getContext(), 0, false));
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_students, null, false);
                return new MyViewHolderStudents(inflate);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                MyViewHolderStudents viewHolder = (MyViewHolderStudents) holder;
                JSONObject jsonObject = (JSONObject) list.get(position);
                String strHead = jsonObject.getString("children_logo");
                // A child's avatar is loaded only when children_logo is non-empty, and the name is
                // set in every case.
                if (!StringUtils.isEmpty(strHead)) {
                    ImageUtil.ShowHeader(viewHolder.imgHead, UrlConfig.BASE_IMAGE_PATH + strHead);
                }
                viewHolder.txtName.setText(jsonObject.getString("children_name"));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle=new Bundle();
                        // The ids are passed here as strings, while onCommit passes them as ints
                        // under different keys.
                        bundle.putString("report_id",""+report_id);
                        bundle.putString("course_id",""+id);
                        startActivity(HomeWorkReplyActivity.class,"作业",bundle);
                    }
                });


            }
        });

        // The homework detail is fetched once per view creation. The submission list is left to
        // onResume.
        getData();


    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a submit screen, so the count and grid
        // show new submissions.
        getStuHomeWork();
    }


    /**
     * The commit button and the four media buttons all come here, and the clicked view's id picks
     * the screen.
     */
    @Event(value = {R.id.commit, R.id.pic, R.id.words, R.id.sound, R.id.movie})
    private void onCommit(View v){
        if(zy==0&&info_state!=2)//尚未提交才能提交（已结课的班级不能提交）
        {
            Bundle bundle=new Bundle();
            bundle.putInt("id",id);
            bundle.putInt("report_id",report_id);
            // homework_id stays 0 until getData succeeds, so a tap before that sends 0.
            bundle.putInt("homework_id",homework_id);
            bundle.putInt("children_id",children_id);
            // words opens WordCommitActivity, sound opens SoundCommitActivity and movie opens
            // MovieCommitActivity. Any other id, meaning commit or pic, opens PicCommitActivity.
            startActivityForResult(v.getId()==R.id.words?WordCommitActivity.class:v.getId()==R.id.sound?SoundCommitActivity.class:v.getId()==R.id.movie?MovieCommitActivity.class:PicCommitActivity.class,"提交作业",bundle);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-empty submit_state counts as a submission, whatever the request and result codes
        // are.
        if(data!=null){
            String submit_state=data.getStringExtra("submit_state");
            if(submit_state!=null&&!submit_state.equals("")) {
                zy=1;
                commit.setText("已提交");
            }

        }

    }

    private void getData(){
        EGRequestParams params = new EGRequestParams();
        // The ints are sent as decimal strings. For example, report_id 0 becomes "0".
        params.addBodyParameter("report_id", ""+report_id);
        params.addBodyParameter("course_id", ""+id);

        HttpUtil.postNoProcess(UrlConfig.GET_HOMEWORK, params, new HttpUtil.Ok() {
            @Override
            public void success(String jsonresult) {
                JSONObject jsonObject= JSON.parseObject(jsonresult);

                // fastjson's getIntValue returns 0 when the key is missing, so homework_id is then
                // 0.
                homework_id=jsonObject.getIntValue("id");
                String strHead = jsonObject.getString("add_user_logo");
                if (!StringUtils.isEmpty(strHead)) {
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + strHead);
                }
                name.setText(jsonObject.getString("add_user_name"));
                content.setText(jsonObject.getString("content"));
                // getLongValue gives 0 when the key is absent, and the check then leaves the date
                // text as it was.
                long time=jsonObject.getLongValue("add_date");
                if(time>0) {

                    // The stored value is divided by 1000 before formatting. For example,
                    // 1500000000000 becomes 1500000000.
                    date.setText("发布于" + TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm", time / 1000));
                }
                // Empty or missing content hides the text view, so no blank block is shown.
                if (jsonObject.getString("content")!=null&&!jsonObject.getString("content").equals("")) {
                    content.setText(jsonObject.getString("content"));
                    content.setVisibility(View.VISIBLE);

                } else {
                    content.setVisibility(View.GONE);
                }

                String sPic=jsonObject.getString("image_path");
                // The result may be null, for example when image_path is absent, which is why the
                // check below tests for null as well as size.
                photoList= JSON.parseArray(sPic);
                if (photoList != null && photoList.size() > 0) {
                    photoRecycler.setVisibility(View.VISIBLE);
                    photoRecycler.setDataSource(photoList);
                } else {
                    photoRecycler.setVisibility(View.GONE);
                }
            }
            @Override
            public void complete(String succeed) {

            }
        });
    }

    private void getStuHomeWork(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("report_id", ""+report_id);
        params.addBodyParameter("course_id", ""+id);
        // These two values are the same on every request.
        params.addBodyParameter("user_type", "40");
        params.addBodyParameter("submit_state", "1");
        // The cast needs the hosting activity to be a BaseAppActivity.
        HttpUtil.post((BaseAppActivity) getContext(), UrlConfig.HOME_WORK_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String jsonresult) {
                // The field is replaced before the size check, so the adapter reads whatever array
                // this reply parsed.
                list=JSON.parseArray(jsonresult);

                if (list != null && list.size() > 0) {
                    recyclerView.setDataSource(list);
                    // Three entries, for example, show "已提交（3）". A null or empty reply shows 0 and
                    // hides the grid.
                    sunmit_number.setText("已提交（" + list.size() + "）");
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    sunmit_number.setText("已提交（0）");
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String succeed) {

            }
        });
    }


    /**
     * Holds one child cell, with the avatar and name found by id inside the inflated item.
     */
    private class MyViewHolderStudents extends BaseViewHolder {
        private ImageView imgHead;
        private TextView txtName;

        public MyViewHolderStudents(View itemView) {
            super(itemView);
            imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
            txtName = (TextView) itemView.findViewById(R.id.txtName);

        }

        /**
         * Taps are handled by the listener that onBindData sets on itemView, not here.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * Holds six views from an item layout: avatar, name, state, content, submit time and a nested
     * list.
     */
    private class MyViewHolder2 extends BaseViewHolder {
        private ImageView head;
        private TextView name,state,content,submit_time;
        private RecyclerView rec;

        public MyViewHolder2(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            state = (TextView) itemView.findViewById(R.id.state);
            content = (TextView) itemView.findViewById(R.id.content);
            submit_time = (TextView) itemView.findViewById(R.id.submit_time);
            // The nested list uses the custom RecyclerView wrapper, not the support library class.
            rec = (RecyclerView) itemView.findViewById(R.id.rec);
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
     * Holds one photo cell, showing a single image found by the pic id.
     */
    private class MyViewHolderPic extends BaseViewHolder {
        private ImageView pic;

        public MyViewHolderPic(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);

        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Returning false leaves long presses unhandled.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

}
