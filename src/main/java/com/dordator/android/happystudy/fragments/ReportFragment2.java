/*
 * Records attendance for one report. init reads the author details and ids from the arguments,
 * fills in the header, makes the fragment the list's delegate and fetches the sign list into list.
 * Each row's three check boxes act as one exclusive choice, giving sign_state 1, 2 or 3, or 0 when
 * none is checked, and every change is written straight into that row's model. Publishing
 * serializes the whole list and posts it with the report id. A ReportObsover notification re-reads
 * the host's state, toggles publish and rebinds the rows, which are locked when that state is 1 or
 * info_state is 2.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.models.ReportSignModel;
import com.dordator.android.happystudy.utils.ReportObsover;
import com.dordator.android.happystudy.utils.TimerHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 设置考勤的fragment
 */
@ContentView(R.layout.fragment_report2)
public class ReportFragment2 extends BaseAppFragment implements UITableViewDelegate, Observer {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Course id, sent as course_id in the fetch.
     */
    private int id;
    /**
     * Report id, sent as report_id when fetching and as id when publishing.
     */
    private int report_id;
    /**
     * Starts as the state argument and is replaced by activity.state in update. A value of 1
     * disables every row's boxes.
     */
    private int courseState;
    /**
     * Shared by the adapter and onPublish. The fetch replaces it, and the box listeners edit its
     * models in place.
     */
    private List<ReportSignModel> list;
    @ViewInject(R.id.publish)
    private TextView publish;
    ClassReportDetailActivity activity;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.course_add_date)
    private TextView course_add_date;
    private String report_date;
    private String add_date;
    private String add_user_logo;
    private String add_user_name;
    /**
     * A value of 1, together with the host's state being 0, shows publish. A value of 2 locks the
     * rows.
     */
    private int info_state;

    public static Fragment getInstance() {
        return new ReportFragment2();
    }

    @Override
    public void onDestroyView() {
        ReportObsover.getInstances().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    protected void init(View contentView) {
        Bundle bundle = getArguments();
        activity = (ClassReportDetailActivity) getActivity();
        // In init the host's state only decides whether publish is visible. Row locking uses
        // courseState until update copies this value into it.
        int state = activity.state;
        ReportObsover.getInstances().addObserver(this);
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            courseState = bundle.getInt("state");
            info_state = bundle.getInt("info_state");
            // Unlike ReportFragment1, the header is filled from the arguments rather than from a
            // request.
            name.setText(bundle.getString("add_user_name"));
            report_date = bundle.getString("report_date");
            add_date = bundle.getString("add_date");
            add_user_logo = bundle.getString("add_user_logo");
            add_user_name = bundle.getString("add_user_name");
            ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + add_user_logo);
            // add_date arrives as a millisecond string. It is parsed to a long and divided by 1000
            // for the formatter.
            long aDate=new Long(add_date).longValue();
            if(aDate>0) {
                course_add_date.setText("发布于" + TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm", aDate / 1000));
            }
            if (state == 0 && info_state==1) {
                publish.setVisibility(View.VISIBLE);
            } else {
                publish.setVisibility(View.GONE);
            }
        }
        // An empty list is installed so the view has a data source before the response arrives.
        // getData then replaces it.
        list = new ArrayList<ReportSignModel>();
        recyclerView.setDataSource(list);
        recyclerView.setDelegate(this);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        // The list is fetched only here, so resuming the fragment does not reload it.
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment2, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The listeners below change this model object in place, and that object is what onPublish
        // sends.
        final ReportSignModel model = list.get(position);
        String children_logo = model.getChildren_logo();
        if (!StringUtils.isEmpty(children_logo)) {
            ImageUtil.ShowHeader(myViewHolder.head, UrlConfig.BASE_IMAGE_PATH + children_logo);
        }
        myViewHolder.name.setText(model.getChildren_name());
        // a recycled holder still carries the previous row's listeners and checks
        myViewHolder.normal.setOnCheckedChangeListener(null);
        myViewHolder.late.setOnCheckedChangeListener(null);
        myViewHolder.qj.setOnCheckedChangeListener(null);
        myViewHolder.normal.setChecked(false);
        myViewHolder.late.setChecked(false);
        myViewHolder.qj.setChecked(false);
        // Any value other than 1, 2 or 3 leaves all three boxes unchecked.
        int sign_state = model.getSign_state();
        switch (sign_state) {
            case 1:
                myViewHolder.normal.setChecked(true);
                break;
            case 2:
                myViewHolder.late.setChecked(true);
                break;
            case 3:
                myViewHolder.qj.setChecked(true);
                break;
        }
        // Unchecking the other two boxes fires their listeners, which write 0, so the state must
        // be set to 1 last. For example, on a row at 2, tapping normal makes the late listener
        // write 0, and this listener then writes 1.
        myViewHolder.normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (myViewHolder.normal.isChecked()) {
                    myViewHolder.late.setChecked(false);
                    myViewHolder.qj.setChecked(false);
                    list.get(position).setSign_state(1);
                } else {
                    // Unchecking the box that was ticked leaves no choice, which is stored as 0.
                    myViewHolder.normal.setChecked(false);
                    list.get(position).setSign_state(0);
                }
            }
        });
        myViewHolder.late.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (myViewHolder.late.isChecked()) {
                    myViewHolder.normal.setChecked(false);
                    myViewHolder.qj.setChecked(false);
                    list.get(position).setSign_state(2);
                } else {
                    myViewHolder.late.setChecked(false);
                    list.get(position).setSign_state(0);

                }
            }
        });
        myViewHolder.qj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (myViewHolder.qj.isChecked()) {
                    myViewHolder.normal.setChecked(false);
                    myViewHolder.late.setChecked(false);
                    list.get(position).setSign_state(3);
                } else {
                    myViewHolder.qj.setChecked(false);
                    list.get(position).setSign_state(0);
                }
            }
        });


        // Locking comes after the listeners are attached, so a locked row still shows its stored
        // state but cannot be changed.
        if (courseState == 1 || info_state == 2) {
            myViewHolder.normal.setEnabled(false);
            myViewHolder.late.setEnabled(false);
            myViewHolder.qj.setEnabled(false);
        }

    }

    /**
     * courseState takes the host's state, so later binds lock rows by it. Setting the data source
     * again triggers those binds. Publishing is offered as in init.
     */
    @Override
    public void update(Observable observable, Object o) {
        courseState = activity.state;
        if (courseState == 0 && info_state == 1) {
            publish.setVisibility(View.VISIBLE);
        } else {
            publish.setVisibility(View.GONE);
        }
        recyclerView.setDataSource(list);
    }

    /**
     * Holds a row's avatar, name and three attendance boxes. Row taps do nothing; the boxes' own
     * listeners handle changes.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView head;
        private TextView name;
        private CheckBox normal;
        private CheckBox late;
        private CheckBox qj;
        private TextView commit;

        public MyViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            normal = (CheckBox) itemView.findViewById(R.id.normal);
            late = (CheckBox) itemView.findViewById(R.id.late);
            qj = (CheckBox) itemView.findViewById(R.id.qj);
            commit = (TextView) itemView.findViewById(R.id.commit);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", id + "");
        para.addBodyParameter("report_id", report_id + "");
        HttpUtil.postNoProcess(UrlConfig.COURSE_SIGN_LIST, para, new HttpUtil.Ok() {
            @Override
            public void complete(String responseInfo) {

            }

            @Override
            public void success(String responseInfo) {
                // The response body is a JSON array of ReportSignModel. Assigning it to list makes
                // later edits and publishing use the new objects.
                list = JSON.parseArray(responseInfo, ReportSignModel.class);
                recyclerView.setDataSource(list);
            }
        });

    }

    @Event(R.id.publish)
    private void onPublish(View v) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", report_id + "");
        // Every row is serialized, including rows left at sign_state 0.
        para.addBodyParameter("sign", JSON.toJSONString(list));
        HttpUtil.post((BaseAppActivity) getContext(), UrlConfig.COURSE_SIGN, para, new HttpUtil.Ok() {
            @Override
            public void complete(String responseInfo) {

            }

            @Override
            public void success(String responseInfo) {
                // Nothing is fetched again after publishing, so the list keeps its local edits.
                showCustomToast("发布成功！", R.drawable.ico_success);
            }
        });

    }
    /**
     * The host's centred toast with the icon above the message (the plain toast has no view of its
     * own to add the icon to).
     */
    public void showCustomToast(String msg, int drawableRes) {
        ((BaseAppActivity) getActivity()).showCustomToast(msg, drawableRes);
    }
}
