/*
 * Shows the teachers the signed-in user follows, fetched by posting the user id to the mail
 * teacher list endpoint, with the same RecyclerView delegate pattern and row layout as the
 * organization list. The JSONArray field list is shared by three methods: getData replaces it with
 * the parsed reply, onBindData reads rows by position, and cancelAttion removes a row once the
 * server accepts an unfollow. init attaches the empty array, the delegate and the divider, then
 * starts the fetch. A tap, or the second long-press item, opens TeacherDetailActivity with only
 * the teacher id.
 */
package com.dordator.android.happystudy.activitys.mail;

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

@ContentView(R.layout.activity_class_list)
public class MailTeacherListActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.listView)
    private RecyclerView listView;

    private JSONArray  list;

    @Override
    protected void init() {
        // The view reads this empty array until a reply replaces it.
        list=new JSONArray();
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        String userId = SpfHelper.getInstance(this).getMyUserId()+"";
        para.addBodyParameter("id", userId);
        HttpUtil.post(this, UrlConfig.MAIL_TEACHER_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // A non-empty reply is a new array, so the view is handed it again; a null or
                // empty reply hides the list.
                list=JSON.parseArray(str);
                if (list!=null&&list.size()>0){
                    listView.setDataSource(list);
                    listView.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String cmd) {

            }



        });

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // The organization row layout is reused for teacher rows.
        View convertView= LayoutInflater.from(this).inflate(R.layout.list_item_mechanism, null, false);
        return new MyViewHolder(convertView);

    }

    /**
     * Its click methods stay empty; each bind sets new listeners on itemView, which replace those
     * left from the row the holder showed before.
     */
    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView clazz;
        private TextView subTitle;
        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            clazz = (TextView) itemView.findViewById(R.id.clazz);
            subTitle=(TextView)itemView.findViewById(R.id.subTitle);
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
    public void onBindData( BaseViewHolder baseViewHolder,  int i) {

        final MyViewHolder holder=(MyViewHolder)baseViewHolder;
        final JSONObject object = list.getJSONObject(i);
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(holder.pic, strHead);
        // Teachers show real_name where the organization list shows org_name.
        holder.clazz.setText(object.getString("real_name"));
        String signatureString=object.getString("signature");
        // A null or empty signature falls back to the placeholder text.
        if (signatureString!=null&&!signatureString.equals("")){
            holder.subTitle.setText(signatureString);
        }else{
            holder.subTitle.setText("这家伙很懒，什么都没留下~~");
        }
        // id is read once here and captured by both listeners, so the detail screen gets the id of
        // the row bound now.
        final int id=object.getInteger("id");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                // The title is a fixed string, not the teacher's name, and the bundle carries only
                // id.
                startActivity(TeacherDetailActivity.class, "老师详情", bundle);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final List<String> listItems = new ArrayList<>();
                listItems.add("取消关注");
                listItems.add("查看详情");
                CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
                new AlertDialog.Builder(MailTeacherListActivity.this).setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row object is passed along with its id, so the later removal does
                        // not depend on the row's position.
                        if (which==0){
                            cancelAttion(object,object.getInteger("id"));
                        }
                        if (which==1){
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", id);
                            startActivity(TeacherDetailActivity.class, "老师详情", bundle);
                        }
                    }
                }).show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    private void cancelAttion(final JSONObject row, final int id) {

        EGRequestParams para = new EGRequestParams();
        // user_id and friend_id are both sent as strings built by concatenation.
        para.addBodyParameter("user_id", "" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("friend_id", "" + id);
        HttpUtil.post(this, UrlConfig.CANCEL_ATTION, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // The row itself is dropped, only after the server succeeds: a position taken at bind
                // time is stale once an earlier reply has removed a row.
                list.remove(row);
                listView.setDataSource(list);
                // An emptied list is hidden, as getData does for an empty reply.
                if (list==null||list.size()==0){
                    listView.setVisibility(View.GONE);
                }

                // The type is TYPE_TEACHER here, while the mechanism list passes TYPE_ORG.
                AttionModel attionModel=new AttionModel(id,AttionModel.TYPE_TEACHER);
                attionModel.deleteSelf();
            }

            @Override
            public void complete(String cmd) {

            }



        });
    }


}
