/*
 * Edits a homework entry: the user writes text and attaches photos, and the toolbar commit uploads
 * both for the id passed in the extras. The activity is the grid's own delegate and binds a list
 * whose last element is a placeholder add tile. New photos from the camera crop flow or the
 * gallery picker are inserted just before that tile. Tapping the placeholder opens a bottom sheet
 * that routes to takePic or selectPic from the base class. The text is required; photos are
 * optional.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.files.images.CropHandler;
import com.dordator.android.files.images.CropHelper;
import com.dordator.android.files.images.CropParams;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.BaseTackPhotoActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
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
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_report_homework_add)
public class ReportHomeworkAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate, CropHandler {
    @ViewInject(R.id.content)
    private EditText content;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Homework id from the extras; 0 when absent. Sent as id on commit.
     */
    private int id;

    private CropParams mCropParams;

    /**
     * Grid items. The placeholder added in init stays last, so the real photos occupy indices 0 to
     * size-2.
     */
    private List<ImageUploadModel> list;

    @Override
    protected void init() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            id = b.getInt("id");
        }
        mCropParams = new CropParams(this);
        list = new ArrayList<>();
        ImageUploadModel m = new ImageUploadModel();
        m.setIsAdd(true);
        list.add(m);
        recyclerView.setDataSource(list);
        // Four tiles per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);
        setCustomView(R.layout.menu_add);
        TextView commit = (TextView) this.toolbar.findViewById(R.id.addmenuoption);

        TextView title = (TextView) this.toolbar.findViewById(R.id.addmenutitle);
        title.setText("编辑作业");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    private void commit() {
        String strContent = content.getText().toString().trim();
        // Text is mandatory here; photos alone do not allow a submit.
        if (StringUtils.isEmpty(strContent)) {
            showCustomToast("请输入作业内容！");
        } else {
            EGRequestParams para = new EGRequestParams();

            // Sized to skip the trailing placeholder. Two photos mean list size 3 and array length
            // 2. With no photos the array is empty but is still sent as file.
            File[] file = new File[list.size() - 1];
            for (int i = 0; i < list.size() - 1; i++) {
                ImageUploadModel fileModel = list.get(i);
                File fi = new File(fileModel.getUrl());
                // Each photo is rotated through ImageUtil and saved as a new time-named .jpg in
                // the external cache. The saved copies are uploaded, not the originals.
                Bitmap bitmap = ImageUtil.getRotingImage(fi);
                file[i] = ImageUtil.saveBmpToSd(getExternalCacheDir().getPath(), bitmap, System.currentTimeMillis() + ".jpg", 30, true);


            }
            try {
                para.addBodyParameter("file", file);
            } catch (FileNotFoundException ex) {
                // Only logged; the remaining fields are still posted.
                ex.printStackTrace();
            }
            para.addBodyParameter("id", "" + id);
            // Sends the text as typed; the trim above was used only for the emptiness check.
            para.addBodyParameter("content", content.getText().toString());


            HttpUtil.post(this, UrlConfig.SAVE_HOMEWORK, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // Closes on success without setting a result.
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_report_add, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        ImageUploadModel model = list.get(i);
        // Placeholder tile: hide the delete badge, make the image open the photo source sheet and
        // re-enable it. Re-enabling matters because a recycled holder may have shown a photo with
        // its image disabled.
        if (model.isAdd()) {
            holder.delete.setVisibility(View.INVISIBLE);
            holder.imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImg();
                }
            });
            holder.imgPic.setEnabled(true);
            holder.imgPic.setImageResource(R.drawable.icon_add);
        } else {
            // Real photo: decode its file at 200 by 200 through the base class and show the badge.
            // The image is disabled so only the placeholder reacts to taps.
            Bitmap bm = getBitmapFromFile(model.getUrl(), 200, 200);
            holder.imgPic.setImageBitmap(bm);
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item at the bound position and resets the data source to redraw
                    // the grid.
                    list.remove(i);
                    recyclerView.setDataSource(list);
                }
            });
            holder.imgPic.setEnabled(false);
        }

    }

    /**
     * Holder for one tile's image and delete badge; listeners are attached in onBindData, so its
     * own handlers do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView imgPic, delete;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Builds the camera-or-gallery bottom sheet. The crop Uri is refreshed only once an option is
     * tapped, right before the capture or picker starts.
     */
    private void onImg() {
        IosDialog iosDialog = new IosDialog(this);
        ArrayList<SheetItem> listSheetItems = new ArrayList<>();
        listSheetItems.add(new SheetItem("拍照", 1));
        listSheetItems.add(new SheetItem("选择照片", 2));

        iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                //刷新Uri
                mCropParams.refreshUri();
                switch (position) {
                    case 1:
                        takePic();
                        break;
                    case 2:
                        selectPic(ReportHomeworkAddActivity.this);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Empties the crop helper's cache before teardown.
        CropHelper.clearCacheDir();
        super.onDestroy();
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

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Crop helper intents are started for a result so they return to this activity.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * The cropped camera photo is inserted before the placeholder, e.g. [add] becomes [photo,
     * add].
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        ImageUploadModel fileModel = new ImageUploadModel();
        fileModel.setUrl(uri.getPath());
        fileModel.setIsAdd(false);
        list.add(list.size() - 1, fileModel);
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks arrive under REQUEST_IMAGE, with the chosen paths listed in select_result.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                List<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    File[] files = new File[path.size()];
                    for (int i = 0; i < path.size(); i++) {
                        File fi = new File(path.get(i));
                        files[i] = fi;


                        ImageUploadModel fileModel = new ImageUploadModel();
                        fileModel.setUrl(fi.getPath());
                        fileModel.setIsAdd(false);
                        // Inserting at size-1 keeps the pick order and the placeholder last: paths
                        // a and b turn [add] into [a, add] and then [a, b, add].
                        list.add(list.size() - 1, fileModel);
                    }
                    recyclerView.setDataSource(list);
                }

            }
        }
    }

}
