/*
 * Runs a keyword search of a chosen type against the server and lists the results. The button
 * handler calls getData, which posts the key and type to COMM_SEARCH. It then replaces list with
 * the parsed JSON array and gives it to the RecyclerView wrapper. Through UITableViewDelegate,
 * that wrapper calls getItemViewHolder and onBindData for each row. searchType, default 0, decides
 * the row label field and the detail activity a tap opens. It is read again each time a row binds.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.dordator.android.happystudy.activitys.mail.ClazzMainActivity;
import com.dordator.android.happystudy.activitys.mail.MechanismActivity;
import com.dordator.android.happystudy.activitys.mail.TeacherDetailActivity;
import com.dordator.android.happystudy.activitys.main.SearchPopWindow;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.utils.PopupWindowHelper;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.edtKey)
    private EditText edtKey;
    @ViewInject(R.id.reyListView)
    private RecyclerView reyListView;
    @ViewInject(R.id.txtSearchType)
    public TextView txtSearchType;

    /**
     * Also sent as the "type" body parameter; only the values 0 to 3 get a label and click action
     * in onBindData.
     */
    public int searchType=0;

    PopupWindowHelper popupWindowHelper;

    @Override
    protected void init() {
        popupWindowHelper = new PopupWindowHelper(this);
        // An empty array is bound before any search, so the list starts with no rows instead of a
        // null source.
        list = new JSONArray();
        reyListView.setDelegate(this);
        reyListView.setDataSource(list);
        reyListView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this));
    }


    /**
     * onBindData indexes this field, so it must stay the same array that was last passed to
     * setDataSource.
     */
    private JSONArray list;

    private void getData() {
        String strKey = edtKey.getText().toString();
        // A blank key shows a toast and sends no request, so the list keeps its previous results.
        if (StringUtils.isEmpty(strKey)) {
            showCustomToast("请输入关键词！");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("key", strKey);
        // The type goes as text, e.g. searchType 2 becomes "2".
        params.addBodyParameter("type", searchType + "");
        HttpUtil.post(this, UrlConfig.COMM_SEARCH, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // Each successful response replaces the whole result set rather than appending to
                // it.
                list = JSON.parseArray(response);
                reyListView.setDataSource(list);
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    @Event(R.id.txtSearchType)
    private void onSelectTypeClick(View v) {
        // The type picker popup is anchored to the tapped type label.
        SearchPopWindow searchPopWindow = new SearchPopWindow(this);
        searchPopWindow.showPopupWindow(v);
    }

    @Event(R.id.btnOk)
    private void onBtnOkClick(View v) {
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Every case, including any value outside 0 to 3, inflates the same row layout, so
        // MyViewHolder can always find pic and clazz.
        int resouse = R.layout.list_item_mechanism;
        switch (searchType) {
            case 0:
                resouse = R.layout.list_item_mechanism;
                break;
            case 1:
                resouse = R.layout.list_item_mechanism;
                break;
            case 2:
                resouse = R.layout.list_item_mechanism;
                break;
            case 3:
                resouse = R.layout.list_item_mechanism;
                break;
        }
        View itemView = LayoutInflater.from(this).inflate(resouse, parent, false);
        return new SearchActivity.MyViewHolder(itemView);
    }

    /**
     * Holds the row icon and title label; its own click methods do nothing, because onBindData
     * attaches the row click listener.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView pic;
        private TextView clazz;

        public MyViewHolder(View itemView) {
            super(itemView);
            clazz = (TextView) itemView.findViewById(R.id.clazz);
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

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        SearchActivity.MyViewHolder searchHolder = (SearchActivity.MyViewHolder) holder;
        // The final local is captured by the click listener, so each row opens the record it was
        // bound with.
        final JSONObject object = list.getJSONObject(position);
        // Every result type is expected to carry logo_path, which is joined to BASE_IMAGE_PATH for
        // the row image.
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(searchHolder.pic, strHead);
        // Uses the current searchType, not the one used for the query. Example: results from type
        // 0 rebound after searchType becomes 2 would read real_name instead of org_name.
        switch (searchType) {
            case 0:
                searchHolder.clazz.setText(object.getString("org_name"));
                searchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // getInteger returns a boxed value that putInt unboxes, while the other
                        // cases use getIntValue, which gives 0 when "id" is absent.
                        bundle.putInt("id", object.getInteger("id"));
                        bundle.putString("orgName", object.getString("org_name"));
                        startActivity(MechanismActivity.class, object.getString("org_name"), bundle);
                    }
                });
                break;
            case 1:
                searchHolder.clazz.setText(object.getString("course_name"));
                searchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", object.getIntValue("id"));
                        bundle.putString("course_name", object.getString("course_name"));
                        // Only the type 1 case passes arrownock_id along with the id and course
                        // name.
                        bundle.putString("arrownock_id", object.getString("arrownock_id"));
                        startActivity(ClazzMainActivity.class, object.getString("course_name"), bundle);
                    }
                });
                break;
            case 2:
                searchHolder.clazz.setText(object.getString("real_name"));
                searchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", object.getIntValue("id"));
                        // Type 2 opens the teacher screen with a fixed title, while the other
                        // types use the row's name as the title.
                        startActivity(TeacherDetailActivity.class, "老师详情", bundle);
                    }
                });
                break;
            case 3:
                searchHolder.clazz.setText(object.getString("real_name"));
                searchHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", object.getIntValue("id"));
                        startActivity(StudentDetailActivity.class, object.getString("real_name"), bundle);
                    }
                });
                break;
        }
    }
}
