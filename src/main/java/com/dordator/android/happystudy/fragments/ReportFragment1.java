/*
 * Shows one course report's study content: the author's avatar, name and publish time, the text,
 * and a three-column image grid, fetched from the report endpoint each time the fragment resumes.
 * A single state label also works as the action button. Its text, set from the response's state
 * field, decides whether a tap opens the add screen or confirms and posts a delete, after which
 * the content is fetched again. Its visibility comes from the host's state and info_state, in init
 * and on every ReportObsover notification, and it is hidden after each fetch when the argument
 * state is 1. init must run before update, because update reads the activity field that init
 * assigns.
 */
package com.dordator.android.happystudy.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportDetailActivity;
import com.dordator.android.happystudy.activitys.classReport.StudyContentAddActivity;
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

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 课程报道1：发布、查看学习内容
 */
@ContentView(R.layout.fragment_report1)
public class ReportFragment1 extends BaseAppFragment implements Observer {

    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.add_date)
    private TextView add_date;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.state)
    private TextView state;
    @ViewInject(R.id.rec)
    private RecyclerView recyclerImages;
    private int add_user_id;
    /**
     * Report id, sent as the id parameter when fetching and deleting, and passed under the key id
     * to the add screen.
     */
    private int report_id;
    /**
     * The state argument. When it is 1, the action label is hidden after every fetch, whatever its
     * text.
     */
    private int courseState;
    /**
     * Only a value of 1, together with the host's state being 0, makes the action label visible.
     */
    private int info_state;
    private ClassReportDetailActivity activity;
    /**
     * Course id, sent as course_id in both requests.
     */
    private int id;

    /**
     * Every call returns a new fragment, so each report page reads its own arguments.
     */
    public static Fragment getInstance() {
        return new ReportFragment1();
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops the shared observable from calling update on a fragment whose views
        // are gone. init registers again when the view is rebuilt.
        ReportObsover.getInstances().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    protected void init(View contentView) {
        Bundle bundle = getArguments();
        // The cast means the host must be a ClassReportDetailActivity, or a ClassCastException
        // follows.
        activity = (ClassReportDetailActivity) getActivity();
        ReportObsover.getInstances().addObserver(this);
        // Without arguments every id stays 0, and the requests go out with course_id 0 and id 0.
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            courseState = bundle.getInt("state");
            add_user_id = bundle.getInt("add_user_id");
            info_state = bundle.getInt("info_state");
        }
        // This local shadows the label field of the same name, which is why the view is reached
        // through this.state.
        int state = activity.state;
        if (state == 0 && info_state == 1) {
            this.state.setVisibility(View.VISIBLE);
        } else {
            this.state.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in init means content added on StudyContentAddActivity shows
        // up once the user returns.
        getData();
    }

    @Event(R.id.state)
    private void onState(View view) {
        // The label text is the only record of whether content exists: getData sets it to 添加 when
        // the response state is not 1 and to 删除 when it is.
        String state = this.state.getText().toString();
        if ("添加".equals(state)) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", report_id);
            startActivity(StudyContentAddActivity.class, "学习内容", bundle);
        } else {

            new AlertDialog.Builder(getContext())
                    .setMessage("确定要删除学习内容？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteReport only posts the request. The view is refreshed later, in
                            // its success callback.
                            deleteReport();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void deleteReport() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", id + "");
        para.addBodyParameter("id", report_id + "");
        // getContext() is cast to BaseAppActivity, so the host must extend it.
        HttpUtil.post(((BaseAppActivity) getContext()), UrlConfig.DELETE_STUDY_CONTENT, para, new HttpUtil.Ok() {
            @Override
            public void complete(String responseInfo) {

            }

            @Override
            public void success(String responseInfo) {
                showCustomToast("删除成功！", R.drawable.ico_success);
                // Fetching again flips the label to 添加 and hides the text and images once the
                // server no longer reports state 1.
                getData();

            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", id + "");
        para.addBodyParameter("id", report_id + "");
        HttpUtil.postNoProcess(UrlConfig.REPORT_COUSE, para, new HttpUtil.Ok() {
            @Override
            public void complete(String responseInfo) {

            }

            @Override
            public void success(String responseInfo) {
                // The response can arrive after the fragment has detached. getActivity() is then
                // null and no views are touched.
                if (getActivity() == null) return;
                JSONObject object = JSON.parseObject(responseInfo);
                String add_user_logo = object.getString("add_user_logo");
                if (!StringUtils.isEmpty(add_user_logo)) {
                    // The logo is a relative path appended to BASE_IMAGE_PATH. When it is empty
                    // the current avatar is left as it is.
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + add_user_logo);
                }
                name.setText(object.getString("add_user_name"));
                // getLongValue gives 0 for a missing key, and the date text then stays unchanged.
                // The value is in milliseconds and is divided by 1000 before formatting, so
                // 1500000000000 becomes 1500000000.
                long aDate = object.getLongValue("add_date");
                if(aDate>0) {
                    add_date.setText("发布于" + TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm", aDate / 1000));
                }
                int state = object.getIntValue("state");
                if (state == 1) {
                    final String image_path = object.getString("image_path");
                    final String contents = object.getString("content");
                    content.setText(contents);
                    content.setVisibility(View.VISIBLE);
                    // image_path is itself a JSON array string and is parsed separately. A null or
                    // empty result hides the grid.
                    final JSONArray images = JSON.parseArray(image_path);
                    if (images != null && images.size() > 0) {
                        // A new layout manager and delegate are installed on each fetch that has
                        // images.
                        recyclerImages.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity().getApplication(), 3));
                        recyclerImages.setDataSource(images);
                        recyclerImages.setDelegate(new UITableViewDelegate() {
                            @Override
                            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                                View view = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.item_fragment3_item, null, false);
                                return new MyViewHolder(view);
                            }

                            @Override
                            public void onBindData(BaseViewHolder holder, final int position) {
                                MyViewHolder myViewHolder = (MyViewHolder) holder;
                                // Each cell loads BASE_IMAGE_PATH plus its array entry. The final
                                // images array is captured by this delegate.
                                String imageUrl = images.getString(position);
                                ImageUtil.ShowIamge(myViewHolder.imgImage, UrlConfig.BASE_IMAGE_PATH + imageUrl);
                                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        // Every tap passes the whole image list to the browser,
                                        // not the tapped position.
                                        ArrayList<String> list = Helper.getList(images);
                                        bundle.putSerializable("images", list);
                                        startActivity(ImageBrowserActivity.class, "相册", bundle);
                                    }
                                });

                            }
                        });
                        recyclerImages.setVisibility(View.VISIBLE);
                    } else {
                        recyclerImages.setVisibility(View.GONE);
                    }

                    // With 删除 as the text, the next tap on the label takes the delete branch in
                    // onState.
                    ReportFragment1.this.state.setText("删除");

                } else {
                    ReportFragment1.this.state.setText("添加");
                    ReportFragment1.this.content.setVisibility(View.GONE);
                    ReportFragment1.this.recyclerImages.setVisibility(View.GONE);
                }
                // This check runs after the text is set, so a courseState of 1 hides the label
                // whichever text it has.
                if (courseState == 1) {
                    ReportFragment1.this.state.setVisibility(View.GONE);

                }

            }
        });
    }

    /**
     * Called through ReportObsover. Visibility here follows activity.state and info_state, as in
     * init; courseState is not checked.
     */
    @Override
    public void update(Observable observable, Object o) {
        int state = activity.state;
        if (state == 0 && info_state == 1) {
            this.state.setVisibility(View.VISIBLE);
        } else {
            this.state.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the single picture of a grid cell. Taps are handled by the itemView listener set in
     * onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView imgImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageView) itemView.findViewById(R.id.pic);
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
     * The host's centred toast with the icon above the message (the plain toast has no view of its
     * own to add the icon to).
     */
    public void showCustomToast(String msg, int drawableRes) {
        ((BaseAppActivity) getActivity()).showCustomToast(msg, drawableRes);
    }

}
