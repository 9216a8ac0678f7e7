/*
 * Loads one child's profile and relatives list from the server, and lets the child's creator add
 * or remove relatives. init takes the child id from the launch extras, wires both grids, then
 * starts getData (profile) and getQYT (relatives) without waiting on either. Adding a relative
 * through the dialog or deleting one from a long-press reloads only the relatives list via getQYT.
 * Returning from the editor opened by the head image reloads the profile via getData. The
 * permission checks compare the profile's create_user_id with the signed-in user's id as strings,
 * so they depend on getData having filled child first.
 */
package com.dordator.android.happystudy.activitys.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.me.ChildAddActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.MessageModel;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail page for one child. It shows the child's profile, the relatives group (qList) in a
 * 4-column grid and photos in a 3-column grid. The profile is loaded into child by getData. Until
 * that load has succeeded, child is null and the handlers below that read it do nothing (the
 * long-click menu offers only "view profile").
 */
@ContentView(R.layout.activity_baby_detail)
public class BabyDetailActivity extends BaseAppActivity {
    /**
     * Child id sent with every request. It stays 0 when the launch intent has no extras or no "id"
     * key, and is then sent as "0".
     */
    private int id;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.age)
    private TextView age;
    @ViewInject(R.id.signature)
    private TextView signature;
    /**
     * The "childrenInfo" object of the last profile response, replaced on each getData success;
     * every creator check reads it.
     */
    JSONObject child;
    public static  final  String FROM_TYPE="from";
    @ViewInject(R.id.clazz)
    private TextView clazz;
    @ViewInject(R.id.parents)
    private TextView parents;
    @ViewInject(R.id.fensi)
    private TextView fensi;
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.qrcode)
    private ImageView qrcode;
    @ViewInject(R.id.addralation)
    private TextView addralation;
    @ViewInject(R.id.qrRecyclerview)
    private RecyclerView qrRecyclerview;
    @ViewInject(R.id.photoRecyclerView)
    private RecyclerView photoRecyclerView;
    /**
     * Relatives returned by getQYT. Each reload replaces the field rather than filling it in
     * place, so the grid's data source must be set again after every reload.
     */
    JSONArray qList;
    List<MessageModel> pList;
    /**
     * Whole parsed profile response; only its "childrenInfo" member is read here.
     */
    JSONObject object;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        qList = new JSONArray();
        pList=new ArrayList<>();
        // This first source is an empty array; the real rows arrive when getQYT replaces qList and
        // sets it again.
        qrRecyclerview.setDataSource(qList);
        qrRecyclerview.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        qrRecyclerview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int which) {
                View view = LayoutInflater.from(BabyDetailActivity.this).inflate(R.layout.item_qinren, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // Reads the current qList field, not a captured copy, so after a reload the rows
                // bind from the new array.
                final JSONObject obj = qList.getJSONObject(i);
                holder.txtRelation.setText(obj.getString("relation_children"));
                ImageUtil.ShowHeader(holder.imgRelationHead, UrlConfig.BASE_IMAGE_PATH + obj.getString("logo_path"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The tap and the "view profile" menu entry pass the same extras: the
                        // relative's client_id and numeric id, with real_name as the screen title.
                        bundle.putString("Client_id", obj.getString("client_id"));
                        bundle.putInt("id", obj.getInteger("id"));
                        startActivity(ParentDetailActivity.class, obj.getString("real_name"), bundle);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        List<String> listItems = new ArrayList<String>();
                        listItems.add("查看资料");
                        // The delete entry is offered only when the profile has loaded, the
                        // signed-in user created the child, and the pressed relative is not that
                        // creator. For example, with creator 7 and current user 7, pressing
                        // relative 9 gives two entries, while pressing relative 7 gives only "view
                        // profile". Both ids are compared as decimal strings.
                        if(child!=null&&child.getString("create_user_id").equals(SpfHelper.getInstance(BabyDetailActivity.this).getMyUserId()+"")&&
                                !child.getString("create_user_id").equals(obj.getInteger("id")+"")){
                            listItems.add("删除亲友团");
                        }
                        CharSequence[] charSequenceItems = listItems.toArray(new CharSequence[listItems
                                .size()]);


                        new AlertDialog.Builder(BabyDetailActivity.this).setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                // The indexes follow the order the items were added, so index 1
                                // can be chosen only when the delete entry was present.
                                if (i == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Client_id", obj.getString("client_id"));
                                    bundle.putInt("id", obj.getInteger("id"));
                                    startActivity(ParentDetailActivity.class, obj.getString("real_name"), bundle);
                                }
                                if (i == 1) {
                                    deleteRelation(obj.getInteger("id")+"");
                                }
                            }
                        }).show();
                        // Returning true consumes the long-press, so the tap listener set above
                        // does not also fire.
                        return true;
                    }
                });
            }
        });
        photoRecyclerView.setDataSource(pList);
        if(pList!=null&&pList.size()>0){
            photoRecyclerView.setVisibility(View.VISIBLE);
        }
        photoRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        photoRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(BabyDetailActivity.this).inflate(R.layout.item_photo, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {

            }
        });
        // Profile and relatives are requested separately, and nothing here orders their callbacks.
        getData();
        getQYT();

    }

    /**
     * Posts the child id with user_type "50" to PERSON_DETAIL and fills the header views from the
     * response's "childrenInfo" object.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id + "");
        para.addBodyParameter("user_type","50");
        HttpUtil.post(this, UrlConfig.PERSON_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                object = JSON.parseObject(result);
                child = object.getJSONObject("childrenInfo");
                String headPic = UrlConfig.BASE_IMAGE_PATH + Helper.value(child.getString("logo_path"), "");
                ImageUtil.ShowHeader(head, headPic);

                name.setText(child.getString("real_name") + "（ID：" + child.getString("uuid") + "）");
                // Sex code 2 shows the female label. Any other value, including a missing field
                // read as 0, shows the male label.
                if (child.getIntValue("sex") == 2) {
                    sex.setText("   女    ");
                } else {
                    sex.setText("   男    ");

                }
                // A missing or non-positive birthday shows age 0 instead of being passed to
                // DateTimeUtil.
                long birth = child.getLongValue("birthday");
                if (birth <= 0) {
                    age.setText("  0岁  ");
                } else {
                    age.setText("  " + DateTimeUtil.getAgeByTimeMap(birth) + "岁  ");
                }
                String signatureString = child.getString("signature");
                // Null and empty signatures both get the placeholder text.
                if (signatureString == null || signatureString.equals("")) {
                    signature.setText("宝贝家长很懒，什么都没留下~~");
                } else {
                    signature.setText(signatureString);
                }
                // The counts come from getIntValue, so a missing field shows as 0, e.g. "班级（0）".
                clazz.setText("班级（" + child.getIntValue("course_number") + "）");
                parents.setText("亲友（" + child.getIntValue("parents_number") + "）");
                fensi.setText("粉丝（" + child.getIntValue("follower_number") + "）");
                // Only the creator is shown the add-relative button.
                if(child.getString("create_user_id").equals(SpfHelper.getInstance(BabyDetailActivity.this).getMyUserId()+"")){
                    addralation.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void complete(String result) {

            }
        });


    }

    /**
     * Fetches the relatives of this child and swaps them in as the grid's data.
     */
    private void getQYT() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id + "");


        HttpUtil.postNoProcess(UrlConfig.USER_BABY_PARENETS, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The response body is read as a JSON array; the new array replaces qList and is
                // handed to the grid.
                qList = JSON.parseArray(result);
                qrRecyclerview.setDataSource(qList);
            }

            @Override
            public void complete(String result) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the toolbar from menu_org_look_detail; its tb_ok item is handled in
        // onOptionsItemSelected.
        mToolbarManager.createMenu(R.menu.menu_org_look_detail);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_ok) {
            Bundle bundle = new Bundle();
            // Opens the child's web home page; for example, id 12 gives HTML_CHILDREN_INDEX +
            // "?id=12". User type 40 changes only the page title.
            bundle.putString("to_url", UrlConfig.HTML_CHILDREN_INDEX + "?id=" + id);
            if (SpfHelper.getInstance(this).getUserType() == 40) {
                startActivity(CommHtmlActivity.class, "宝贝主页", bundle);
            } else {
                startActivity(CommHtmlActivity.class, "学生主页", bundle);
            }

        }
        // The superclass still receives every item, including tb_ok after it has been handled
        // here.
        return super.onOptionsItemSelected(item);
    }


    @Event(R.id.qrcode)
    private void onRqClick(View view) {
        // There is nothing to show until the profile has loaded.
        if (child == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("real_name", child.getString("real_name"));
        bundle.putString("logo_path", child.getString("logo_path"));
        // user_type "50" matches the value getData sends for this child.
        bundle.putString("user_type", "50");
        bundle.putString("user_id", child.getIntValue("id") + "");

        startActivity(PersionQRcodeActivity.class, "二维码", bundle);
    }

    @Event(R.id.addralation)
    private void onAddralationClick(View view) {
        // The dialog is shown at once. Its submit view hands the four typed values and the dialog
        // to addralation, which closes it only after the server accepts the request.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_add_relation, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(
                v).show();
        final TextView mobile = (TextView) v.findViewById(R.id.mobile);
        final TextView real_name = (TextView) v.findViewById(R.id.real_name);
        final TextView relation_children = (TextView) v.findViewById(R.id.relation_children);
        final TextView relation_parent = (TextView) v.findViewById(R.id.relation_parent);
        TextView investRelation = (TextView) v.findViewById(R.id.investRelation);
        investRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addralation(mobile.getText().toString(), real_name.getText().toString(), relation_children.getText().toString(), relation_parent.getText().toString(), dialog);
            }
        });

    }

    /**
     * Checks the four fields in order and stops at the first empty one with its own toast, so a
     * tap shows only one message. On success it reloads the relatives grid and dismisses the
     * dialog; until then the dialog stays open with the typed values.
     */
    private void addralation(String mobile, String real_name, String relation_children, String relation_parent, final AlertDialog dialog) {
        if (StringUtils.isEmpty(mobile)) {
            showCustomToast("请输入亲友手机号!");
            return;
        }
        if (StringUtils.isEmpty(real_name)) {
            showCustomToast("请输入亲友姓名!");
            return;
        }
        if (StringUtils.isEmpty(relation_children)) {
            showCustomToast("请输入亲友关系!");
            return;
        }
        if (StringUtils.isEmpty(relation_parent)) {
            showCustomToast("请输入监护关系!");
            return;
        }
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("mobile", mobile);
        para.addBodyParameter("real_name", real_name);
        para.addBodyParameter("relation_children", relation_children);
        para.addBodyParameter("relation_parent", relation_parent);
        // The child comes from this screen's id; the other four values are sent as typed.
        para.addBodyParameter("children_id", id + "");
        HttpUtil.post(this, UrlConfig.ADD_BABY_RELATION, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                getQYT();
                dialog.dismiss();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * parent_id is the numeric id of the long-pressed relative; on success the relatives grid is
     * reloaded.
     */
    private void deleteRelation(String parent_id) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("parent_id", parent_id);
        para.addBodyParameter("children_id", id + "");
        HttpUtil.post(this, UrlConfig.DELETE_BABY_RELATION, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                getQYT();
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    @Event(R.id.head)
    private void onHeadClick(View view) {
        // Only the child's creator can open the editor. For anyone else, or before the profile has
        // loaded, tapping the head does nothing.
        if(child!=null&&child.getString("create_user_id").equals(SpfHelper.getInstance(this).getMyUserId()+"")){
            Bundle b = new Bundle();
            b.putInt("id", id);
            // The editor's result comes back through onActivityResult, which refreshes the
            // profile.
            startActivityForResult(ChildAddActivity.class, "编辑", b);
        }

    }

    /**
     * Holder for a relatives cell. Its own click callbacks do nothing; taps and long-presses are
     * handled by listeners that onBindData sets on itemView.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView imgRelationHead;
        private TextView txtRelation;

        public MyViewHolder(View view) {
            super(view);

            imgRelationHead = (ImageView) view.findViewById(R.id.imgRelationHead);
            txtRelation = (TextView) view.findViewById(R.id.txtRelation);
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
     * Holder for a photo cell. It keeps no child views, and the photo grid binds nothing into it.
     */
    public class MyViewHolder2 extends BaseViewHolder {

        public MyViewHolder2(View view) {
            super(view);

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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the profile on every return, whatever the request or result code, including a
        // cancelled edit.
        getData();
    }
}
