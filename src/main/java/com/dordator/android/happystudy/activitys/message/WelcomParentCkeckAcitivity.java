/*
 * Shows a record loaded by link_id and lets the user answer it for one chosen child. init reads
 * link_id, and getDataInfo fills the avatar, name and text from the record. init also maps the
 * radio group to statu (1 agree, 2 refuse). For user type 40 only, it sets up a five-column grid
 * of children, loads them into array through getData, and records the tapped one in select.
 * onBtnOk requires a checked radio button and a selected child, then posts the link id, the
 * child's id and name, the own user id and statu, and closes the screen on success.
 */
package com.dordator.android.happystudy.activitys.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

@ContentView(R.layout.activity_parent_audit)
public class WelcomParentCkeckAcitivity extends BaseAppActivity {
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtSigin)
    private TextView txtSigin;
    @ViewInject(R.id.imgHeader)
    private ImageView imgHeader;
    private int link_id;
    @ViewInject(R.id.selectChildren)
    TextView selectChildren;
    @ViewInject(R.id.babyDiv)
    View babyDiv;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.MybabyRecyclerView)
    private RecyclerView mybabyRecyclerView;

    private int childId;
    private String childName;
    /**
     * Stays null unless the user type is 40. getData then replaces it with the parsed reply, which
     * may be null or empty. onBtnOk indexes it with select, and select can only leave -1 through a
     * tap on a grid item. Other user types therefore stop at the "choose a child" prompt before
     * array is read.
     */
    private JSONArray array;
    /**
     * 1 means agree and 2 means refuse; it is sent as invest_state.
     */
    private int statu=1;
    /**
     * Either -1 for no child chosen or a position in array.
     */
    private int select=-1;
    @Override
    protected void init() {

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            link_id=bundle.getInt("link_id");
            getDataInfo();
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.radagree){
                    LogUtil.i("同意");
                    statu=1;
                }else{
                    LogUtil.i("拒绝");
                    statu=2;
                }
            }
        });

        // only parent accounts (user type 40) pick one of their children
        if(SpfHelper.getInstance(this).getUserType()==40){
            array=new JSONArray();
            mybabyRecyclerView.setDataSource(array);
            // The grid lays out five children per row.
            mybabyRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
            mybabyRecyclerView.setDelegate(new UITableViewDelegate() {
                @Override
                public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
                    // Inflating with a null parent means the root layout params from the item XML
                    // are not applied.
                    View v = LayoutInflater.from(WelcomParentCkeckAcitivity.this).inflate(R.layout.item_children_select, null, false);
                    return new MyViewHolder2(v);
                }

                @Override
                public void onBindData(BaseViewHolder viewHolder, final int i) {
                    MyViewHolder2 holder2 = (MyViewHolder2)viewHolder;
                    // Reads from the field array, so each bind uses whatever array getData stored
                    // last.
                    JSONObject obj=(JSONObject)array.get(i);
                    String sHead=obj.getString("logo_path");
                    if(!StringUtils.isEmpty(sHead)){
                        ImageUtil.ShowHeader(holder2.head, UrlConfig.BASE_IMAGE_PATH+sHead);
                    }
                    holder2.name.setText(obj.getString("real_name"));
                    if(i==select){
                        holder2.select.setVisibility(View.VISIBLE);
                    }else{
                        // INVISIBLE rather than GONE keeps the marker's space, so items do not
                        // shift when the selection moves.
                        holder2.select.setVisibility(View.INVISIBLE);
                    }
                    holder2.head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the chosen child again clears the choice, and tapping
                            // another moves it: with select=2, tapping 2 gives -1 and tapping 4
                            // gives 4.
                            if(select==i){
                                select=-1;
                            }else{
                                select=i;
                            }
                            // The same array is passed to the list again; this is the only refresh
                            // step after select changes.
                            mybabyRecyclerView.setDataSource(array);
                        }
                    });
                }
            });
            getData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(data!=null){
                Bundle bundle=data.getExtras();
                if(bundle!=null){
                    childId=bundle.getInt("id");
                    childName=bundle.getString("name");
                    // The avatar is replaced by the logo from the result extras, and childId and
                    // childName are stored.
                    ImageUtil.ShowHeader(imgHeader,UrlConfig.BASE_IMAGE_PATH+bundle.getString("logo_path"));

                }
            }
        }
    }

    @Event(R.id.btnOk)
    private void onBtnOk(View view){
        RadioButton radagree=(RadioButton)findViewById(R.id.radagree);
        RadioButton radunagree=(RadioButton)findViewById(R.id.radunagree);
        // If neither radio button is checked, the user is prompted and nothing is sent.
        if(!(radunagree.isChecked()||radagree.isChecked())){
            showCustomToast("请选结果!");
            return;
        }

        if(select==-1){
            showCustomToast("请选择一个孩子!");
            return;
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", ""+link_id);
        // The child's id and real_name come from the grid entry at select, so array must still
        // hold the list that was shown when the child was tapped.
        params.addBodyParameter("children_id",""+((JSONObject)array.get(select)).getIntValue("id"));
        params.addBodyParameter("parent_id",""+SpfHelper.getInstance(WelcomParentCkeckAcitivity.this).getMyUserId());
        params.addBodyParameter("member_name",((JSONObject)array.get(select)).getString("real_name"));
        params.addBodyParameter("invest_state",""+statu);
        HttpUtil.post(this, UrlConfig.WELCOM_PARENT_AUDIT, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                showCustomToast("审核成功");
                finish();
            }
            @Override
            public void complete(String str) {
            }
        });

    }

    private class MyViewHolder2 extends BaseViewHolder {
        private ImageView head,select;
        private TextView name;
        private int childrenID;
        public MyViewHolder2(View itemView) {
            super(itemView);
            head=(ImageView) itemView.findViewById(R.id.head);
            select=(ImageView) itemView.findViewById(R.id.select);
            name=(TextView)itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }


    private void getData(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("parent_id", ""+SpfHelper.getInstance(this).getMyUserId());

        HttpUtil.postNoProcess(UrlConfig.USER_BABY_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // When the reply is null or empty, the grid is hidden and select stays -1, so
                // onBtnOk cannot index the empty list.
                array = JSON.parseArray(str);
                if(array!=null&&array.size()>0) {
                    mybabyRecyclerView.setDataSource(array);
                    mybabyRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    mybabyRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }
    private void getDataInfo(){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", ""+link_id);

        HttpUtil.post(this, UrlConfig.ADD_GET_ONE_INVERST, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject obj = JSON.parseObject(str);
                // As with the children, the avatar address is BASE_IMAGE_PATH plus the record's
                // logo_path.
                ImageUtil.ShowHeader(imgHeader,UrlConfig.BASE_IMAGE_PATH+ obj.getString("logo_path"));
                txtName.setText(obj.getString("course_name"));
                txtSigin.setText(obj.getString("content"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
