/*
 * Lets the user pick an area in two levels, a top-level area and then one within it, and returns
 * the joined names to the caller. Each level is fetched from COMM_AREA by parent index into list,
 * which backs the recycler. times tracks the level (1 for the top, 2 for the second), and the
 * areaNames stack holds the names tapped so far. A tap at the top level pushes the name and loads
 * that area's children; a tap at the second level pushes the name and returns value, editType and
 * p_index through setResult. Back at the second level pops one name and reloads the top level, and
 * at the top level it closes the screen.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dordator.android.happystudy.models.CommSelectModel;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@ContentView(R.layout.activity_comm_select)
public class CommSelectActivity extends BaseAppActivity implements UITableViewDelegate {

    /**
     * 跳转参数：类型
     */
    public static final String SELECT_TYPE = "selectType";

    /**
     * 区域
     */
    public static final int SELECT_AREA=200;


    /**
     * 参数值
     */
    private String parentValue = "0";

    /**
     * 选择类型
     */
    private int selectType = SELECT_AREA;


    @ViewInject(R.id.recyCommeSelect)
    private RecyclerView recyCommeSelect;


    /**
     * Rows of the current level; it is cleared and refilled on every fetch and read by onBindData
     * by position.
     */
    private List<CommSelectModel> list;

    /**
     * Names tapped so far, pushed in order; at most one per level before the result is returned.
     */
    private Stack<String> areaNames;

    private int times;

    @Override
    protected void init() {
        areaNames= new Stack<String>();
        list = new ArrayList<>();
        recyCommeSelect.setDelegate(this);
        recyCommeSelect.setDataSource(list);
        recyCommeSelect.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(this, false));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only SELECT_AREA starts loading; any other value leaves the list empty.
            int selectType = bundle.getInt(SELECT_TYPE);

            switch (selectType){
                case SELECT_AREA:
                    times=1;
                    getAreaData(0);
                    break;
            }
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true for every key, so no key press reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(times==1){
                finish();
            }else{
                times--;
                if(!areaNames.isEmpty()){areaNames.pop();}
                // Drops the top-level name pushed earlier and reloads the top level with parent
                // index 0.
                getAreaData(0);
            }
        }
        return true;
    }

    /**
     * Joins names from the bottom of the stack up, so they come out in the order they were tapped.
     * For example, a stack holding "P" then "C" gives "PC", and an empty stack gives "".
     */
    private String getAreaNameByStack(){
        String areaName="";
        for(int i=0;i<areaNames.size();i++){
            areaName=String.format("%s%s",areaName, areaNames.get(i));
        }
        return areaName;
    }

    /**
     * 获取地区信息
     */
    private void getAreaData(int pid){
        EGRequestParams params =new EGRequestParams();
        // The parent index is sent as text; 0 requests the top level.
        params.addBodyParameter("province_index",""+pid);
        HttpUtil.post(this, UrlConfig.COMM_AREA, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONArray areas = JSON.parseArray(str);
                list.clear();
                if (areas != null) {
                    for (Object obj : areas) {
                        if (obj != null) {
                            CommSelectModel model = new CommSelectModel();
                            JSONObject jsonObj = (JSONObject) obj;
                            // Each row keeps p_index both as the string value and as an int; the
                            // int is used for the next fetch and for the result.
                            model.setValue(jsonObj.getString("p_index"));
                            model.setName(jsonObj.getString("p_name"));
                            model.setP_index(jsonObj.getIntValue("p_index"));
                            list.add(model);
                        }
                    }
                    recyCommeSelect.setDataSource(list);
                }

            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_area_select, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {

        MyViewHolder holer = (MyViewHolder) baseViewHolder;
        CommSelectModel model = list.get(i);
        holer.txtName.setText(model.getName());
        if (model.isSelected()) {
            holer.txtIsCheck.setText("已选择");
        } else {
            holer.txtIsCheck.setText("");
        }
        holer.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The name is pushed before branching, so at the second level the stack
                    // already holds both names when getAreaNameByStack runs. At the top level,
                    // times becomes 2 only after the child request has been sent.
                    areaNames.push(model.getName());
                    if(times==1){
                        getAreaData(model.getP_index());
                        times++;
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("value", getAreaNameByStack());
                        // editType carries the field selectType, SELECT_AREA, and p_index is the
                        // chosen second-level row's index.
                        bundle.putInt("editType", selectType);
                        bundle.putInt("p_index", model.getP_index());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

            }
        });
    }

    public class MyViewHolder extends BaseViewHolder {

        private TextView txtName, txtIsCheck;

        private View viewBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewBox = itemView;
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtIsCheck = (TextView) itemView.findViewById(R.id.txtIsCheck);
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
