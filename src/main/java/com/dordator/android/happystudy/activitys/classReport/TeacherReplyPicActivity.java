/*
 * Shows the photos of a child's homework submission in a three-column grid and lets the teacher
 * post a written reply. init reads id and children_id, installs an empty array as the grid's data
 * and calls getData. getData fills the avatar and name and replaces the array with the parsed
 * image_path list. onCommit checks the text and posts it with the current user's details, hiding
 * the button on success; it does nothing until getData has stored homeWork.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

@ContentView(R.layout.activity_teacher_reply_pic)
public class TeacherReplyPicActivity extends BaseAppActivity implements UITableViewDelegate {


    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.reply_content)
    private EditText reply_content;
    @ViewInject(R.id.commit)
    private Button commit;

    private int id;
    private JSONObject homeWork;
    /**
     * Image paths relative to the server image base; it starts empty and is replaced, not appended
     * to, when the detail arrives.
     */
    private JSONArray list;
    private int children_id;

    @Override
    protected void init() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            children_id = bundle.getInt("children_id");
        }


        // An empty array gives the grid a valid source before the request returns.
        list = new JSONArray();

        recyclerView.setDataSource(list);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        recyclerView.setDelegate(this);


        getData();
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id + "");
        para.addBodyParameter("children_id", children_id + "");
        HttpUtil.post(this, UrlConfig.GET_HOMEWORK_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The response must carry a homeWork object; the avatar is loaded only for a
                // non-empty children_logo, prefixed with the image base path.
                JSONObject object = JSON.parseObject(result);
                homeWork = object.getJSONObject("homeWork");


                String headPath = homeWork.getString("children_logo");
                if (!StringUtils.isEmpty(headPath)) {
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_PATH + headPath);
                }

                name.setText(homeWork.getString("children_name"));

                // image_path holds a JSON array of image paths, as the submission stored them
                String sPic = homeWork.getString("image_path");
                // If image_path is empty, the grid stays empty.
                if (!StringUtils.isEmpty(sPic)) {
                    // Both the field and the grid source switch to the new array, since onBindData
                    // reads the field list by position.
                    list = JSON.parseArray(sPic);
                    recyclerView.setDataSource(list);
                }


            }

            @Override
            public void complete(String result) {

            }
        });


    }

    @Event(R.id.commit)
    private void onCommit(View view) {
        // Text is trimmed first, so whitespace-only input only gets the prompt toast.
        String sContent = reply_content.getText().toString().trim();
        if (StringUtils.isEmpty(sContent)) {
            showCustomToast("请输入评价内容！");
        } else {
            EGRequestParams para = new EGRequestParams();
            // homeWork is null until getData() succeeds, so a commit before then has no id to
            // reply to.
            if (homeWork == null) {
                return;
            }
            // Uses the homework id from the response plus the current user's id, name, logo and
            // client id from SpfHelper.
            para.addBodyParameter("id", homeWork.getIntValue("id") + "");
            para.addBodyParameter("replay_content", sContent);
            para.addBodyParameter("replay_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
            para.addBodyParameter("replay_user_name", SpfHelper.getInstance(this).getRealName());
            para.addBodyParameter("replay_user_logo", SpfHelper.getInstance(this).getLogoPath());
            para.addBodyParameter("replay_client_id", SpfHelper.getInstance(this).getMyClientId());

            HttpUtil.post(this, UrlConfig.TEACHER_REPLY_HOMEWORK, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("批复成功！");
                    // An invisible button takes no clicks, so after success no second reply can be
                    // sent from here.
                    commit.setVisibility(View.INVISIBLE);
                }

                @Override
                public void complete(String result) {

                }
            });
        }
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the item_report_add cell from the add screen, which is why its delete icon must
        // be hidden in onBindData.
        View view = LayoutInflater.from(this).inflate(R.layout.item_report_add, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;

        // Each element's string form is appended to the image base path, e.g. "a/1.jpg" loads
        // BASE_IMAGE_PATH + "a/1.jpg".
        ImageUtil.ShowIamge(holder.imgPic,UrlConfig.BASE_IMAGE_PATH+list.get(position).toString());

        // GONE also removes the icon from layout, so it takes no space in the cell.
        holder.delete.setVisibility(View.GONE);
    }


    private class MyViewHolder extends BaseViewHolder {
        private ImageView imgPic;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Cells have no click or long-click behavior; both overrides are no-ops.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

}
