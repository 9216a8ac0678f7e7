/*
 * Lists the children's posts for one course report: each row shows a child's avatar, name, post
 * date and text above a nested three-column grid of that post's pictures. init reads id and
 * report_id, sets up a single-column list with dividers and an anonymous row delegate, and then
 * calls getData. When the reply succeeds it replaces the shared list field and rebinds. Binding a
 * row gives that row's nested grid a fresh delegate that captures the row's own picture array.
 * Tapping a picture therefore opens ImageBrowserActivity with that row's pictures only.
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
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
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

@ContentView(R.layout.fragment_parent_report2)
public class ReportParentFragment2 extends BaseAppFragment {

    /**
     * Every call returns a new instance, so each caller sets its own arguments.
     */
    public static Fragment getInstance() {
        return new ReportParentFragment2();
    }

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Sent as course_id; report_id below is sent under its own name.
     */
    private int id;
    /**
     * Shared by getData, which replaces it, and the row delegate, which reads rows from it by
     * position. It starts empty so the list has a source before the reply arrives.
     */
    private JSONArray list;
    private int report_id;

    @Override
    protected void init(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
        }
        list = new JSONArray();
        recyclerView.setDataSource(list);
        // A grid of one column lays the rows out as a vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 1));
        DividerItemDecoration divider = new DividerItemDecoration(
                getContext(), 0, false);
        recyclerView.getRecyclerView().addItemDecoration(divider);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_parent_fragment2, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                MyViewHolder viewHolder = (MyViewHolder) holder;
                // Each element of the reply must be a JSON object, or this cast throws.
                final JSONObject item = (JSONObject) list.get(position);
                String strHead = item.getString("children_logo");
                if (!StringUtils.isEmpty(strHead)) {
                    ImageUtil.ShowHeader(viewHolder.head, UrlConfig.BASE_IMAGE_PATH + strHead);
                }
                viewHolder.name.setText(item.getString("children_name"));
                // The value is in milliseconds and is passed on in seconds, so 1500000000000
                // becomes 1500000000. A value of 0 skips the date.
                long time = item.getLongValue("add_date");
                if (time > 0) {
                    viewHolder.date.setText("发布于" + TimerHelper.getFromatDate("yyyy年MM月dd日 hh:mm", time / 1000));
                }
                String sPic = item.getString("image_path");
                viewHolder.content.setText(item.getString("content"));
                // A null or empty image_path gives no array, and the else branch then hides the
                // grid.
                final JSONArray array = JSON.parseArray(sPic);
                if (array != null && array.size() > 0) {
                    viewHolder.rec.setVisibility(View.VISIBLE);
                    // The data source, layout manager and delegate are all set again on each bind,
                    // because a recycled holder may still point at another row's array.
                    viewHolder.rec.setDataSource(array);
                    viewHolder.rec.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getContext(), 3));
                    // The delegate captures this row's final array, so its cells and taps refer
                    // only to this row's pictures.
                    viewHolder.rec.setDelegate(new UITableViewDelegate() {
                        @Override
                        public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment3_item, null, false);
                            return new MyViewHolder2(view);
                        }

                        @Override
                        public void onBindData(BaseViewHolder holder, int position) {
                            // These names hide the outer viewHolder and position: here they are
                            // the picture cell and its index within array.
                            MyViewHolder2 viewHolder = (MyViewHolder2) holder;
                            ImageUtil.ShowIamge(viewHolder.pic, UrlConfig.BASE_IMAGE_PATH + array.get(position).toString());
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    // The browser receives all pictures of this row under images,
                                    // not only the tapped one.
                                    ArrayList<String> imgList = Helper.getList(array);
                                    bundle.putSerializable("images", imgList);
                                    startActivity(ImageBrowserActivity.class, "相册", bundle);

                                }
                            });
                        }
                    });
                } else {
                    // recycled rows must not keep the previous item's pictures
                    viewHolder.rec.setVisibility(View.GONE);
                }
            }
        });

        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", id + "");
        para.addBodyParameter("report_id", "" + report_id);
        // The state is always sent as 1; no other value is ever requested.
        para.addBodyParameter("state", "1");
        HttpUtil.postNoProcess(UrlConfig.COURSE_PERFORMED_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The whole reply is parsed as a top-level JSON array of post objects. Null or
                // empty hides the list, and otherwise setDataSource points the list at the new
                // array.
                list = JSON.parseArray(response);
                if (list != null && list.size() > 0) {
                    recyclerView.setDataSource(list);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * Holds one picture cell of a row's nested grid. Its own handlers do nothing; the tap is set
     * on itemView while binding.
     */
    private class MyViewHolder2 extends BaseViewHolder {
        private ImageView pic;

        public MyViewHolder2(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Holds one post row: rec is the nested picture grid, and the other views show the child's
     * avatar, name, date and text.
     */
    private class MyViewHolder extends BaseViewHolder {
        private RecyclerView rec;
        private ImageView head;
        private TextView name, date, content;

        public MyViewHolder(View itemView) {
            super(itemView);
            rec = (RecyclerView) itemView.findViewById(R.id.rec);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            content = (TextView) itemView.findViewById(R.id.content);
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
