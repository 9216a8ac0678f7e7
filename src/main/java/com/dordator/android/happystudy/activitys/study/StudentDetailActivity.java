/*
 * Shows a child's profile page: it takes an id from the launching intent, fetches the child's
 * details and list of relatives from the server, and fills the header, counters and two grids.
 * init wires both grids and then starts two independent requests. getData stores the childrenInfo
 * object in child and reads four relationship flags, which decide the toolbar menu and whether the
 * apply-to-follow area is hidden, greyed or clickable. Later taps, such as the apply dialog, the
 * relatives link and the QR code, read child, so they depend on getData having succeeded. getQYT
 * swaps in a new relatives array, which the grid's binder reads through the field.
 */
package com.dordator.android.happystudy.activitys.study;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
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

@ContentView(R.layout.activity_student_detail)
public class StudentDetailActivity extends BaseAppActivity {


    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.age)
    private TextView age;

    @ViewInject(R.id.txtAttion)
    private TextView txtAttion;

    @ViewInject(R.id.signature)
    private TextView signature;
    @ViewInject(R.id.clazz)
    private TextView clazz;
    @ViewInject(R.id.parents)
    private TextView parents;
    @ViewInject(R.id.fensi)
    private TextView fensi;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.linAtation)
    private View linAtation;
    @ViewInject(R.id.photoRecyclerView)
    private RecyclerView photoRecyclerView;
    @ViewInject(R.id.qrRecyclerview)
    private RecyclerView qrRecyclerview;
    /**
     * Relatives shown in the four-column grid. onBindData reads this field at bind time, so new
     * entries appear only because getQYT replaces it and resets the data source.
     */
    JSONArray qList;
    List<MessageModel> pList;
    @ViewInject(R.id.qrcode)
    private ImageView qrcode;
    /**
     * Parsed childrenInfo from getData, null until that response arrives, which is why
     * onParentsClick and onRqClick check it first. attion and the apply dialog read it without a
     * check, but they can only be reached through a listener that getData sets after filling it.
     */
    JSONObject child;
    public static final String FROM_TYPE="from";
    public static final int FROM_TYPE_PARENT=0;
    public static final int FROM_TYPE_SELF=1;
    public static final int FROM_TYPE_TARGET=0;
    public static final int FROM_TYPE_CONTRACTS=2;
    /**
     * Relationship flags copied from childrenInfo, each treated by getData as set when greater
     * than zero. All stay 0 until the response arrives, and onParentsClick requires both
     * isRelation and isRelationApply to be 0.
     */
    private int isFriend=0;
    private int isRelation=0;
    private int isApplyAccention=0;
    private int isRelationApply=0;
    /**
     * Child id from the intent extras. Bundle.getInt yields 0 when the key is absent, and that 0
     * is then sent with both requests.
     */
    private int id;
    JSONObject object;
    @Override
    protected void init() {
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            id=bundle.getInt("id");
        }
        qList=new JSONArray();
        pList=new ArrayList<>();
        for (int i=0;i<3;i++){
            MessageModel model=new MessageModel();
            pList.add(model);
        }
        qrRecyclerview.setDataSource(qList);
        // Four cells per row. The delegate below binds each cell from qList by position.
        qrRecyclerview.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this,4));
        qrRecyclerview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(StudentDetailActivity.this).inflate(R.layout.item_qinren,null,false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyViewHolder holder=(MyViewHolder)baseViewHolder;
                // Each relative entry must carry relation_children, logo_path, client_id, id and
                // real_name. The id must be present, because the Integer from getInteger is
                // unboxed for putInt.
                final JSONObject obj=qList.getJSONObject(i);
                holder.txtRelation.setText(obj.getString("relation_children"));
                ImageUtil.ShowHeader(holder.imgRelationHead, UrlConfig.BASE_IMAGE_PATH+obj.getString("logo_path"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle=new Bundle();
                        bundle.putString("Client_id",obj.getString("client_id"));
                        bundle.putInt("id",obj.getInteger("id"));
                        // fromType 3 is passed to ParentDetailActivity, and the relative's real
                        // name becomes the screen title.
                        bundle.putInt("fromType",3);
                        startActivity(ParentDetailActivity.class,obj.getString("real_name"),bundle);
                    }
                });
            }
        });
        photoRecyclerView.setDataSource(pList);
        if ( pList != null && pList.size()>0){
            photoRecyclerView.setVisibility(View.VISIBLE);
        }
        photoRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        photoRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view= LayoutInflater.from(StudentDetailActivity.this).inflate(R.layout.item_photo,null,false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {

            }
        });
        // Both requests start here and may finish in either order; they share only the id.
        getData();
        getQYT();
    }

    /**
     * Posts a follow application for the loaded child on behalf of the signed-in user, with the
     * dialog's text as apply_content. On success the area turns grey and its listener is swapped
     * for an empty one, so further taps send nothing. complete does nothing.
     */
    private void attion(String content) {
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("apply_user_id","" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("apply_user_name", SpfHelper.getInstance(this).getRealName());
        para.addBodyParameter("create_user_id",child.getString("create_user_id"));
        para.addBodyParameter("child_id", child.getString("id"));
        para.addBodyParameter("apply_content", content);
        para.addBodyParameter("apply_user_type",SpfHelper.getInstance(this).getUserType()+"");
        HttpUtil.post(this, UrlConfig.CHILD_ATTION, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showCustomToast("申请已发送！");
                txtAttion.setText("已申请");
                txtAttion.setTextColor(Color.parseColor("#999999"));
                linAtation.setBackgroundResource(R.drawable.grey_stroke_bg);
                linAtation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    private void getData() {
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("id",""+id);
        // user_type 50 is the same user type that onRqClick passes to the QR code screen.
        para.addBodyParameter("user_type", "50");
        HttpUtil.post(this, UrlConfig.PERSON_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                object=JSON.parseObject(response);
                child=object.getJSONObject("childrenInfo");
                String headPic = UrlConfig.BASE_IMAGE_PATH+ Helper.value(child.getString("logo_path"), "");
                ImageUtil.ShowHeader(head,headPic);
                // Shows the real name followed by the uuid in full-width parentheses, e.g. name X
                // and uuid 1024 give X（ID：1024）. The apply dialog copies this same text.
                name.setText(child.getString("real_name")+"（ID："+child.getString("uuid")+"）");
                // Only sex 2 shows female. Any other value shows male, including a missing field,
                // which getIntValue reads as 0.
                if (child.getIntValue("sex")== 2){
                    sex.setText("   女    ");
                }else{
                    sex.setText("   男    ");
                }
                long birth=child.getLongValue("birthday");
                // A missing or non-positive birthday shows age 0 without calling DateTimeUtil.
                if (birth<=0L){
                    age.setText("  0岁  ");
                }else{
                    age.setText("  "+ DateTimeUtil.getAgeByTimeMap(birth)+"岁  ");
                }
                String signatureString=child.getString("signature");
                // A null signature and an empty one both fall back to the placeholder line.
                if(signatureString!=null&&!signatureString.equals("")){
                    signature.setText(signatureString);
                }else{
                    signature.setText("宝贝家长很懒，什么都没留下~~");
                }
                // getIntValue yields 0 for absent counters, so each label always shows a number.
                clazz.setText("班级 "+child.getIntValue("course_number"));
                parents.setText("亲友 "+child.getIntValue("parents_number"));
                fensi.setText("粉丝 "+child.getIntValue("follower_number"));
                isFriend =child.getIntValue("isFriend");
                isRelation = child.getIntValue("isRelation");
                isApplyAccention = child.getIntValue("isApplyAccention");
                isRelationApply = child.getIntValue("isRelationApply");

                // The first matching flag wins, in this order: relation, pending relation
                // application, friend. Any of them hides the apply area and uses
                // menu_org_look_detail. For example, isRelation 0, isRelationApply 0 and isFriend
                // 1 still hide the area.
                if (isRelation >0){
                    linAtation.setVisibility(View.GONE);
                    mToolbarManager.createMenu(R.menu.menu_org_look_detail);
                }else if (isRelationApply >0){
                    mToolbarManager.createMenu(R.menu.menu_org_look_detail);
                    linAtation.setVisibility(View.GONE);

                }else if (isFriend >0){
                    mToolbarManager.createMenu(R.menu.menu_org_look_detail);
                    linAtation.setVisibility(View.GONE);
                }else {
                    // The area is shown only when all three flags are 0, and the menu_empty
                    // resource is used instead of the detail menu.
                    mToolbarManager.createMenu(R.menu.menu_empty);
                    // A pending follow application shows the greyed 已申请 state, and no listener is
                    // set here. Otherwise the button opens the apply dialog.
                    if (isApplyAccention >0){

                        txtAttion.setText("已申请");
                        txtAttion.setTextColor(Color.parseColor("#999999"));
                        linAtation.setBackgroundResource(R.drawable.grey_stroke_bg);
                    }else{
                        txtAttion.setText("申请关注");
                        linAtation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A new dialog is built and shown on every tap. Its views are
                                // looked up in the inflated dialog layout, not in the activity.
                                View v=LayoutInflater.from(StudentDetailActivity.this).inflate(R.layout.dialog_apply_attention,null,false);
                                final AlertDialog dialog=new AlertDialog.Builder(StudentDetailActivity.this)
                                        .setView(v)
                                        .show();
                                ImageView childrenHeader=(ImageView)v.findViewById(R.id.head);
                                TextView childrenname=(TextView)v.findViewById(R.id.name);
                                TextView apply=(TextView)v.findViewById(R.id.apply);
                                final EditText content=(EditText)v.findViewById(R.id.content);

                                ImageUtil.ShowHeader(childrenHeader, UrlConfig.BASE_IMAGE_PATH+Helper.value(child.getString("logo_path"), ""));
                                childrenname.setText(name.getText());
                                // Sending closes the dialog at once. The post runs asynchronously,
                                // and its success callback updates the area.
                                apply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //申请关注
                                        attion(content.getText().toString());
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                    linAtation.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void complete(String response) {

            }
        });
    }
    /**
     * Fetches the child's relatives as a JSON array and hands it to the relatives grid. Unlike the
     * other posts, this one is not given the activity.
     */
    private void getQYT(){
        EGRequestParams para=new EGRequestParams();
        para.addBodyParameter("id", ""+id);
        HttpUtil.postNoProcess(UrlConfig.USER_BABY_PARENETS, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The field is reassigned rather than filled in place, so the delegate's qList
                // lookups see the new array once setDataSource is called again.
                qList= JSON.parseArray(response);
                qrRecyclerview.setDataSource(qList);
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    /**
     * Holder for photo grid cells. It binds no views, and its click handlers do nothing.
     */
    public class MyViewHolder2 extends BaseViewHolder{

        public MyViewHolder2(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public class MyViewHolder extends BaseViewHolder{

        /**
         * Both views are looked up once in the constructor and reused on every bind.
         */
        private ImageView imgRelationHead;
        private TextView txtRelation;
        public MyViewHolder(View itemView) {
            super(itemView);
            imgRelationHead=(ImageView)itemView.findViewById(R.id.imgRelationHead);
            txtRelation=(TextView)itemView.findViewById(R.id.txtRelation);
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
     * Returns true without inflating anything. The toolbar menu is built in getData from the
     * relationship flags.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /**
         * 宝贝主页
         */
        if (item.getItemId() == R.id.tb_ok) {
            Bundle bundle=new Bundle();
            // The home page URL carries the child id as a query parameter, e.g. id 7 gives
            // HTML_CHILDREN_INDEX?id=7.
            bundle.putString("to_url",UrlConfig.HTML_CHILDREN_INDEX+"?id="+id);
            // User type 40 gets the title 宝贝主页 and any other type gets 学生主页; the URL is the same
            // for both.
            if (SpfHelper.getInstance(this).getUserType()== 40){
                startActivity(CommHtmlActivity.class,"宝贝主页",bundle);
            }else{
                startActivity(CommHtmlActivity.class,"学生主页",bundle);
            }

        }
        // Whether or not tb_ok matched, the item is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 申请加入亲友团：不是亲友、也没有申请过时，点“亲友”进入申请
     */
    @Event(R.id.parents)
    private void onParentsClick(View v) {
        // Nothing happens before getData has loaded child. Otherwise the whole child object is
        // passed on as its serialized JSON string.
        if (child != null && isRelation == 0 && isRelationApply == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("child", child.toJSONString());
            startActivity(ChildParentApplyActivity.class, "申请加入亲友团", bundle);
        }
    }

    /**
     * 获取宝贝的二维码
     * @param v
     */
    @Event(R.id.qrcode)
    private void onRqClick(View v){
        // Does nothing until getData has filled child. The id is sent as text, and fastjson's
        // getIntValue turns a missing id into "0".
        if (child==null) return;
        Bundle bundle=new Bundle();
        bundle.putString("real_name",child.getString("real_name"));
        bundle.putString("logo_path",child.getString("logo_path"));
        bundle.putString("user_type","50");
        bundle.putString("user_id",child.getIntValue("id")+"");
        startActivity(PersionQRcodeActivity.class,"二维码",bundle);
    }
}
