/*
 * Shows one teacher's profile and lets the user follow the teacher, open a QR code page, start a
 * chat or open a web home page. init reads the teacher id from the launch extras, sets up a photo
 * grid and calls getData. getData posts to the person-detail endpoint and, on success, stores the
 * whole response in detail and its teacherInfo object in teacher, then fills the views. The
 * follow, QR code and chat actions read those two shared objects, so they only work after that
 * first response; the QR code and chat handlers return early while teacher is still null.
 */
package com.dordator.android.happystudy.activitys.mail;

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
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.AttionModel;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 老师详情
 */
@ContentView(R.layout.activity_teacher_detail)
public class TeacherDetailActivity extends BaseAppActivity {


    @Override
    protected void init() {
        // getExtras can be null when the activity is started without extras; id then stays 0, and
        // getData falls back to the signed-in user's id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");

        }
        photoList = new JSONArray();
        photoRecycle.setDataSource(photoList);
        // Lays the photo items out as a grid three columns wide.
        photoRecycle.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        photoRecycle.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

                View view  = LayoutInflater.from(TeacherDetailActivity.this).inflate(R.layout.item_photo,null,false);

                return new MyViewHolder(view);
            }
            @Override
            public void onBindData(BaseViewHolder viewHolder, int i) {
                MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
            }

        });
        // The request is asynchronous, so teacher and detail stay null until its success callback
        // runs, after init has returned.
        getData();
    }
    private String strName;
    private String strRq;
    private String strHead;
    /**
     * The teacherInfo object of the detail response. It is null until getData succeeds and is read
     * by attion, onRqClick and onSend.
     */
    JSONObject teacher;
    /**
     * The whole parsed detail response. Top-level keys such as arrownock_id and client_id are read
     * from it rather than from teacher.
     */
    JSONObject detail;

    /**
     * Wraps one inflated item_photo view. Both click handlers do nothing, and onLongClick returns
     * false, so a long press is not consumed.
     */
    public class MyViewHolder extends BaseViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Reads teacher and detail, so it must only run after getData has succeeded. The friend's own
     * id comes from teacherInfo, but the IM id comes from the top level of the response.
     */
    private void attion() {
        String user_id = "" + SpfHelper.getInstance(TeacherDetailActivity.this).getMyUserId();
        String arrownock_user_id = SpfHelper.getInstance(TeacherDetailActivity.this).getUserArrownockId();
        // The server request uses the id inside teacherInfo, while the local AttionModel written
        // on success uses the activity's id field; these are separate values.
        String friend_id = teacher.getString("id");
        String friend_arrownock_id = detail.getString("arrownock_id");

        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("arrownock_id", arrownock_user_id);
        params.addBodyParameter("friend_id", friend_id);
        params.addBodyParameter("friend_arrownock_id", friend_arrownock_id);
        // Only success reacts; complete is empty, so a failed follow leaves the button as it was.
        HttpUtil.post(this, UrlConfig.ATTENTION, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("关注成功！");
                // Once the follow succeeds, the button is hidden and a local AttionModel(id, TYPE_TEACHER) is
                // written. This mirrors the isFriend check in getData, so the button stays gone.
                linAttation.setVisibility(View.GONE);
                AttionModel attionModel = new AttionModel(id, AttionModel.TYPE_TEACHER);
                attionModel.update();
            }

            @Override
            public void complete(String msg) {

            }
        });


    }

    private AttionModel attionModel;


    @ViewInject(R.id.txt_fenxiang)
    private TextView         txt_fenxiang;
    @ViewInject(R.id.txtAttionOrNo)
    private TextView         txtAttionOrNo;
    @ViewInject(R.id.txt_fensi)
    private TextView         txt_fensi;
    @ViewInject(R.id.tel)
    private TextView         tel;
    @ViewInject(R.id.address )
    private TextView         address;
    @ViewInject(R.id.fouce   )
    private View linAttation;
    /**
     * Copied from teacherInfo's isFriend in getData, where 1 hides the follow button.
     */
    private int isFriend = 0;


    private void cancelAttion() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", ""+SpfHelper.getInstance(TeacherDetailActivity.this).getMyUserId());
        params.addBodyParameter("friend_id", ""+id);
        HttpUtil.post(this, UrlConfig.CANCEL_ATTION, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                showCustomToast("取消成功!");
                AttionModel attionModel =
                        new AttionModel(id, AttionModel.TYPE_TEACHER);
                attionModel.deleteSelf();
                txtAttionOrNo.setText("我要关注");
                linAttation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attion();
                    }
                });
            }

            @Override
            public void complete(String msg) {

            }
        });

    }




    private void getData() {
        EGRequestParams params = new EGRequestParams();

        // A missing or non-positive id asks for the signed-in user's own detail. For example, id 0
        // with a stored user id of 15 sends id "15"; id 42 sends "42". Both branches send
        // user_type "30".
        if (id <= 0) {
            params.addBodyParameter("id", "" + SpfHelper.getInstance(TeacherDetailActivity.this).getMyUserId());
            params.addBodyParameter("user_type", "30");
        } else {
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("user_type", "30");
        }

        HttpUtil.post(TeacherDetailActivity.this, UrlConfig.PERSON_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // detail is assigned before teacher, so once teacher is non-null, detail is too,
                // which onSend relies on.
                detail = JSON.parseObject(result);
                teacher = detail.getJSONObject("teacherInfo");

                strName = teacher.getString("real_name");
                strRq = teacher.getString("qr_code_path");
                strHead = teacher.getString("logo_path");
                ImageUtil.ShowHeader(pic, UrlConfig.BASE_IMAGE_PATH + strHead);
                name.setText(strName + "（ID:" + teacher.getString("uuid") + "）");


                // fastjson's getLongValue returns 0 for a missing key, so a teacher without a
                // birthday shows "0岁" instead of calling the age helper.
                long birth = teacher.getLongValue("birthday");
                if (birth <= 0) {
                    textage.setText("  0岁  ");
                } else {
                    textage.setText("  "+DateTimeUtil.getAgeByTimeMap(birth) + "岁  ");
                }

                long start_date = teacher.getLongValue("start_date");
                if (start_date <= 0) {
                    eduage.setText("  0年  ");
                } else {
                    eduage.setText("  "+DateTimeUtil.getAgeByTimeMap(start_date) + "年  ");
                }

                // Only the value 2 shows female. Any other value, including 0 from a missing key,
                // shows male.
                if (teacher.getIntValue("sex") == 2) {
                    pSex.setText("   女    ");
                } else {
                    pSex.setText("   男    ");
                }
                String signatureString = teacher.getString("signature");
                // Both a missing and an empty signature show the placeholder text. Otherwise the
                // stored signature is shown as is.
                if (signatureString==null||signatureString.equals("")) {
                    signature.setText("这家伙很懒，什么都没留下~~");
                } else {
                    signature.setText(teacher.getString("signature"));
                }

                // getIntValue gives 0 for missing counts, so absent fields show as "粉丝 0" and so
                // on.
                txt_fensi.setText("粉丝 " + teacher.getIntValue("follower_number"));
                txt_fenxiang.setText("分享 " + teacher.getIntValue("mood_number"));
                text_banji.setText("班级 " + teacher.getIntValue("course_number"));

                // 认证过程的显示
                int xlrz = teacher.getIntValue("xlrz_state");
                // Any non-zero state shows its badge. These branches only ever make a badge
                // visible, so a zero state leaves the view at whatever visibility the layout gives
                // it.
                if (xlrz != 0) {
                    iv1.setVisibility(View.VISIBLE);
                    iv1.setImageResource(R.drawable.xlrz);
                }
                int jsrz = teacher.getIntValue("jsrz_state");
                if (jsrz != 0) {
                    iv2.setVisibility(View.VISIBLE);
                    iv2.setImageResource(R.drawable.jszgrz);
                }
                int zyrz = teacher.getIntValue("zyzr_state");
                if (zyrz != 0) {
                    iv3.setVisibility(View.VISIBLE);
                    iv3.setImageResource(R.drawable.zyrz);
                }
                int sfrz = teacher.getIntValue("smrz_state");
                if (sfrz != 0) {
                    iv4.setVisibility(View.VISIBLE);
                    iv4.setImageResource(R.drawable.sfrz);
                }

                tel.setText(teacher.getString("mobile"));
                address.setText(teacher.getString("address"));

                // The follow button is hidden when the teacher is already followed or the page
                // shows the signed-in user. For example, isFriend 0 with id 42 and own id 15 shows
                // it and wires it to attion; a missing isFriend reads as 0.
                isFriend=teacher.getIntValue("isFriend");
                if(isFriend==1||id==SpfHelper.getInstance(TeacherDetailActivity.this).getMyUserId()){
                    linAttation.setVisibility(View.GONE);
                }else{
                    linAttation.setVisibility(View.VISIBLE);
                    linAttation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            attion();
                        }
                    });
                }
            }

            @Override
            public void complete(String msg) {

            }
        });

    }


    @ViewInject(R.id.textage)
    private TextView textage;
    @ViewInject(R.id.eduage)
    private TextView eduage;
    @ViewInject(R.id.text_banji)
    private TextView text_banji;
    @ViewInject(R.id.sex)
    private TextView pSex;
    @ViewInject(R.id.pic)
    private ImageView pic;
    @ViewInject(R.id.signature)
    private TextView signature;

    @ViewInject(R.id.qrcode)
    private ImageView qrcode;


    @ViewInject(R.id.iv1)
    private ImageView iv1;
    @ViewInject(R.id.iv2)
    private ImageView iv2;
    @ViewInject(R.id.iv3)
    private ImageView iv3;
    @ViewInject(R.id.iv4)
    private ImageView iv4;
    @ViewInject(R.id.name)
    private TextView name;

    @ViewInject(R.id.photoRecyclerView)
    private RecyclerView photoRecycle;


    /**
     * Needs teacher from a finished getData; does nothing before.
     */
    @Event(R.id.qrcode)
    private void onRqClick(View v) {
        if (teacher == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("real_name", teacher.getString("real_name"));
        bundle.putString("logo_path", teacher.getString("logo_path"));
        bundle.putString("user_type", "30");
        // The QR page gets the id from teacherInfo rather than the activity's id field;
        // getIntValue turns a missing id into "0".
        bundle.putString("user_id", "" + teacher.getIntValue("id"));

        // The string argument is the title given to the QR code page, in the same way the other
        // launch helpers here take a title.
        startActivityForResult(PersionQRcodeActivity.class, "二维码", bundle);
    }

    private int id;
    private int userType;
    private long birthday;
    private int isex;
    private JSONArray photoList;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from the base class's toolbar manager; returning true lets it be shown.
        mToolbarManager.createMenu(R.menu.menu_org_look_detail);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_ok) {
            Bundle bundle = new Bundle();
            // The page address is built from the activity's id. For example, id 42 gives
            // HTML_TEACHE_INDEX followed by "?id=42", opened in CommHtmlActivity.
            bundle.putString("to_url", UrlConfig.HTML_TEACHE_INDEX + "?id=" + id);
            startActivity(CommHtmlActivity.class, "老师主页", bundle);
        }
        // super runs for every item, including tb_ok after the page has been started.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The chat target's client id comes from the top level of the response, and its name and logo
     * come from teacherInfo. Until both are loaded this does nothing.
     */
    @Event(R.id.senda)
    private void onSend(View view) {
        if (teacher == null) return;
        String client_id =  detail.getString("client_id");
        ChatV2 chatV2 = new ChatV2();
        chatV2.targetClientId = client_id;
        chatV2.logo_path = teacher.getString("logo_path");
        chatV2.targetName = teacher.getString("real_name");
        chatV2.setIsGD(false);
        // The chat target id comes from the activity's id field, not teacherInfo, so a page opened
        // without an id passes "0" here.
        chatV2.targetId = ""+id;
        chatV2.userType = "30";
        // The sender side comes from the locally stored client id and user id of the signed-in
        // user.
        chatV2.currentClientId = SpfHelper.getInstance(TeacherDetailActivity.this).getMyClientId();
        chatV2.fromId = ""+SpfHelper.getInstance(TeacherDetailActivity.this).getMyUserId();
        // The IM controller is told about the chat update before ChatActivity starts.
        IMController.getInstance(this).notifyChatUpdated();
        Bundle bundle = new Bundle();
        // The whole ChatV2 travels to ChatActivity as a Serializable under the key "chat", with
        // the teacher's name as the title.
        bundle.putSerializable("chat",chatV2);
        startActivity(ChatActivity.class, teacher.getString("real_name"), bundle);
    }


}
