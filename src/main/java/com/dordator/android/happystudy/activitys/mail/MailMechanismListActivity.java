/*
 * Shows the organizations the signed-in user follows, fetched by posting the user id to the mail
 * mechanism list endpoint and shown in a RecyclerView wrapper that calls back into this activity
 * for view holders and binding. The JSONArray field list is the shared state: getData replaces it
 * with the parsed reply, onBindData reads rows from it by position, and cancelAttion removes a row
 * from it. init attaches the empty array, the delegate and the divider before it starts the fetch.
 * Each row opens MechanismActivity on tap and, on long press, offers unfollowing through
 * cancelAttion or opening OrganizationDetailActivity.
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
import com.dordator.android.happystudy.activitys.organization.OrganizationDetailActivity;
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
public class MailMechanismListActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.listView)
    private RecyclerView listView;

    /**
     * Rows of the followed-organization list as JSON objects; a successful fetch replaces the
     * whole array, so the view has to be given the new one.
     */
    private JSONArray  list;

    @Override
    protected void init() {
        // The view starts bound to an empty array, so it has a data source before the reply
        // arrives.
        list=new JSONArray();
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(this, 1));
        getData();
    }

    private void getData() {

        EGRequestParams para = new EGRequestParams();
        // The stored user id is turned into a string by concatenation and sent as the id body
        // parameter.
        String userId = SpfHelper.getInstance(this).getMyUserId()+"";
        para.addBodyParameter("id", userId);
        HttpUtil.post(this, UrlConfig.MAIL_MECHANISM_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // parseArray returns a new array rather than filling the old one, which is why
                // setDataSource is called again below; a null or empty result hides the list
                // instead.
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
        View convertView= LayoutInflater.from(this).inflate(R.layout.list_item_mechanism, null, false);
        return new MyViewHolder(convertView);
    }

    /**
     * Holds the avatar, the name view clazz and the signature view of one row; its own click
     * methods do nothing, because onBindData sets listeners on itemView directly.
     */
    public class MyViewHolder extends BaseViewHolder{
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
        // object is final so the listeners below, which run later, act on the row bound here.
        final JSONObject object = list.getJSONObject(i);
        // The avatar URL is BASE_IMAGE_PATH with the row's logo_path appended.
        String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
        ImageUtil.ShowHeader(holder.pic, strHead);
        String signatureString=object.getString("signature");
        // A null or empty signature shows the placeholder text; a signature of only spaces is not
        // empty and is shown as it is.
        if (signatureString!=null&&!signatureString.equals("")){
            holder.subTitle.setText(signatureString);
        }else{
            holder.subTitle.setText("该机构很懒，什么都没留下~~");
        }
        holder.clazz.setText(object.getString("org_name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // fastjson's getFloatValue gives 0 when the row has no grade key.
                bundle.putInt("id", object.getInteger("id"));
                bundle.putFloat("grade", object.getFloatValue("grade"));
                bundle.putString("orgName",object.getString("org_name"));
                // The organization name is passed both as the title argument and as orgName in the
                // bundle.
                startActivity(MechanismActivity.class, object.getString("org_name"), bundle);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final List<String> listItems = new ArrayList<>();
                listItems.add("取消关注");
                listItems.add("查看详情");
                CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems.size()]);
                new AlertDialog.Builder(MailMechanismListActivity.this).setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 unfollows; index 1 builds the same bundle as a tap but opens
                        // OrganizationDetailActivity instead of MechanismActivity.
                        if (which==0){
                            cancelAttion(object,object.getInteger("id"));
                        }
                        if (which==1){
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", object.getInteger("id"));
                            bundle.putFloat("grade", object.getFloatValue("grade"));
                            bundle.putString("orgName",object.getString("org_name"));
                            startActivity(OrganizationDetailActivity.class, object.getString("org_name"), bundle);
                        }
                    }
                }).show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    /**
     * row is the list's object for the row, removed as itself since its position may have moved. id
     * is sent as friend_id.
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
                // An emptied list is hidden, the same way getData handles an empty reply.
                if (list==null||list.size()==0){
                    listView.setVisibility(View.GONE);
                }

                // The local record with this id is deleted as well. Here the type is TYPE_ORG;
                // the teacher list passes TYPE_TEACHER.
                AttionModel attionModel=new AttionModel(id,AttionModel.TYPE_ORG);
                attionModel.deleteSelf();
            }

            @Override
            public void complete(String cmd) {

            }



        });

    }
}
