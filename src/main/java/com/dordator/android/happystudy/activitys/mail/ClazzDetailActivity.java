/*
 * Shows one class: a header filled from the CLASS_DETAIL reply and a four-column grid of members
 * from the CLASS_MEMMBER reply. Both requests are sent by classId when the screen opens. They are
 * independent, so either may finish first. Member tiles open a teacher or student detail screen,
 * and the message, QR code and org name buttons use the class record that the detail reply stores
 * in classInfo.
 */
package com.dordator.android.happystudy.activitys.mail;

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
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

@ContentView(R.layout.activity_clazz_detail)
public class ClazzDetailActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.headPic)
    private ImageView headPic;
    @ViewInject(R.id.clazzName)
    private TextView clazzName;
    @ViewInject(R.id.courseType)
    private TextView courseType;
    @ViewInject(R.id.txtGroup)
    private TextView txtGroup;
    @ViewInject(R.id.txtMark)
    private TextView txtMark;
    @ViewInject(R.id.txtTeacherCount)
    private TextView txtTeacherCount;
    @ViewInject(R.id.txtStudent)
    private TextView txtStudent;
    @ViewInject(R.id.txtFX)
    private TextView txtFX;
    @ViewInject(R.id.txtKb)
    private TextView txtKb;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Class record from the detail reply; null until that request succeeds.
     */
    JSONObject classInfo;
    /**
     * Members backing the grid; the member reply replaces this reference with a newly parsed array
     * rather than filling the first one.
     */
    private JSONArray list;

    private int classId;

    @Override
    protected void init() {
        list = new JSONArray();
        // Without extras, classId stays 0 and neither request is sent, so the header and grid stay
        // unfilled.
        Bundle bundle = getIntent().getExtras();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDataSource(list);
        recyclerView.setDelegate(this);
        if (bundle != null) {
            classId = bundle.getInt("classId");
            getDetail();
            getData();
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_clazz_detail, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject object = list.getJSONObject(position);
        ImageUtil.ShowHeader(holder.pic, UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path"));
        holder.title.setText(object.getString("member_name"));
        holder.title.setMaxEms(3);
        // member_type 30 marks a teacher, who gets the teacher tag; any other value is shown with
        // the baby tag and treated as a student.
        if (object.getIntValue("member_type") == 30) {
            holder.imageTag.setImageResource(R.drawable.teacher_tag);
        } else {
            holder.imageTag.setImageResource(R.drawable.baby_tag);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", object.getIntValue("member_id"));
                if (object.getIntValue("member_type") == 30) {
                    startActivity(TeacherDetailActivity.class, "老师详情", bundle);
                } else {
                    // The student screen is the same for every viewer; only its title changes,
                    // "学生详情" when the viewer's user type is 30 and "宝贝详情" for anyone else.
                    bundle.putInt("from", 0);
                    if (SpfHelper.getInstance(ClazzDetailActivity.this).getUserType() == 30) {
                        startActivity(StudentDetailActivity.class, "学生详情", bundle);
                    } else {
                        startActivity(StudentDetailActivity.class, "宝贝详情", bundle);
                    }

                }
            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", "" + classId);
        HttpUtil.postNoProcess(UrlConfig.CLASS_MEMMBER, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Replaces list with the parsed reply and hands that new array to the grid.
                list = JSON.parseArray(str);
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    private void getDetail() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", "" + classId);
        HttpUtil.post(this, UrlConfig.CLASS_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // classInfo is set only here. The click handlers below read it and do nothing until this
                // request has succeeded.
                classInfo = JSON.parseObject(str);
                ImageUtil.ShowHeader(headPic, UrlConfig.BASE_IMAGE_PATH + classInfo.getString("logo_path"));
                clazzName.setText(classInfo.getString("course_name"));
                String mark = classInfo.getString("signature");
                // A null or empty signature shows a placeholder line instead.
                if (mark == null || mark.equals("")) {
                    txtMark.setText("班主任很懒，什么都没留下~~");
                } else {
                    txtMark.setText(mark);
                }
                // Counts are read with getInteger, so a missing field shows as the text "null"
                // after its label.
                txtTeacherCount.setText("老师 " + classInfo.getInteger("teacher_number"));
                txtStudent.setText("学生 " + classInfo.getInteger("student_number"));
                txtFX.setText("分享 " + classInfo.getInteger("mood_number"));
                txtKb.setText("课报 " + classInfo.getInteger("report_number"));
                txtGroup.setText(classInfo.getString("org_name"));
                courseType.setText(classInfo.getString("course_type_name"));
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    @Event(R.id.sendMsg)
    private void sendMsg(View view){
        if (classInfo == null) return;
        ChatV2 model=IMController.getInstance(this).addTopicChat(classInfo.getString("arrownock_id"));
        model.logo_path = classInfo.getString("logo_path");
        model.topic_id = classInfo.getString("arrownock_id");
        model.targetName = classInfo.getString("course_name");
        model.setIsGD(false);
        model.update();
        IMController.getInstance(this).notifyChatUpdated();
        Bundle b=new Bundle();
        b.putSerializable("chat",model);
        startActivity(ChatActivity.class,classInfo.getString("course_name"),b);
    }

    @Event(R.id.rqclick)
    private void onRqClick(View view) {
        if (classInfo == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("logo_path", classInfo.getString("logo_path"));
        bundle.putString("user_type", "" + 60);
        bundle.putString("user_id", classInfo.getIntValue("id") + "");
        bundle.putString("real_name", classInfo.getString("course_name"));
        startActivityForResult(PersionQRcodeActivity.class, "二维码", bundle);
    }

    @Event(R.id.orgName)
    private void onOrgNameClick(View view) {
        if (classInfo == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("id", classInfo.getInteger("course_id"));
        startActivity(MechanismActivity.class, classInfo.getString("org_name"), bundle);
    }

    /*******************************************************************/
    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView title;
        private ImageView imageTag;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            title = (TextView) itemView.findViewById(R.id.title);
            imageTag = (ImageView) itemView.findViewById(R.id.imageTag);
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
