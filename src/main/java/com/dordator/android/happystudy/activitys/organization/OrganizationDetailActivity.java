/*
 * Shows an organization's profile and lets the user call it, open its QR code and description
 * page, and follow or unfollow it. init reads the id from the extras, sets up the rating bar and
 * calls getData. getData's success callback fills the views and stores the name, logo, the
 * organization account's ids and the follow flag. If the organization is not followed, the follow
 * bar is shown and wired to attion(), which posts a follow and saves a local AttionModel.
 * cancelAttion() posts an unfollow, deletes that record and rewires the bar to attion(). Fields
 * filled by getData stay null until its response arrives.
 */
package com.dordator.android.happystudy.activitys.organization;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.dordator.android.happystudy.models.AttionModel;
import com.dordator.android.http.EGRequestParams;

@ContentView(R.layout.activity_organization_detail)
public class OrganizationDetailActivity extends BaseAppActivity {


    @ViewInject(R.id.txtFS)
    private TextView txtFS;
    @ViewInject(R.id.txtPJ)
    private TextView txtPJ;
    @ViewInject(R.id.txtMark)
    private TextView txtMark;
    @ViewInject(R.id.txtAddress)
    private TextView txtAddress;
    @ViewInject(R.id.txtContracts)
    private TextView txtContracts;
    @ViewInject(R.id.txtTel)
    private TextView txtTel;
    @ViewInject(R.id.txtClassCount)
    private TextView txtClassCount;
    @ViewInject(R.id.txtTeacherCount)
    private TextView txtTeacherCount;
    @ViewInject(R.id.txtStartDate)
    private TextView txtStartDate;
    @ViewInject(R.id.txtGradNum)
    private TextView txtGradNum;
    @ViewInject(R.id.room_ratingbar)
    private RatingBar room_ratingbar;
    @ViewInject(R.id.headPic)
    private ImageView headPic;
    @ViewInject(R.id.orgName)
    private TextView orgName;
    @ViewInject(R.id.txtAttion)
    private TextView txtAttion;
    @ViewInject(R.id.linAttation)
    private View linAttation;

    @ViewInject(R.id.orgDesc)
    private View orgDesc;


    /**
     * Organization id from the extras, 0 if absent; used in the detail request, QR code extras,
     * description URL and local follow record.
     */
    private int id;
    /**
     * Filled from orgInfo in getData; onRqClick passes name and logo to the QR code screen, so
     * before loading they are null.
     */
    private String strName, strHead, strRq;

    /**
     * The organization account's ids, read from the top level of the detail response and sent by
     * attion() as the friend.
     */
    private String orgUserArrownockId;
    private String orgUserId;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        // A maximum of 10 with half steps lets getData's grade show at half-step precision, e.g.
        // 4.5 rather than a whole value.
        room_ratingbar.setMax(10);
        room_ratingbar.setStepSize(0.5f);
        // The request is asynchronous, so the views keep their layout defaults until the response
        // is handled.
        getData();
    }

    @Event(R.id.ivRq)
    private void onRqClick(View v) {
        Bundle bd = new Bundle();
        bd.putString("real_name", strName);
        bd.putString("logo_path", strHead);
        // The same user type value that getData sends to PERSON_DETAIL.
        bd.putString("user_type", "20");
        bd.putString("user_id", id + "");
        startActivity(PersionQRcodeActivity.class, "二维码", bd);

    }

    @Event(R.id.txtTel)
    private void ontxtTelClick(View v) {
        // The number is read from the label, so it is whatever getData last wrote there, including
        // its fallback text.
        String number = txtTel.getText().toString();
        // ACTION_CALL places the call directly instead of opening the dialer first.
        Intent tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        startActivity(tel);
    }


    @Event(R.id.orgDesc)
    private void onorgDescClick(View v) {
        Bundle bd = new Bundle();
        // The page URL is ORG_DETAIL with the id as a query parameter, e.g. id 12 gives ORG_DETAIL
        // + "?id=12".
        bd.putString("to_url", UrlConfig.ORG_DETAIL + "?id=" + id);
        startActivity(CommHtmlActivity.class, "机构简介", bd);
    }


    private void cancelAttion() {

        EGRequestParams para = new EGRequestParams();

        para.addBodyParameter("user_id", "" + SpfHelper.getInstance(OrganizationDetailActivity.this).getMyUserId());
        // friend_id here is the id from the extras.
        para.addBodyParameter("friend_id", "" + id);
        HttpUtil.post(OrganizationDetailActivity.this, UrlConfig.CANCEL_ATTION, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                showCustomToast("取消成功!");

                // The local follow record is keyed by (id, TYPE_ORG) and deleted here. attion() writes a
                // record with the same key.
                AttionModel model = new AttionModel(id, AttionModel.TYPE_ORG);
                model.deleteSelf();
                // After an unfollow the bar offers following again, and a click goes to attion().
                txtAttion.setText("我要关注");
                linAttation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attion();
                    }
                });
            }

            @Override
            public void complete(String response) {
            }
        });

    }


    /**
     * Follow flag from the detail response; 1 hides the follow bar, any other value shows it.
     */
    private int isFriend = 0;

    private void attion() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("user_id", "" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("arrownock_id", SpfHelper.getInstance(this).getUserArrownockId());
        // Both friend ids come from getData's response and are null if it has not arrived.
        para.addBodyParameter("friend_id", orgUserId);
        para.addBodyParameter("friend_arrownock_id", orgUserArrownockId);
        HttpUtil.post(OrganizationDetailActivity.this, UrlConfig.ATTENTION, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                showCustomToast("关注成功!");
                // Hiding the bar matches how getData treats an isFriend of 1.
                linAttation.setVisibility(View.GONE);
                AttionModel model = new AttionModel(id, AttionModel.TYPE_ORG);
                model.update();
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", "" + id);
        // User type "20" matches the value onRqClick passes to the QR code screen.
        para.addBodyParameter("user_type", "20");
        HttpUtil.post(this, UrlConfig.PERSON_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                JSONObject obj = JSON.parseObject(response);

                // Read before obj is replaced by the nested orgInfo object.
                orgUserArrownockId = obj.getString("arrownock_id");
                orgUserId = obj.getString("id");

                // If orgInfo is missing, only the two account ids are kept and no view or flag is
                // updated.
                obj = obj.getJSONObject("orgInfo");
                if (obj != null) {

                    ImageUtil.ShowHeader(headPic, UrlConfig.BASE_IMAGE_PATH + obj.getString("logo_path"));

                    strHead = obj.getString("logo_path");
                    orgName.setText(obj.getString("org_name"));

                    String signature = obj.getString("signature");
                    // A missing or empty signature falls back to a fixed placeholder text.
                    if (null != signature && !signature.equals("")) {
                        txtMark.setText(signature);
                    } else {
                        txtMark.setText("该机构很懒，什么都没留下~~");
                    }
                    // getInteger returns null for a missing key, so such a count label ends in
                    // "null".
                    txtFS.setText("粉丝 " + obj.getInteger("follower_number"));
                    txtPJ.setText("评价 " + obj.getInteger("comment_number"));
                    txtClassCount.setText("班级 " + obj.getInteger("class_number"));
                    txtTeacherCount.setText("老师 " + obj.getInteger("teacher_number"));

                    txtAddress.setText(Helper.value(obj.getString("org_addr"), "未知"));
                    txtContracts.setText(Helper.value(obj.getString("link_man"), "未知"));
                    txtTel.setText(Helper.value(obj.getString("link_tel"), "未知"));

                    // getLongValue gives 0 for a missing key, so a missing or non-positive date
                    // shows the unknown text; positive values are formatted as yyyy-MM-dd.
                    Long createTime = obj.getLongValue("build_date");
                    if (createTime > 0) {
                        txtStartDate.setText(DateTimeUtil.longToDate(createTime, "yyyy-MM-dd"));
                    } else {
                        txtStartDate.setText("未知");
                    }


                    // getFloatValue gives 0 for a missing grade, so the label reads "0.0分" and the
                    // bar is empty.
                    txtGradNum.setText(obj.getFloatValue("grade") + "分");
                    room_ratingbar.setRating(obj.getFloatValue("grade"));


                    strName = obj.getString("org_name");
                    strHead = obj.getString("logo_path");
                    strRq = obj.getString("qr_code_path");
                    // getIntValue gives 0 for a missing key, which counts as not followed.
                    isFriend = obj.getIntValue("isFriend");

                    if (isFriend == 1) {
                        linAttation.setVisibility(View.GONE);
                    } else {
                        linAttation.setVisibility(View.VISIBLE);
                        // The click listener is wired only when the organization is not already
                        // followed.
                        linAttation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                attion();
                            }
                        });
                    }


                }
            }

            @Override
            public void complete(String response) {
            }
        });
    }


}
