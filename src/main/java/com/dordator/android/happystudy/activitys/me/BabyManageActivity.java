/*
 * Lists the logged-in parent's children in a two-column grid fetched from the server by parent id,
 * each cell showing the child's avatar, name and age. A tap either hands the child's id, name and
 * logo path back to the caller, when launched with FROM_TYPE set to FROM_TYPE_SELECT, or opens the
 * child's detail screen. The toolbar menu opens the add-child screen for a result, and any result
 * coming back triggers a fresh fetch. The list field is the shared data source: getData replaces
 * it and gives it to the view, and onBindData reads from it by position.
 */
package com.dordator.android.happystudy.activitys.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.study.BabyDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

@ContentView(R.layout.activity_babymanage_list)
public class BabyManageActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.listView)
    private RecyclerView listView;

    /**
     * Current children as JSON objects; starts empty and is replaced as a whole by each successful
     * fetch, so binding must always read this field rather than an older array.
     */
    private JSONArray list;

    //最开始是从哪里过来的，如果是 FROM_TYPE_SELECT，说明从选择孩子过来，点击后选择孩子并返回
    public static final int FROM_TYPE_SELECT = 1;
    /**
     * Key of the int extra the caller puts in the launching intent; its value is compared with
     * FROM_TYPE_SELECT.
     */
    public static final String FROM_TYPE = "from";
    /**
     * Stays 0 when no extras are passed, which makes taps open the detail screen instead of
     * returning a selection.
     */
    private int currentFrom = 0;

    @ViewInject(R.id.descripe)
    private TextView descripe;

    @Override
    protected void init() {
        // The view gets an empty array first so it has a data source before the network reply
        // arrives.
        list=new JSONArray();
        //获取是从哪来的
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            currentFrom = bundle.getInt(FROM_TYPE);
        // Two cells per row.
        listView.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 2));
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 0, false));
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        getData();
    }

    /**
     * 获取孩子们
     */
    private void getData() {
        EGRequestParams params=new EGRequestParams();
        // The stored user id is sent as the parent id, turned into a string by concatenation.
        params.addBodyParameter("parent_id", ""+SpfHelper.getInstance(this).getMyUserId());
        HttpUtil.post(this, UrlConfig.USER_BABY_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The response body is parsed as a JSON array of child objects; because this is a
                // new array, it must be set on the view again, which still holds the previous
                // instance.
                list=JSON.parseArray(result);
                listView.setDataSource(list);
            }

            @Override
            public void complete(String result) {

            }
        });



    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_baby, null, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        MyViewHolder cvh = (MyViewHolder) holder;

        // Final so the click listener below captures the child at this position.
        final JSONObject child=list.getJSONObject(position);

        ImageUtil.ShowHeader(cvh.imgHead, UrlConfig.BASE_IMAGE_PATH+child.getString("logo_path"));
        long ageTimeMap=child.getLongValue("birthday");
        int age=0;
        // getLongValue reads a missing birthday as 0, so a missing or non-positive birthday leaves
        // age at 0 and the cell shows e.g. "Tom（0岁）"; otherwise the age is computed from the
        // timestamp.
        if(ageTimeMap>0){
            age= DateTimeUtil.getAgeByTimeMap(child.getLongValue("birthday"));
        }
        cvh.txtName.setText(child.getString("real_name") + "（" + age + "岁）");

        cvh.itemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //哪里发出的，如果是选择孩子发出的，直接关闭当前，返回选中id
                if (currentFrom == FROM_TYPE_SELECT) {
                    // Selection mode: id, name and logo path go into the result intent with
                    // RESULT_OK and the screen closes, so the caller's onActivityResult receives
                    // them.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", child.getIntValue("id"));
                    bundle.putString("name", child.getString("real_name"));
                    bundle.putString("logo_path", child.getString("logo_path"));

                    Intent intent = new Intent();
                    intent.putExtras(bundle);

                    setResult(RESULT_OK, intent);

                    finish();
                }
                //点击后，进入查看孩子资料
                else {
                    // Browse mode passes only the id in the bundle, along with the child's name,
                    // when opening the detail screen.
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", child.getIntValue("id"));
                    startActivity(BabyDetailActivity.class, child.getString("real_name"), bundle);
                }
            }
        });
    }

    /**
     * Caches the avatar and name views; the whole item view serves as the click target set in
     * onBindData.
     */
    public class MyViewHolder extends BaseViewHolder {

        private View itemBox;
        private ImageView imgHead;
        private TextView txtName;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemBox = itemView;
            imgHead=(ImageView)itemView.findViewById(R.id.imgHead);
            txtName=(TextView)itemView.findViewById(R.id.txtName);
        }

        /**
         * Left empty because taps are handled by the listener attached in onBindData.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unconsumed.
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_main);
        // Returning true lets the menu created through the toolbar manager be shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The tb_ss item opens the add-child screen for a result with an empty bundle.
            case R.id.tb_ss:
                Class classz = ChildAddActivity.class;
                Bundle mBundle = new Bundle();
                startActivityForResult(classz,"添加孩子",mBundle);
                break;
            default:
                break;
        }
        // The item is still passed on to the superclass after being handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded whatever the requestCode or resultCode, so cancelling the add
        // screen also triggers a fetch.
        super.onActivityResult(requestCode, resultCode, data);
        //重新获取数据
        getData();
    }
}
