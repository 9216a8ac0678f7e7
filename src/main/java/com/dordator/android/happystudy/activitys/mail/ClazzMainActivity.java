/*
 * Shows one class's home screen. init reads the class id from the launch extras, requests the
 * class detail from the server and fills the header, then lays out five fixed tiles in a
 * three-column grid. The tiles open the class feed, reports, group chat, timetable or class
 * details. The detail response fills the name, chat topic id, logo and info_state fields that
 * later tile clicks read, so a tile clicked before the response arrives sees the defaults. The
 * tools button opens ClazzSettingActivity for a result, and any chosen background, like the one in
 * the detail response, goes through setbackground.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.ClazzMainPicModel;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_clazz_main)
public class ClazzMainActivity extends BaseAppActivity implements UITableViewDelegate {
    /**
     * Tile icons, paired by index with names. The loop in init runs over pics.length, so names
     * needs at least as many entries, and the switch in onBindData assumes this order, with index
     * 2 as the chat tile.
     */
    private int[] pics = {R.drawable.class_icon1, R.drawable.class_icon2, R.drawable.class_icon3
            , R.drawable.class_icon4, R.drawable.class_icon5};
    private String[] names = {"班级动态", "课报", "聊天", "课程表", "班级资料"};
    private List<ClazzMainPicModel> list;
    /**
     * Launch extras, kept so the first tile can add class fields to them and forward the whole set
     * to the feed screen.
     */
    private Bundle bundle;
    /**
     * Chat topic id from the detail response, copied into ChatV2.topic_id by the chat tile.
     */
    private String arrownock_id;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private String className;
    @ViewInject(R.id.classContent)
    private TextView classContent;
    @ViewInject(R.id.tv_className)
    private TextView tv_className;
    private int id;
    @ViewInject(R.id.btn_app_tools)
    private ImageView btn_app_tools;
    @ViewInject(R.id.class_pic)
    private ImageView class_pic;
    private String logo_path;
    /**
     * Class state from the detail response; it stays 0 until the response arrives. The chat tile
     * opens chat only when it is 1, and the value is forwarded to the feed and report screens.
     */
    private int info_state;
    @ViewInject(R.id.class_banner)
    private View class_banner;


    @Override
    protected void init() {
        hideToolBar();
        // Without extras no id is read and no detail request is made, so the header stays empty,
        // but the grid is still built.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            getDetail();
            // Users whose stored type is 40 get no tools button, so they cannot open the banner
            // picker.
            if (SpfHelper.getInstance(this).getUserType() == 40) {
                btn_app_tools.setVisibility(View.GONE);
            }
        }
        list = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            ClazzMainPicModel model = new ClazzMainPicModel();
            model.setPic(pics[i]);
            model.setName(names[i]);
            list.add(model);
        }
        // Three columns, so the five tiles fall into a row of three and a row of two.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this,
                1, false));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this,
                0, false));

        // The delegate takes over view creation and binding through getItemViewHolder and
        // onBindData below.
        recyclerView.setDataSource(list);
        recyclerView.setAlpha(0.8f);
        recyclerView.setDelegate(this);

    }

    /**
     * Posts the class id to CLASS_DETAIL. On success it stores the fields the tile clicks use and
     * fills the name, counts line and logo. It then passes the stored background value to
     * setbackground, which posts it to CLASS_SETTING and applies it.
     */
    private void getDetail() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", "" + id);
        HttpUtil.post(this, UrlConfig.CLASS_DETAIL, para, new HttpUtil.Ok() {
            public void success(String str) {
                classInfo = JSON.parseObject(str);
                className = classInfo.getString("course_name");
                arrownock_id = classInfo.getString("arrownock_id");
                logo_path = classInfo.getString("logo_path");
                // getInteger returns a boxed value that is unboxed into the int field, so the
                // response must carry info_state.
                info_state = classInfo.getInteger("info_state");
                tv_className.setText(className);
                // Builds the counts line from teachers, students, reports and shares joined by
                // bars; for example, 2, 30, 5 and 12 give "老师 2 | 学生 30 | 课报 5 | 分享 12".
                classContent.setText("老师 " + classInfo.getInteger("teacher_number") + " | " + "学生 " + classInfo.getInteger("student_number") +
                        " | " + "课报 " + classInfo.getInteger("report_number") + " | " + "分享 " + classInfo.getInteger("mood_number"));
                ImageUtil.ShowHeader(class_pic, UrlConfig.BASE_IMAGE_PATH + logo_path);
                // 班级背景
                setbackground(classInfo.getString("background_image_path"));

            }

            @Override
            public void complete(String str) {
            }
        });
    }

    /**
     * Parsed detail response; it is assigned only in the success callback of getDetail and read
     * there.
     */
    JSONObject classInfo;

    /**
     * Holder for one grid tile. Click handling is attached per position in onBindData, so its own
     * onClick and onLongClick do nothing.
     */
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
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_class_main, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int i) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ClazzMainPicModel model = list.get(i);
        myViewHolder.pic.setImageResource(model.getPic());
        myViewHolder.title.setText(model.getName());
        switch (i) {
            case 0:
                //班级动态
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes into the launch extras, so the feed screen also receives the id
                        // and counts passed in by the class list.
                        bundle.putInt("info_state", info_state);
                        bundle.putString("class_name", className);
                        bundle.putString("class_logo_path", logo_path);
                        startActivity(ClazzActionActivity.class, className, bundle);
                    }
                });
                break;
            case 1:
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fresh bundle, so only the id and info_state reach the report screen.
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        bundle.putInt("info_state", info_state);
                        startActivity(ClassReportActivity.class, "学习课报", bundle);
                    }
                });
                //课报
                break;
            case 2://聊天
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only info_state 1 opens the group chat; any other value shows a toast
                        // that the class has ended.
                        if (info_state == 1) {
                            ChatV2 chat = new ChatV2();
                            chat.logo_path = logo_path;
                            chat.topic_id = arrownock_id;
                            chat.targetName = className;
                            chat.targetId = "" + id;
                            chat.setIsGD(false);
                            // The IM controller is notified before the chat screen opens with the
                            // serialized ChatV2.
                            IMController.getInstance(ClazzMainActivity.this).notifyChatUpdated();
                            Bundle b = new Bundle();
                            b.putSerializable("chat", chat);
                            startActivity(ChatActivity.class, className, b);
                        } else {
                            showCustomToast("该班级已结课，不能进行群聊！");
                        }
                    }
                });
                break;
            case 3:
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The timetable and details screens take the class id under the key
                        // classId, not id.
                        bundle.putInt("classId", id);
                        startActivity(com.dordator.android.happystudy.activitys.study.CourseListActivity.class, "课程表", bundle);
                    }
                });
                break;
            case 4:
                myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("classId", id);
                        startActivity(ClazzDetailActivity.class, className, bundle);
                    }
                });
                break;

        }

    }

    @Event(R.id.btn_app_back)
    private void onbtnAppBack(View view) {
        finish();
    }

    @Event(R.id.btn_app_tools)
    private void onbtnAppTools(View view) {
        // Started for a result; the chosen banner comes back through onActivityResult.
        Class c = ClazzSettingActivity.class;
        Bundle bundles = new Bundle();
        startActivityForResult(c, "设置班级背景", bundles);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getExtras() != null && data.getExtras().get("back_ground") != null && !data.getExtras().get("back_ground").toString().equals("")) {
            setbackground(data.getExtras().get("back_ground").toString());
        }

    }

    /**
     * Posts the class id and background value to CLASS_SETTING. Only after that succeeds does it
     * map "1" to "4" onto the four banner drawables, and any other value, including null, leaves
     * the banner unchanged. For example, the second tile in ClazzSettingActivity returns "2",
     * which selects class_banner_02.
     */
    public void setbackground(final String back_ground) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", "" + id);
        para.addBodyParameter("background_image_path", back_ground);


        HttpUtil.post(this, UrlConfig.CLASS_SETTING, para, new HttpUtil.Ok() {
            public void success(String str) {
                if ("1".equals(back_ground)) {
                    class_banner.setBackgroundResource(R.drawable.class_banner_01);
                }
                if ("2".equals(back_ground)) {
                    class_banner.setBackgroundResource(R.drawable.class_banner_02);
                }
                if ("3".equals(back_ground)) {
                    class_banner.setBackgroundResource(R.drawable.class_banner_03);
                }
                if ("4".equals(back_ground)) {
                    class_banner.setBackgroundResource(R.drawable.class_banner_04);
                }
            }

            @Override
            public void complete(String str) {

            }
        });
    }


}
