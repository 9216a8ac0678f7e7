/*
 * Shows the current user's followed children as a list and lets the user open a child's details or
 * unfollow the child. init binds an empty JSONArray and then requests the real list from
 * CONTRACTS_CHILD_LIST with the user id. The response replaces the field that onBindData reads by
 * index. Tapping a row, or picking the second long-press item, opens StudentDetailActivity; the
 * first long-press item calls cancelAttion. On success cancelAttion drops the row from the list
 * and deletes the local follow record.
 */
package com.dordator.android.happystudy.activitys.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.dordator.android.happystudy.models.AttionModel;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学生通讯录
 */
@ContentView(R.layout.activity_class_list)
public class ContractsChildActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.listView)
    private RecyclerView listView;
    /**
     * Rows as JSON objects from the server; onBindData and cancelAttion both read this field, so
     * it has to be the same array that was given to listView.
     */
    private JSONArray list;

    @Override
    protected void init() {

        // Bound empty first, so the list is set up before the response arrives.
        list = new JSONArray();
        listView.setDataSource(list);
        listView.setDelegate(this);

        // 添加分隔线
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));

        getData();

    }

    /**
     * Posts the user id as id; a null or empty result hides the list instead of showing an empty
     * one.
     */
    private void getData() {

        EGRequestParams para = new EGRequestParams();

        String userId = SpfHelper.getInstance(this).getMyUserId() + "";
        para.addBodyParameter("id", userId);

        HttpUtil.post(this, UrlConfig.CONTRACTS_CHILD_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                list = JSON.parseArray(str);
                if (list != null && list.size() > 0) {
                    listView.setDataSource(list);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String str) {

            }
        });

    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_mechanism, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject object = list.getJSONObject(i);

        // The avatar URL is the image base path followed by the row's logo_path.
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(holder.pic, strHead);

        holder.clazz.setText(object.getString("real_name"));
        String signatureString = object.getString("signature");

        // A missing or empty signature falls back to a fixed placeholder line.
        if (signatureString != null && !signatureString.equals("")) {
            holder.subTitle.setText(signatureString);
        } else {
            holder.subTitle.setText("家长很懒，什么都没留下~~");
        }

        // id is unboxed to int, so every row needs an id field; it is captured for both click
        // handlers.
        final int id = object.getInteger("id");

        // Opens the detail screen with the child id and the contacts source flag, using the
        // child's name as the title.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt(StudentDetailActivity.FROM_TYPE, StudentDetailActivity.FROM_TYPE_CONTRACTS);
                startActivity(StudentDetailActivity.class, object.getString("real_name"), bundle);
            }
        });
        // Long press offers two actions by index: 0 unfollows and 1 opens the same detail screen
        // as a tap. Returning true consumes the press, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                List<String> listItems = new ArrayList<String>();
                listItems.add("取消关注");
                listItems.add("查看详情");
                final CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
                new AlertDialog.Builder(ContractsChildActivity.this)
                        .setTitle(object.getString("real_name"))
                        .setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 0) {
                                    cancelAttion(object, id);
                                }
                                if (which == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", id);
                                    bundle.putInt(StudentDetailActivity.FROM_TYPE, StudentDetailActivity.FROM_TYPE_CONTRACTS);
                                    startActivity(StudentDetailActivity.class, object.getString("real_name"), bundle);
                                }
                            }
                        }).show();
                return true;
            }
        });

    }

    /**
     * Asks the server to drop the follow between the user and the given friend id. On success it
     * removes the row object from list, rebinds the view, hides it once empty and deletes the
     * local AttionModel for this child; for example, removing the only row leaves size 0 and hides
     * the list.
     */
    private void cancelAttion(final JSONObject row, final int id) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("user_id", "" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("friend_id", "" + id);
        HttpUtil.post(this, UrlConfig.CANCEL_ATTION, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                list.remove(row);
                listView.setDataSource(list);
                if (list.size() == 0) {
                    listView.setVisibility(View.GONE);
                }
                new AttionModel(id, AttionModel.TYPE_CHILD).deleteSelf();
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Holds the avatar, name and signature views of one row.
     */
    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView clazz;
        private TextView subTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            clazz = (TextView) itemView.findViewById(R.id.clazz);
            subTitle = (TextView) itemView.findViewById(R.id.subTitle);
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
