/*
 * Lists the classes of the signed-in user. init binds an empty JSON array and starts a request
 * that posts the stored user id and user type to MAIL_CLAZZ_LIST. The response array replaces the
 * data source, and onBindData reads it row by row to show logo, name, signature and a state tag.
 * Tapping a row copies that row's class fields into extras and opens ClazzMainActivity, titled
 * with the class name.
 */
package com.dordator.android.happystudy.activitys.mail;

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
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

@ContentView(R.layout.activity_class_list)
public class MailClassListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.listView)
    private RecyclerView listView;
    /**
     * Row data, replaced by the parsed response; onBindData reads rows by position from whatever
     * array this field currently holds.
     */
    private JSONArray list;

    @Override
    protected void init() {
        // An empty array is bound first so the list has a data source before the response arrives.
        list = new JSONArray();
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        int userId = SpfHelper.getInstance(this).getMyUserId();
        int userType = SpfHelper.getInstance(this).getUserType();
        para.addBodyParameter("id", "" + userId);
        para.addBodyParameter("user_type", "" + userType);
        HttpUtil.post(this, UrlConfig.MAIL_CLAZZ_LIST, para, new HttpUtil.Ok() {
            public void success(String str) {

                // When parsing gives null or an empty array, the list view is hidden instead of
                // rebinding, and the field keeps that parsed value.
                list = JSON.parseArray(str);
                if (list != null && list.size() > 0) {
                    listView.setDataSource(list);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    //这里无数据 进行处理
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String str) {
            }
        });
    }

    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView clazz;
        private TextView subTitle;
        private ImageView imageTag;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            clazz = (TextView) itemView.findViewById(R.id.clazz);
            subTitle = (TextView) itemView.findViewById(R.id.subTitle);
            imageTag = (ImageView) itemView.findViewById(R.id.imageTag);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_mechanism, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int i) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final JSONObject object = list.getJSONObject(i);
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(myViewHolder.pic, strHead);
        final String clazzName = object.getString("course_name");
        final String arrownock_id = object.getString("arrownock_id");

        // A missing or empty signature shows a fixed placeholder line instead.
        String signatureString = object.getString("signature");
        if (signatureString != null && !signatureString.equals("")) {
            myViewHolder.subTitle.setText(signatureString);
        } else {
            myViewHolder.subTitle.setText("班主任很懒，什么都没留下~~");
        }
        // info_state 2 shows the tag image on the row; other rows hide it, as holders are reused.
        if (object.getIntValue("info_state") == 2) {
            myViewHolder.imageTag.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.imageTag.setVisibility(View.GONE);
        }
        myViewHolder.clazz.setText(clazzName);

        // getIntValue yields 0 when a key is absent, so a missing id, count or state is passed on
        // as 0.
        final int id = object.getIntValue("id");
        // Every extra comes from this row's object captured at bind time. ClazzMainActivity reads
        // only id to refetch the detail, but it forwards the whole set to the class feed screen.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处进入到班级介绍
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("teacher_number", object.getIntValue("teacher_number"));
                bundle.putInt("student_number", object.getIntValue("student_number"));
                bundle.putInt("mood_number", object.getIntValue("mood_number"));
                bundle.putInt("report_number", object.getIntValue("report_number"));
                bundle.putString("background_image_path", object.getString("background_image_path"));
                bundle.putInt("info_state", object.getIntValue("info_state"));
                bundle.putString("course_name", clazzName);
                bundle.putString("arrownock_id", arrownock_id);
                bundle.putString("logo_path", object.getString("logo_path"));
                startActivity(ClazzMainActivity.class, clazzName, bundle);
            }
        });
    }
}
