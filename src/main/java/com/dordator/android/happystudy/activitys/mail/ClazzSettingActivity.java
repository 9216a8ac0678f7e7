/*
 * Lets the user pick one of four class banner images from a three-column grid and returns the
 * choice to the caller. Tapping a tile sets result code 1 with a back_ground extra holding the
 * tile position plus one, then finishes. ClazzMainActivity maps that value back to the same banner
 * drawable and saves it through its setting request.
 */
package com.dordator.android.happystudy.activitys.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.models.ClazzMainPicModel;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_clazz_setting)
public class ClazzSettingActivity extends BaseAppActivity implements UITableViewDelegate {
    /**
     * Order matters: position i is returned as i+1, and ClazzMainActivity maps "1" to "4" onto
     * class_banner_01 to 04, so reordering here changes which banner is saved.
     */
    private int[] pics = {R.drawable.class_banner_01, R.drawable.class_banner_02, R.drawable.class_banner_03
            , R.drawable.class_banner_04};
    private List<ClazzMainPicModel> list;
    private Bundle bundle;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @Override
    protected void init() {
        bundle = getIntent().getExtras();
        list = new ArrayList<>();
        // Only icons are set on these models; no names are given, so the tiles show pictures
        // alone.
        for (int i = 0; i < pics.length; i++) {
            ClazzMainPicModel model = new ClazzMainPicModel();
            model.setPic(pics[i]);
            list.add(model);
        }
        // Three columns, so the four banners lay out as a row of three and a row of one.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this,
                1, false));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this,
                0, false));

        recyclerView.setDataSource(list);
        recyclerView.setAlpha(0.8f);
        recyclerView.setDelegate(this);

    }

    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            title = (TextView) itemView.findViewById(R.id.title);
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
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_class_setting, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ClazzMainPicModel model = list.get(i);
        myViewHolder.pic.setImageResource(model.getPic());
        // i is final so the listener captures the bound position; for example, the first tile
        // returns "1" and the fourth returns "4".
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("back_ground", "" + (i + 1));
                // 设置结果，并进行传送
                setResult(1, mIntent);
                finish();

            }
        });
    }


}
