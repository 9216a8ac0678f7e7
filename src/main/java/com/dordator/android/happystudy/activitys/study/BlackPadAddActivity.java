/*
 * Builds a post from the text in edtContent plus a grid of pictures and submits it when the
 * toolbar OK item is tapped. Pictures come from the camera or gallery through CropHelper. The
 * cropped file reaches onPhotoCropped and is uploaded, and each returned file path is inserted
 * into list just before the trailing add placeholder. list is shared by the grid's bind callbacks,
 * the upload callback and add(), which uses its size to tell whether any picture was uploaded.
 * init must run before any of these, since it creates list and mCropParams.
 */
package com.dordator.android.happystudy.activitys.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.files.images.CropHandler;
import com.dordator.android.files.images.CropHelper;
import com.dordator.android.files.images.CropParams;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.ImageUploadModel;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.dialogs.iosDialogs.IosDialog;
import com.dordator.android.weight.dialogs.iosDialogs.OnSheetMyItemClickListner;
import com.dordator.android.weight.dialogs.iosDialogs.bean.SheetItem;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_circle_add)
public class BlackPadAddActivity extends BaseAppActivity implements UITableViewDelegate, CropHandler {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Holds uploaded images in order, followed by one placeholder whose isAdd flag is true; the
     * grid shows exactly these entries.
     */
    private List<ImageUploadModel> list;

    @ViewInject(R.id.add)
    private View add;

    public static final String FROM_TYPE = "fromType";

    public static final int FROM_TYPE_CICLE = 0;
    public static final int FROM_TYPE_CLASS = 1;
    public static final int FROM_TYPE_COMPANY = 2;


    /**
     * Sent as mood_type when posting; stays FROM_TYPE_CICLE unless the launching intent carries
     * extras.
     */
    private int fromType = FROM_TYPE_CICLE;

    @Override
    protected void init() {
        // Created here rather than at declaration because it needs this activity; the pick dialog
        // and CropHelper both read it through getCropParams.
        mCropParams = new CropParams(this);
        list = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            coures_id = bundle.getInt("course_id");
            // A bundle without this key yields 0, which is FROM_TYPE_CICLE.
            fromType=bundle.getInt(FROM_TYPE);
            // Only the circle and class types change the add view; FROM_TYPE_COMPANY or any other
            // value leaves it as the layout defines it.
            switch (fromType)
            {
                case FROM_TYPE_CICLE:
                    add.setVisibility(View.VISIBLE);
                    break;
                case FROM_TYPE_CLASS:
                    add.setVisibility(View.GONE);
                    break;
            }
        }
        // The last item is always the "add picture" placeholder
        ImageUploadModel model = new ImageUploadModel();
        model.setIsAdd(true);
        list.add(model);
        recyclerView.setDataSource(list);
        // Four cells per row; the full grid manager sizes the list to its content.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_ok);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The OK item builds and sends the post; the call to super still runs afterwards.
            case R.id.tb_ok:
                add();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_report_add, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        // The final model is captured so the click listeners below act on this exact entry even
        // after positions shift.
        final ImageUploadModel model = list.get(i);

        if (!model.isAdd()) {
            ImageUtil.ShowIamge(holder.imgPic, UrlConfig.BASE_IMAGE_PATH + model.getUrl());
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed by identity and the whole data source is reset to
                    // refresh the grid; the placeholder is never removed because it has no visible
                    // delete button.
                    list.remove(model);
                    recyclerView.setDataSource(list);
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
            holder.imgPic.setImageResource(R.drawable.icon_add);
        }
        // Every cell gets this listener, but only the placeholder reacts, by offering camera or
        // gallery.
        holder.viewBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isAdd()) {
                    IosDialog alertDialogs = new IosDialog(BlackPadAddActivity.this);
                    ArrayList<SheetItem> items = new ArrayList<SheetItem>();
                    items.add(new SheetItem("拍照", 1));
                    items.add(new SheetItem("选择照片", 2));
                    alertDialogs.setSheetItems(items, new OnSheetMyItemClickListner() {

                        @Override
                        public void onClickItem(int which) {
                            // The params are refreshed before either choice, so both branches
                            // build their intents from the updated params with cropping on and
                            // compression off.
                            mCropParams.refreshUri();
                            switch (which) {
                                case 1: {
                                    mCropParams.enable = true;
                                    mCropParams.compress = false;
                                    Intent intent = CropHelper
                                            .buildCameraIntent(mCropParams);
                                    // camera request code
                                    startActivityForResult(intent,
                                            CropHelper.REQUEST_CAMERA);
                                }
                                break;
                                case 2: {
                                    mCropParams.enable = true;
                                    mCropParams.compress = false;
                                    Intent intent = CropHelper
                                            .buildGalleryIntent(mCropParams);
                                    // gallery request code
                                    startActivityForResult(intent,
                                            CropHelper.REQUEST_GALLERY);
                                }
                                break;
                            }
                        }
                    });
                    alertDialogs.show();
                }
            }
        });

    }

    private class MyViewHolder extends BaseViewHolder {
        private View viewBox;
        private ImageView imgPic;
        private ImageView delete;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewBox = itemView;
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The file is posted as the multipart field "file"; the response is expected to be a JSON
     * array of objects with filePath.
     */
    private void uploadFile(File file) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("file", file);

        HttpUtil.post(this, UrlConfig.COMM_FILE_UPDATE, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                JSONArray array = JSON.parseArray(result);
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ImageUploadModel model = new ImageUploadModel();
                        model.setUrl(obj.getString("filePath"));
                        // Inserting at size minus one keeps the placeholder last. For example,
                        // with [A, add] (size 2) the new model goes to index 1, giving [A, new,
                        // add].
                        list.add(list.size() - 1, model);
                    }
                }
                // This also runs when the array is null, so the grid is refreshed either way.
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    private int coures_id;

    @Override
    public void handleIntent(Intent intent, int requestCode) {

        // CropHelper starts its crop activity through this callback, so its result comes back to
        // onActivityResult.
        startActivityForResult(intent, requestCode);

    }

    private void add() {
        EGRequestParams params = new EGRequestParams();
        String strContent = edtContent.getText().toString();
        // A size of 1 means only the placeholder is present, so the user must supply either an
        // uploaded picture or some text.
        if (list.size() <= 1 && StringUtils.isEmpty(strContent)) {
            showCustomToast("请上传图片或者说两句!");
        } else {
            params.addBodyParameter("course_id", coures_id + "");
            params.addBodyParameter("teacher_id", SpfHelper.getInstance(this).getMyUserId() + "");
            params.addBodyParameter("mood_type", fromType + "");
            params.addBodyParameter("user_type", SpfHelper.getInstance(this).getUserType() + "");
            params.addBodyParameter("mood_user_name", SpfHelper.getInstance(this).getRealName());
            params.addBodyParameter("mood_user_logo", SpfHelper.getInstance(this).getLogoPath());
            // info_type is "0" when at least one picture precedes the placeholder and "1" for a
            // text-only post; for example, [A, add] sends "0".
            String info_type = "0";
            if (list.size() <= 1)
                info_type = "1";
            params.addBodyParameter("info_type", info_type);
            params.addBodyParameter("title", strContent);
            params.addBodyParameter("image", ImageUtil.imagesToJsonStr(list));
            params.addBodyParameter("add_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
            params.addBodyParameter("arrownock_id", SpfHelper.getInstance(this).getUserArrownockId());
            HttpUtil.post(this, UrlConfig.BLACK_PAD_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String result) {
                    showCustomToast("发布成功!");
                    finish();
                }

                @Override
                public void complete(String result) {
                }
            });
        }
    }

    @ViewInject(R.id.edtContent)
    private EditText edtContent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to CropHelper with this activity as the CropHandler, whose
        // onPhotoCropped uploads the cropped file.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The crop cache is cleared before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    CropParams mCropParams;

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        LogUtil.d("Crop Uri in path: " + uri.getPath());
        // The Uri's path is used directly as a local file path for the upload.
        File f = new File(uri.getPath());
        uploadFile(f);
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }
}
