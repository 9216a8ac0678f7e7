/*
 * Shows a tappable list of entries fetched from the server and returns the tapped one to the
 * calling screen. init reads `id` and `report_id` from the launching intent, binds an empty list,
 * then calls getData. getData posts those ids with state "0" and swaps the parsed JSON array in as
 * the data source. onBindData shows each entry's member_name and logo. A tap sends that entry's
 * id, children_name and children_logo back with RESULT_OK, then closes the screen.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.os.Bundle;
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
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

@ContentView(R.layout.activity_report_stu_add)
public class ReportStuAddActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Shared by the view's data source and onBindData; getData replaces it with the parsed
     * response, and onBindData always indexes whichever array it currently holds.
     */
    private JSONArray list;
    private int id;
    private int report_id;

    @Override
    protected void init() {
        // Without extras both ids stay 0 and are sent to the server as "0".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
        }
        list = new JSONArray();
        // Binds an empty array first so the view has a source before any response arrives.
        recyclerView.setDataSource(list);
        recyclerView.setDelegate(this);
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_stu_add, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        // position indexes the current `list`, which must be the same array last given to
        // setDataSource.
        JSONObject object = (JSONObject) list.get(position);
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        holder.name.setText(object.getString("member_name"));
        ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // fastjson's getIntValue yields 0 when "id" is absent, so the caller then receives
                // stu_id 0.
                bundle.putInt("stu_id", object.getIntValue("id"));
                bundle.putString("name", object.getString("children_name"));
                bundle.putString("logo_path", UrlConfig.BASE_IMAGE_PATH + object.getString("children_logo"));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                ReportStuAddActivity.this.finish();
            }
        });
    }

    /**
     * The local `id` extra is sent under the key course_id.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", "" + id);
        para.addBodyParameter("report_id", "" + report_id);
        para.addBodyParameter("state", "0");
        HttpUtil.post(this, UrlConfig.CLAZZ_STU, para, new HttpUtil.Ok() {
            @Override
            public void success(String string) {
                list = JSON.parseArray(string);
                // An empty response is not re-bound, but `list` already points at it, so later
                // binds read the empty array.
                if (list.size() > 0) {
                    recyclerView.setDataSource(list);
                }
            }
            @Override
            public void complete(String string) {
            }
        });
        // Runs as soon as HttpUtil.post returns, binding `list` as it stands at that moment.
        recyclerView.setDataSource(list);
    }

    private class MyViewHolder extends BaseViewHolder {
        private ImageView head;
        private TextView name;

        public MyViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        /**
         * Item taps are handled by the listener set in onBindData, so this holder ignores its own
         * click and long-click callbacks.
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
