/*
 * Shows a user's profile and lets the logged-in user change its fields, with each change sent to
 * the server as one POST. init picks the edit endpoint by stored user type, sets the date fields
 * and calls getData, whose reply fills the views through initTeacherView or initParentView. Name,
 * email, address and area open other screens whose results arrive in onActivityResult; sex,
 * birthday and teaching time use dialogs that post directly. A new head image goes from the camera
 * or gallery through CropHelper, onPhotoCropped and uploadFile to editHead, which also rewrites
 * the cached user JSON. The fields y, m, d, lat and lng are shared by the pickers, the address
 * screen and the view fillers.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.files.images.CropHandler;
import com.dordator.android.files.images.CropHelper;
import com.dordator.android.files.images.CropParams;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CommSelectActivity;
import com.dordator.android.happystudy.activitys.comm.MapLocationSelectAcitivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.base.utils.PreferencesUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.utils.TimerHelper;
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

@ContentView(R.layout.activity_persion_detail)
public class PersionDetailActivity extends BaseAppActivity implements CropHandler {

    /**
     * Endpoint for the profile edits that post to url. It starts as the parent endpoint; init
     * switches it to the teacher one for type 30 and leaves it unchanged for 40 and any other
     * type.
     */
    private String url = UrlConfig.USER_PARENT_EDIT_INFO;

    /**
     * id and userType come from the launching intent. Bundle.getInt gives 0 when a key is absent,
     * and getData falls back to the logged-in user unless both are above 0.
     */
    private int id;

    private int userType;

    /**
     * Year, month (1 to 12) and day that both date pickers open at and overwrite. A birthday pick
     * therefore changes where the teaching time picker starts, and the reverse.
     */
    private int y;
    private int m;
    private int d;
    /**
     * Boxed so they can stay null: only initTeacherView or an address result sets them, and
     * onAddressChangeClick passes coordinates only once lat is set.
     */
    private Double lat;
    private Double lng;


    @ViewInject(R.id.relTeachTime)
    private View relTeachTime;


    private Dialog dialog = null;


    @ViewInject(R.id.txtTeachTime)
    private TextView txtTeachTime;
    @ViewInject(R.id.txtBirthday)
    private TextView txtBirthday;
    @ViewInject(R.id.txtSex)
    private TextView txtSex;
    @ViewInject(R.id.txtArea)
    private TextView txtArea;
    @ViewInject(R.id.txtAddress)
    private TextView txtAddress;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtEmail)
    private TextView txtEmail;
    @ViewInject(R.id.txtTel)
    private TextView txtTel;

    @ViewInject(R.id.imgHead)
    private ImageView imgHead;

    /**
     * Created in init and handed to CropHelper through getCropParams.
     */
    CropParams mCropParams;


    @Override
    protected void init() {
        // Must exist before any click, since onChangeHead and getCropParams both use it.
        mCropParams = new CropParams(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            userType = bundle.getInt("user_type");
        }
        // Uses the logged-in user's type, not the user_type extra, because every edit posts the
        // logged-in user's id.
        int mUserType = SpfHelper.getInstance(this).getUserType();
        switch (mUserType) {
            case 30:
                url = UrlConfig.USER_TEACHER_EDIT_INFO;
                break;
            case 40:
                url = UrlConfig.USER_PARENT_EDIT_INFO;
                break;
            default:
                break;
        }

        Calendar mCalendar = Calendar.getInstance();
        y = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March reads as 2 and is stored as 3, the 1-based form
        // the pickers receive.
        m = mCalendar.get(Calendar.MONTH) + 1;
        d = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Runs after the date fields are set; the reply arrives through a callback that fills the
        // views.
        getData();
    }

    private Calendar calendar = Calendar.getInstance();


    @Event(R.id.imgHead)
    private void onChangeHead(View view) {
        IosDialog iosDialog = new IosDialog(this);
        ArrayList<SheetItem> listSheetItems = new ArrayList<>();

        listSheetItems.add(new SheetItem("拍照", 1));
        listSheetItems.add(new SheetItem("选择照片", 2));
        iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                // Refreshed on every pick before either intent is built, so both choices use
                // params prepared for this pick.
                mCropParams.refreshUri();
                switch (which) {
                    case 1:
                        mCropParams.enable = true;
                        mCropParams.compress = false;
                        Intent intent = CropHelper.buildCameraIntent(mCropParams);
                        // Camera results come back with REQUEST_CAMERA and gallery results with
                        // REQUEST_GALLERY. Both go through CropHelper.handleResult in onActivityResult.
                        startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                        break;
                    case 2:
                        mCropParams.enable = true;
                        mCropParams.compress = false;
                        Intent intent1 = CropHelper.buildGalleryIntent(mCropParams);
                        startActivityForResult(intent1, CropHelper.REQUEST_GALLERY);
                        break;

                }
            }
        });
        iosDialog.show();
    }

    /**
     * 姓名修改
     *
     * @param view
     */
    @Event(R.id.relName)
    private void onNameChangeClick(View view) {
        // Passes the shown name as the starting text. The edit screen posts the change itself and
        // returns editType EDIT_NAME with the new value, which onActivityResult applies.
        Bundle bundle = new Bundle();
        bundle.putInt("editType", PersionEditInfoActivity.EDIT_NAME);
        bundle.putString("editValue", txtName.getText().toString());
        startActivityForResult(PersionEditInfoActivity.class, "姓名修改", bundle);
    }

    /**
     * 邮箱修改
     *
     * @param view
     */
    @Event(R.id.relEmail)
    private void onEmailChangeClick(View view) {
        // Same flow as the name edit with EDIT_EMAIL; on return only the shown email changes.
        Bundle bundle = new Bundle();
        bundle.putInt("editType", PersionEditInfoActivity.EDIT_EMAIL);
        bundle.putString("editValue", txtEmail.getText().toString());
        startActivityForResult(PersionEditInfoActivity.class, "邮箱修改", bundle);

    }


    /**
     * 地址修改
     *
     * @param view
     */
    @Event(R.id.relAddress)
    private void onAddressChangeClick(View view) {

        // The current address and, when known, the coordinates seed the map picker.
        // onActivityResult expects an EDIT_ADDRESS result carrying addressName, lat and lng.
        Bundle bundle = new Bundle();
        bundle.putString("address", txtAddress.getText().toString());
        if (lat != null) {
            bundle.putDouble("lat", lat);
            bundle.putDouble("lng", lng);
        }
        startActivityForResult(MapLocationSelectAcitivity.class, "设置地址", bundle);

    }

    /**
     * Values are sent as text by string concatenation, so a null Double is sent as "null". The
     * caller has already updated the label, so both callbacks are empty.
     */
    private void editAddress(String address, Double latlng_x, Double latlng_y) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("address", "" + address);
        params.addBodyParameter("latlng_x", "" + latlng_x);
        params.addBodyParameter("latlng_y", "" + latlng_y);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
            }

            @Override
            public void complete(String result) {

            }
        });
    }


    /**
     * 区域修改
     *
     * @param view
     */
    @Event(R.id.relArea)
    private void onAreaChangeClick(View view) {
        Bundle bundle = new Bundle();
        // The selection returns with editType SELECT_AREA plus a p_index, which onActivityResult
        // sends on through editArea.
        bundle.putInt("selectType", CommSelectActivity.SELECT_AREA);
        startActivityForResult(CommSelectActivity.class, "区域选择", bundle);
    }

    /**
     * 性别修改
     *
     * @param view
     */
    @Event(R.id.relSex)
    private void onSexChangeClick(View view) {
        // The dialog opens on the shown sex text. The chosen code goes to editSex, and the label
        // changes only after the server accepts it.
        SexDialog.Builder ibuilder = new SexDialog.Builder(this, txtSex.getText().toString());
        ibuilder.setClick(new SexDialog.onOkClick() {
            @Override
            public void onOk(int sex) {
                editSex(sex);
            }
        });
        SexDialog dialog = ibuilder.create();
        dialog.show();
    }

    /**
     * 生日修改
     *
     * @param view
     */
    @Event(R.id.relBirthday)
    private void onBirthdayChangeClick(View view) {
        // Opens at the shared y/m/d; the listener is attached after show() and fires when a date
        // is chosen.
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this,
                true, new Date(), 80);
        mDialog.setDate(y, m, d);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // The label is set and posted at once, before any reply. For picker strings
                // "1990", "5", "3", both the text and the posted birthday are "1990-5-3".
                y = Integer.parseInt(year);
                m = Integer.parseInt(month);
                d = Integer.parseInt(day);
                txtBirthday.setText(year + "-" + month + "-" + day);
                editBirthday(txtBirthday.getText().toString());
            }
        });
    }

    /**
     * 教龄修改
     *
     * @param view
     */
    @Event(R.id.relTeachTime)
    private void onrelTeachTimeChangeClick(View view) {
        // Same flow as the birthday picker, but it writes txtTeachTime and posts the value as
        // start_date. It shares y/m/d with the birthday picker.
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this,
                true, new Date(), 50);
        mDialog.setDate(y, m, d);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                y = Integer.parseInt(year);
                m = Integer.parseInt(month);
                d = Integer.parseInt(day);
                txtTeachTime.setText(year + "-" + month + "-" + day);
                editTeachTime(txtTeachTime.getText().toString());
            }
        });
    }


    /**
     * Posts only id and start_date; the caller has already set the label, so the callbacks do
     * nothing.
     */
    private void editTeachTime(String start_date) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("start_date", start_date);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * sex is final so the success callback can turn the same code into the label with
     * Helper.sexValue. If the post fails, the old label stays.
     */
    private void editSex(final int sex) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("sex", "" + sex);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                txtSex.setText(Helper.sexValue(sex));
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Posts the date string exactly as the picker callback built it.
     */
    private void editBirthday(String birthday) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("birthday", birthday);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
            }

            @Override
            public void complete(String result) {

            }
        });
    }


    /**
     * Sends only the p_index returned by the area selector; onActivityResult has already set
     * txtArea.
     */
    private void editArea(int p_index) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("p_index", "" + p_index);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * 文件上传
     *
     * @param myFile
     */
    private void uploadFile(File myFile) {
        // Uploads to the shared file endpoint, not url. The reply is read as a JSON array, and the
        // filePath of its first element becomes the new head path; a null or empty array ends the
        // flow with nothing changed.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("file", myFile);
        HttpUtil.post(this, UrlConfig.COMM_FILE_UPDATE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONArray jsonPersions;
                jsonPersions = JSON.parseArray(result);
                if (jsonPersions != null && jsonPersions.size() > 0) {
                    String path = jsonPersions.getJSONObject(0).getString("filePath");
                    editHead(path);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }


    /**
     * Saves logo_path through the profile endpoint. Only on success does it update the stored logo
     * path, the shown image and the cached user JSON.
     */
    private void editHead(final String path) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
        params.addBodyParameter("logo_path", path);
        HttpUtil.post(this, url, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                //头像数据更改
                SpfHelper.getInstance(PersionDetailActivity.this).saveUserLogoPath(path);
                ImageUtil.ShowHeader(imgHead,
                        UrlConfig.BASE_IMAGE_PATH + path);
                // The cached user is parsed, its parInfo object (type 40) or teacherInfo object
                // (type 30) gets the new logo_path, and the whole JSON is saved again. For other
                // types it is saved back unchanged.
                String user = PreferencesUtil.getUser(PersionDetailActivity.this);
                JSONObject userJson = JSON.parseObject(user);
                if (SpfHelper.getInstance(PersionDetailActivity.this).getUserType() == 40) {
                    JSONObject userInfo = userJson.getJSONObject("parInfo");
                    userInfo.put("logo_path", path);
                    userJson.put("parInfo", userInfo);
                }
                if (SpfHelper.getInstance(PersionDetailActivity.this).getUserType() == 30) {
                    JSONObject userInfo = userJson.getJSONObject("teacherInfo");
                    userInfo.put("logo_path", path);
                    userJson.put("teacherInfo", userInfo);
                }
                PreferencesUtil.saveUser(PersionDetailActivity.this, userJson.toString());
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        //传入了用户时查看该用户，否则查看当前登录用户
        if (id > 0 && userType > 0) {
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("user_type", "" + userType);
        } else {
            params.addBodyParameter("id", "" + SpfHelper.getInstance(this).getMyUserId());
            params.addBodyParameter("user_type", "" + SpfHelper.getInstance(this).getUserType());
        }
        HttpUtil.post(this, UrlConfig.PERSON_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The reply's user_type picks the section: 20 reads orgInfo into the teacher
                // layout, 30 reads teacherInfo, and 40 and 50 read parentInfo. Other values leave
                // the views as they are.
                JSONObject json = JSON.parseObject(result);
                int userType = json.getInteger("user_type");
                switch (userType) {
                    case 20:
                        initTeacherView(json.getJSONObject("orgInfo"));
                        break;
                    case 30:
                        initTeacherView(json.getJSONObject("teacherInfo"));
                        break;
                    case 40:
                        initParentView(json.getJSONObject("parentInfo"));
                        break;
                    case 50:
                        // initChildView has an empty body, so type 50 leaves the views unchanged.
                        initChildView(json.getJSONObject("parentInfo"));
                        break;
                }

            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Hides the teaching time row and leaves lat and lng unset, so the address picker opens
     * without coordinates.
     */
    private void initParentView(JSONObject data) {
        relTeachTime.setVisibility(View.GONE);
        ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + data.getString("logo_path"));
        txtName.setText(Helper.value(data.getString("real_name")));
        txtAddress.setText(Helper.value(data.getString("address")));
        txtSex.setText(Helper.sexValue(data.getInteger("sex")));
        txtArea.setText(data.getString("full_name"));
        // getLongValue reads a missing field as 0. The value is divided by 1000 before formatting,
        // so 86400000 becomes 86400.
        txtBirthday.setText(TimerHelper.getFromatDate("yyyy-MM-dd", data.getLongValue("birthday") / 1000));
        txtEmail.setText(Helper.value(data.getString("email")));
        txtTel.setText(Helper.value(data.getString("mobile")));
    }

    private void initTeacherView(JSONObject data) {
        txtName.setText(Helper.value(data.getString("real_name")));
        txtAddress.setText(Helper.value(data.getString("address")));
        ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + data.getString("logo_path"));
        txtArea.setText(data.getString("full_name"));
        txtSex.setText(Helper.sexValue(data.getInteger("sex")));
        txtBirthday.setText(TimerHelper.getFromatDate("yyyy-MM-dd", data.getLongValue("birthday") / 1000));
        // start_date follows the same divide-by-1000 rule as birthday.
        txtTeachTime.setText(Helper.value(TimerHelper.getFromatDate("yyyy-MM-dd", data.getLongValue("start_date") / 1000)));
        txtEmail.setText(Helper.value(data.getString("email")));
        txtTel.setText(Helper.value(data.getString("mobile")));
        // Storing the coordinates here lets a later address edit open the map at them.
        lat = data.getDouble("latlng_x");
        lng = data.getDouble("latlng_y");
    }

    private void initChildView(JSONObject data) {


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result first so camera and gallery results reach the crop flow. Only then
        // are REQUEST_CODE results from the edit and select screens handled.
        CropHelper.handleResult(this, requestCode, resultCode, data);
        //编辑、选择页面返回结果
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A missing editType reads as 0 and matches none of the branches below, so such a
            // result is ignored.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int edtType = bundle.getInt("editType");
                String value = bundle.getString("value");
                // Besides the label, the new name is saved in SpfHelper and written into parInfo
                // or teacherInfo of the cached user JSON, the same way editHead updates the logo.
                if (edtType == PersionEditInfoActivity.EDIT_NAME) {
                    txtName.setText(value);
                    SpfHelper.getInstance(PersionDetailActivity.this).saveRealName(value);
                    String user = PreferencesUtil.getUser(PersionDetailActivity.this);
                    JSONObject userJson = JSON.parseObject(user);
                    if (SpfHelper.getInstance(this).getUserType() == 40) {
                        JSONObject userInfo = userJson.getJSONObject("parInfo");
                        userInfo.put("real_name", value);
                        userJson.put("parInfo", userInfo);

                    }
                    if (SpfHelper.getInstance(this).getUserType() == 30) {
                        JSONObject userInfo = userJson.getJSONObject("teacherInfo");
                        userInfo.put("real_name", value);
                        userJson.put("teacherInfo", userInfo);

                    }
                    PreferencesUtil.saveUser(PersionDetailActivity.this, userJson.toString());
                }
                // Email changes touch only the label; the cached user JSON is not rewritten.
                if (edtType == PersionEditInfoActivity.EDIT_EMAIL) {
                    txtEmail.setText(value);
                }
                // The edit screen posts name and email itself, but the address is posted from here
                // through editAddress.
                if (edtType == PersionEditInfoActivity.EDIT_ADDRESS) {
                    txtAddress.setText(bundle.getString("addressName"));
                    lat = bundle.getDouble("lat");
                    lng = bundle.getDouble("lng");
                    editAddress(bundle.getString("addressName"), lat, lng);
                }
                // SELECT_AREA is the selectType passed in onAreaChangeClick.
                if (edtType == CommSelectActivity.SELECT_AREA) {
                    // The label shows the returned value at once, while only p_index is sent to
                    // the server.
                    txtArea.setText(value);
                    editArea(bundle.getInt("p_index"));
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the crop cache before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * CropHelper reads, through this method, the params the sheet set up.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * The crop flow calls this with the cropped image; its file path is uploaded, which leads on
     * to editHead.
     */
    @Override
    public void onPhotoCropped(Uri uri) {

        LogUtil.d("Crop Uri in path: " + uri.getPath());
        File file = new File(uri.getPath());
        uploadFile(file);

    }

    @Override
    public void onCompressed(Uri uri) {
    }

    /**
     * Cancel and failure are ignored, so the head image stays as it was.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {
    }

    /**
     * Lets the crop flow start its own activities from here, so their results also pass through
     * onActivityResult and CropHelper.handleResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
