/*
 * Shows one course report for a parent: the poster's avatar, name, post date and text, a
 * three-column grid of images, and the qianshou image. init reads the arguments and decides
 * whether qianshou is shown. It then gives the grid an empty list and calls getData. It also
 * registers a callback with the hosting ClassReportDetailActivity that shows qianshou. The success
 * callback fills the header views and replaces the list field. onBindData reads that same field,
 * so the grid cells and the image browser both use the array from the latest response.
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
import com.dordator.android.happystudy.Interface.Get;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportDetailActivity;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.utils.TimerHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.util.ArrayList;

@ContentView(R.layout.fragment_parent_report1)
public class ReportParentFragment1 extends BaseAppFragment implements UITableViewDelegate {
    /**
     * Every call returns a new instance, so each caller sets its own arguments.
     */
    public  static Fragment getInstance() {
        return new ReportParentFragment1();
    }

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.add_date)
    private TextView add_date;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.qianshou)
    private ImageView qianshou;
    private int state;
    /**
     * Sent to the server as course_id.
     */
    private int id;
    /**
     * Sent to the server under the key id, not report_id.
     */
    private int report_id;
    private int info_state;
    /**
     * Holds the image paths for the grid. It starts as an empty array so the grid has a source
     * before the reply arrives, and getData later swaps in the parsed image_path array. Adapter
     * positions index into whichever array is current.
     */
    private JSONArray list;
    private int children_id;

    @Override
    protected void init(View view) {
        Bundle bundle = getArguments();
        // Without arguments every int stays 0 and qianshou keeps the visibility set in the layout.
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            state = bundle.getInt("state");
            info_state = bundle.getInt("info_state");
            children_id=bundle.getInt("children_id");
            // qianshou is shown only when both flags are 1. For example, state 1 with info_state 0
            // hides it.
            if (state == 1 && info_state == 1) {
                qianshou.setVisibility(View.VISIBLE);
            } else {
                qianshou.setVisibility(View.GONE);
            }
        }
        list = new JSONArray();
        recyclerView.setDataSource(list);

        // The grid has three columns, so seven images take three rows: 3, 3 and 1.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerView.setDelegate(this);
        getData();
        ((ClassReportDetailActivity)getActivity()).onGet(new Get(){
            @Override
            public void get() {
                qianshou.setVisibility(View.VISIBLE);
            }
        });
    }


    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", id + "");
        para.addBodyParameter("id", "" + report_id);
        // The reply is expected to be a single JSON object describing the report. Nothing is done
        // on completion.
        HttpUtil.postNoProcess(UrlConfig.REPORT_COUSE, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                String strHead = object.getString("add_user_logo");
                // A null or empty logo path leaves the avatar as it was; otherwise the relative
                // path is prefixed with BASE_IMAGE_PATH.
                if (!StringUtils.isEmpty(strHead)) {
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + strHead);
                }
                object.getIntValue("state");
                name.setText(object.getString("add_user_name"));

                // add_date is divided by 1000 before formatting, so a value of 1500000000000 is
                // passed as 1500000000. A value of 0 or a missing add_date leaves the date text
                // unchanged.
                long time = object.getLongValue("add_date");
                if (time > 0) {
                    add_date.setText("发布于" + TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm", time / 1000));
                }
                String strContent = object.getString("content");
                // Null or empty content hides the text view instead of showing a blank line.
                if (strContent == null||strContent.equals("")){
                    content.setVisibility(View.GONE);
                }else {
                    content.setText(strContent);
                    content.setVisibility(View.VISIBLE);
                }

                String image_path = object.getString("image_path");
                // image_path is a JSON array string of relative paths. If it is empty, or parses
                // to null or an empty array, the grid is hidden.
                if (!StringUtils.isEmpty(image_path)) {
                    // This replaces the field with a new array rather than filling the old one, so
                    // setDataSource has to be called again to point the grid at it.
                    list = JSON.parseArray(image_path);
                    if (list != null && list.size() > 0) {
                        recyclerView.setDataSource(list);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated without a parent; the grid's layout manager sizes it when the cell
        // is attached.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment3_item, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Each entry is turned into a path with toString and prefixed with BASE_IMAGE_PATH.
        ImageUtil.ShowIamge(viewHolder.imgPic, UrlConfig.BASE_IMAGE_PATH + list.get(position).toString());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The browser always receives every image in the list under images, not just the
                // tapped one, and it is given no start index.
                ArrayList<String> imgList = Helper.getList(list);
                bundle.putSerializable("images", imgList);
                startActivity(ImageBrowserActivity.class, "相册", bundle);
            }
        });
    }

    /**
     * Holds only the picture view. Its own click and long-click handlers do nothing; the tap that
     * opens the browser is set on itemView in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private ImageView imgPic;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgPic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
