/*
 * Lets the user add a new child record or edit an existing one, then post the form to the server.
 * init sets the birthday to today and makes the address field read-only. If an "id" extra is
 * present, getData fills the fields from the server, and the toolbar option runs submit. The sex
 * dialog, the date picker, the map picker and the photo upload each update shared fields (sex,
 * strBirthday, lat, lng, imgPath) that submit reads later. A new head image goes through
 * CropHelper: onActivityResult routes the crop result to onPhotoCropped, which uploads the file
 * and stores the returned path.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.files.images.CropHandler;
import com.dordator.android.files.images.CropHelper;
import com.dordator.android.files.images.CropParams;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.MapLocationSelectAcitivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.MyDatePickerDialog;
import com.dordator.android.happystudy.weight.SexDialog;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.dialogs.iosDialogs.IosDialog;
import com.dordator.android.weight.dialogs.iosDialogs.OnSheetMyItemClickListner;
import com.dordator.android.weight.dialogs.iosDialogs.bean.SheetItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 宝贝添加
 */
@ContentView(R.layout.activity_child_add)
public class ChildAddActivity extends BaseAppActivity implements CropHandler {


    /**
     * Sent as "relation_children" and required by submit; an empty value stops submission with a
     * toast.
     */
    @ViewInject(R.id.edtGX1)
    private EditText edtGX1;
    /**
     * Sent as "relation_parent" and also required by submit, checked after edtGX1.
     */
    @ViewInject(R.id.edtGX2)
    private EditText edtGX2;
    @ViewInject(R.id.etName)
    private EditText etName;
    /**
     * Filled only by the map picker result or by getData, because init makes it non-editable.
     */
    @ViewInject(R.id.etAddress)
    private EditText etAddress;
    @ViewInject(R.id.etSigin)
    private EditText etSigin;
    /**
     * Built locally as year-month-day without zero padding (month 3, day 5 gives "-3-5"), but
     * getData fills it as "yyyy-MM-dd"; either form is posted unchanged.
     */
    private String strBirthday;
    /**
     * Hold a 1-based month and seed the date picker; the picker callback overwrites them, while
     * getData leaves them as init set them.
     */
    private int year, month, day;
    /**
     * Defaults to 1 until the sex dialog or getData replaces it; Helper.sexValue turns it into the
     * displayed label.
     */
    private int sex = 1;
    /**
     * Stays 0 for a new child, and submit only sends "id" when it is greater than 0.
     */
    private int id;
    private Calendar calendar = Calendar.getInstance();
    private Dialog dialog = null;
    @ViewInject(R.id.imgHead)
    private ImageView imgHead;

    @Override
    protected void init() {
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month that the birthday
        // string and picker use.
        Calendar mCalendar = Calendar.getInstance();
        year = mCalendar.get(Calendar.YEAR);
        month = mCalendar.get(Calendar.MONTH) + 1;
        day = mCalendar.get(Calendar.DAY_OF_MONTH);
        strBirthday = year + "-" + month + "-" + day;
        txtBirthday.setText(strBirthday);
        // The field loses focus and cursor but still takes clicks, so the listener below is the
        // only way to change the address.
        setEditTextReadOnly(etAddress);
        setCustomView(R.layout.menu_add);
        // An "id" extra means an existing child is edited. Without it, id stays 0 and submit
        // leaves out the "id" parameter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            id = bundle.getInt("id");
            getData();
        }
        etAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current address, plus coordinates when lat is known, goes to the picker so
                // it can show the previous choice; the answer comes back in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString("address", etAddress.getText().toString());
                if (lat != null) {
                    bundle.putDouble("lat", lat);
                    bundle.putDouble("lng", lng);
                }
                ChildAddActivity.this.startActivityForResult(MapLocationSelectAcitivity.class, "设置地址", bundle);
            }
        });
        // Created before any photo request, because getCropParams hands this instance to
        // CropHelper.
        mCropParams = new CropParams(this);
        // The title and the submit option come from the custom toolbar layout set just above, not
        // from the options menu.
        TextView addmenuoption = (TextView) toolbar.findViewById(R.id.addmenuoption);
        TextView addmenutitle = (TextView) toolbar.findViewById(R.id.addmenutitle);
        addmenutitle.setText("编辑宝贝资料");
        addmenuoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

    }

    /**
     * Does nothing for a plain TextView; for an EditText it removes the cursor and both kinds of
     * focus so typing is impossible, while click listeners still fire.
     */
    public static void setEditTextReadOnly(TextView mEditText) {
        if (mEditText instanceof EditText) {
            mEditText.setCursorVisible(false);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
        }
    }

    /**
     * Returns true without inflating anything, so the toolbar has no menu items and only the
     * custom view's option acts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }

    /**
     * 获取编辑信息
     */
    private void getData() {
        // The server looks up the record by "children_id". The response only updates the fields
        // when it has a "childrenInfo" object; otherwise the form keeps its defaults.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("children_id", id + "");

        HttpUtil.post(ChildAddActivity.this, UrlConfig.CHILD_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    JSONObject data = jsonObject.getJSONObject("childrenInfo");
                    if (data != null) {
                        // The stored path is relative; it is prefixed with BASE_IMAGE_PATH only
                        // for display and is sent back unprefixed by submit.
                        imgPath = data.getString("logo_path");
                        ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + imgPath);
                        sex = data.getInteger("sex");
                        txtSex.setText(Helper.sexValue(sex));
                        // The server gives the birthday as a long timestamp, which is formatted
                        // for both display and resubmission.
                        strBirthday = DateTimeUtil.longToDate(data.getLong("birthday"), "yyyy-MM-dd");
                        txtBirthday.setText(strBirthday);

                        etName.setText(data.getString("real_name"));


                        etAddress.setText(data.getString("address"));
                        // Coordinates arrive as strings; a missing or empty one leaves the field null.
                        lat = data.getDouble("latlng_x");
                        lng = data.getDouble("latlng_y");
                        etSigin.setText(data.getString("signature"));
                        edtGX1.setText(data.getString("relation_children"));
                        edtGX2.setText(data.getString("relation_parent"));
                    }
                }
            }

            @Override
            public void complete(String result) {


            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // Checks run in order name, then edtGX1, then edtGX2. The first empty one shows its toast
        // and returns before any request is made.
        EGRequestParams params = new EGRequestParams();

        String strName = etName.getText().toString();
        if (StringUtils.isEmpty(strName)) {
            showCustomToast("请输入姓名");
            return;
        }
        String strGX1 = edtGX1.getText().toString();
        if (StringUtils.isEmpty(strGX1)) {
            showCustomToast("请输入亲友关系");
            return;
        }
        String strGX2 = edtGX2.getText().toString();
        if (StringUtils.isEmpty(strGX2)) {
            showCustomToast("请输入监护关系");
            return;
        }
        // When id is 0 (no id extra was given), no "id" parameter is sent.
        if (id > 0) {
            params.addBodyParameter("id", id + "");
        }
        // The creator is the logged-in user id stored by SpfHelper.
        params.addBodyParameter("create_user_id", SpfHelper.getInstance(ChildAddActivity.this).getMyUserId() + "");
        // imgPath holds whatever the last upload or getData set, or its initial value if neither
        // ran.
        params.addBodyParameter("logo_path", imgPath);
        params.addBodyParameter("real_name", strName);
        params.addBodyParameter("sex", sex + "");
        params.addBodyParameter("birthday", strBirthday);
        // Each coordinate is sent only when known, so a child without a picked location posts only
        // the address text.
        if (lat != null)
            params.addBodyParameter("latlng_x", lat + "");
        if (lng != null)
            params.addBodyParameter("latlng_y", lng + "");
        params.addBodyParameter("address", etAddress.getText().toString());
        params.addBodyParameter("signature", etSigin.getText().toString());
        params.addBodyParameter("relation_children", strGX1);
        params.addBodyParameter("relation_parent", strGX2);
        HttpUtil.post(ChildAddActivity.this, UrlConfig.USER_BABY_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // Result code 1 and "submit_state" = "1" tell the caller to refresh; the screen
                // closes only on success.
                Intent mIntent = new Intent();
                mIntent.putExtra("submit_state", "1");
                ChildAddActivity.this.setResult(1, mIntent);
                ChildAddActivity.this.finish();

            }

            @Override
            public void complete(String result) {
            }
        });
    }

    /**
     * Boxed so null can mean "no location yet"; the map picker or getData set them.
     */
    private Double lat;
    private Double lng;

    /**
     * Bound to the txtSave view. Item 1 opens the camera and item 2 the gallery; both enable
     * cropping with compression off, so the result arrives at onPhotoCropped.
     */
    @Event(R.id.txtSave)
    private void onChangeHead(View view) {
        IosDialog dialog = new IosDialog(ChildAddActivity.this);
        ArrayList<SheetItem> mList = new ArrayList<SheetItem>();
        mList.add(new SheetItem("拍照", 1));
        mList.add(new SheetItem("选择照片", 2));
        dialog.setSheetItems(mList, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                mCropParams.refreshUri();
                switch (which) {
                    case 1:
                        mCropParams.enable = true;
                        mCropParams.compress = false;
                        Intent intent = CropHelper.buildCameraIntent(mCropParams);
                        ChildAddActivity.this.startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                        break;
                    case 2:
                        mCropParams.enable = true;
                        mCropParams.compress = false;
                        Intent intent1 = CropHelper.buildGalleryIntent(mCropParams);
                        ChildAddActivity.this.startActivityForResult(intent1, CropHelper.REQUEST_GALLERY);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 选择性别
     *
     * @param view
     */
    @Event(R.id.txtSex)
    private void onSexChangeClick(View view) {
        // The current label is passed so the dialog can start on the shown choice; onOk writes
        // both the sex code and the label.
        SexDialog.Builder ibuilder = new SexDialog.Builder(ChildAddActivity.this, txtSex.getText().toString());//传入Contex
        ibuilder.setClick(new SexDialog.onOkClick() {
            @Override
            public void onOk(int _sex) {
                sex = _sex;
                txtSex.setText(Helper.sexValue(sex));

            }
        });
        SexDialog dialog = ibuilder.create();
        dialog.show();
    }

    @ViewInject(R.id.txtSex)
    private TextView txtSex;
    @ViewInject(R.id.txtBirthday)
    private TextView txtBirthday;


    /**
     * 选择生日
     *
     * @param view
     */
    @Event(R.id.txtBirthdayChange)
    private void onBirthdayChangeClick(View view) {
        MyDatePickerDialog mDialog = new MyDatePickerDialog(ChildAddActivity.this, true, new Date(), 20);
        // Seeds the picker with the stored year, month and day, which are today's values until the
        // picker has returned once.
        mDialog.setDate(year, month, day);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String _year, String month, String day) {
                // The picker returns strings; they are parsed to seed the next opening, while
                // strBirthday is built from the raw strings.
                year = Integer.parseInt(_year);
                ChildAddActivity.this.month = Integer.parseInt(month);
                ChildAddActivity.this.day = Integer.parseInt(day);
                strBirthday = _year + "-" + month + "-" + day;
                txtBirthday.setText(strBirthday);

            }
        });
    }


    /**
     * Relative image path from the upload response or getData, posted as "logo_path".
     */
    private String imgPath;

    /**
     * 上传图片
     */
    private void uploadFile(File mFile) {
        // Uploaded as multipart field "file". The response is read as a JSON array whose first
        // element's "filePath" becomes imgPath and the shown head image.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("file", mFile);
        HttpUtil.post(ChildAddActivity.this, UrlConfig.COMM_FILE_UPDATE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONArray data = JSON.parseArray(result);
                if (data != null && data.size() > 0) {
                    JSONObject temp = data.getJSONObject(0);
                    imgPath = temp.getString("filePath");
                    ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + imgPath);
                }
                // Shown even when the array is empty or missing, in which case imgPath and the
                // image stay unchanged.
                ChildAddActivity.this.showCustomToast("上传成功!");
            }

            @Override
            public void complete(String result) {

            }
        });


    }


    //图片剪切
    CropParams mCropParams;//剪切参数传值的类文件

    /**
     * CropHelper sees every result first, so crop results reach onPhotoCropped. The second branch
     * takes the map picker's address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理结果
        CropHelper.handleResult(this, requestCode, resultCode, data);
        // Bundle.getDouble yields 0.0 for a missing key, so a result without coordinates sets both
        // to 0.0 rather than null.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String addressName = bundle.getString("addressName");
                etAddress.setText(addressName);
                lat = bundle.getDouble("lat");
                lng = bundle.getDouble("lng");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the crop cache before the activity is torn down.
        CropHelper.clearCacheDir();//可选，清空缓存
        super.onDestroy();
    }

    @Override
    public CropParams getCropParams() {
        // CropHelper reads its crop settings through this callback.
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // The cropped image's URI path is turned into a File and uploaded at once; the head image
        // changes only after the upload succeeds.
        LogUtil.d("Crop Uri in path: " + uri.getPath());
        File mFile = new File(uri.getPath());
        uploadFile(mFile);
    }

    /**
     * Compression is off, and cancel or failure leaves imgPath and the shown image unchanged.
     */
    @Override
    public void onCompressed(Uri uri) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailed(String message) {
    }

    /**
     * CropHelper hands back its follow-up intents so they start from this activity and their
     * results return to onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
