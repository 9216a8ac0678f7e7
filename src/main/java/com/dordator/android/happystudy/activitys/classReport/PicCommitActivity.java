/*
 * Lets a user attach photos and text to a homework item and posts them as one multipart request.
 * The photo grid is backed by a list whose last entry is a placeholder "add" tile. Camera captures
 * and gallery picks are inserted just before that tile, and each photo's delete badge removes its
 * entry. Tapping the placeholder opens a bottom sheet that starts camera capture or gallery
 * selection through the base class; the results come back in onPhotoCropped or onActivityResult.
 * On submit each real photo is re-rotated and re-saved to the cache before upload, and on success
 * the activity returns a result to its caller and closes.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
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
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.ImageUploadModel;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.dialogs.iosDialogs.IosDialog;
import com.dordator.android.weight.dialogs.iosDialogs.OnSheetMyItemClickListner;
import com.dordator.android.weight.dialogs.iosDialogs.bean.SheetItem;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CropHandler so the crop helper can read mCropParams, start its intents through
 * handleIntent and report the cropped image back through onPhotoCropped.
 */
@ContentView(R.layout.activity_pic_commit)
public class PicCommitActivity extends BaseTackPhotoActivity implements CropHandler {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.content)
    private EditText content;

    /**
     * Grid contents. The isAdd placeholder created in init stays at the end, so the real photos
     * sit at indices 0 to size-2.
     */
    private List<ImageUploadModel> list;
    /**
     * Read from the launching extras and all sent on commit, with id sent as course_id. Each stays
     * 0 when the extras are missing.
     */
    private int id;
    private int report_id, children_id, homework_id;
    /**
     * Created in init and refreshed before each capture or pick. The crop helper reaches it
     * through getCropParams.
     */
    private CropParams mCropParams;

    @Override
    protected void init() {
        mCropParams = new CropParams(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            report_id = bundle.getInt("report_id");
            children_id = bundle.getInt("children_id");
            homework_id = bundle.getInt("homework_id");
        }
        list = new ArrayList<>();

        // Seeds the placeholder so the grid has a tile to tap even before any photo exists.
        ImageUploadModel model = new ImageUploadModel();
        model.setIsAdd(true);
        list.add(model);

        recyclerView.setDataSource(list);
        // Four tiles per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));

        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(PicCommitActivity.this).inflate(R.layout.item_report_add, null, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                ImageUploadModel model = list.get(i);
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                // Real photo: decode its file through getBitmapFromFile at 200 by 200, show the
                // delete badge, and disable the image so only the placeholder opens the picker.
                if (!model.isAdd()) {
                    Bitmap bm = BaseTackPhotoActivity.getBitmapFromFile(model.getUrl(), 200, 200);
                    holder.imgPic.setImageBitmap(bm);
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.imgPic.setEnabled(false);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry at the position bound here and resets the data
                            // source so the grid redraws. The placeholder branch hides the badge
                            // and sets no delete listener.
                            list.remove(i);
                            recyclerView.setDataSource(list);
                        }
                    });
                } else {
                    // Placeholder: re-enable the image and hide the badge, because the same holder
                    // may have shown a photo with its image disabled.
                    holder.imgPic.setEnabled(true);
                    holder.delete.setVisibility(View.INVISIBLE);
                    holder.imgPic.setImageResource(R.drawable.icon_add);
                    holder.imgPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                }
            }
        });
    }

    @Event(R.id.titlems)
    private void onCommit(View view) {
        final String sContent = content.getText().toString().trim();
        // Rejected only when there is no photo (size 1 means just the placeholder) and the trimmed
        // text is empty. Either one on its own is enough to submit.
        if (list.size() <= 1 && StringUtils.isEmpty(sContent)) {
            showCustomToast("作业不能为空！");
        } else {

            EGRequestParams para = new EGRequestParams();

            // One slot per real photo, skipping the trailing placeholder. For example, three
            // photos give a list of size 4, an array of length 3 and indices 0 to 2. With text
            // only, the array is empty.
            File[] file = new File[list.size() - 1];
            for (int i = 0; i < list.size() - 1; i++) {
                ImageUploadModel fileModel = list.get(i);
                File fi = new File(fileModel.getUrl());
                // Each photo is re-rotated and written as a new time-named .jpg in the external
                // cache directory, and that copy is what gets uploaded.
                Bitmap bitmap = ImageUtil.getRotingImage(fi);
                file[i] = ImageUtil.saveBmpToSd(getExternalCacheDir().getPath(), bitmap, System.currentTimeMillis() + ".jpg", 30, true);


            }
            // A FileNotFoundException here is only printed; the request still goes out with the
            // other fields.
            try {
                para.addBodyParameter("file", file);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }

            para.addBodyParameter("children_id", "" + children_id);
            para.addBodyParameter("home_work_id", "" + homework_id);
            para.addBodyParameter("course_id", "" + id);
            para.addBodyParameter("report_id", "" + report_id);
            para.addBodyParameter("submit_type", "1");
            para.addBodyParameter("content", sContent);
            // The submitter fields come from the values SpfHelper holds for the current user.
            para.addBodyParameter("submit_user_id", "" + SpfHelper.getInstance(this).getMyUserId());
            para.addBodyParameter("submit_user_name", SpfHelper.getInstance(this).getRealName());
            para.addBodyParameter("submit_user_logo", SpfHelper.getInstance(this).getLogoPath());
            para.addBodyParameter("submit_client_id", SpfHelper.getInstance(this).getMyClientId());


            HttpUtil.post(this, UrlConfig.PARENT_COMMIT_HOMEWORK, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    // The caller receives result code 1, with submit_state "1" in the intent.
                    Intent mIntent = new Intent();
                    mIntent.putExtra("submit_state", "1");
                    setResult(1, mIntent);
                    finish();
                }

                @Override
                public void complete(String str) {

                }
            });

        }
    }

    /**
     * Holder for one grid tile: the photo or add image and its delete badge. Its own click and
     * long-click handlers do nothing, because onBindData attaches listeners directly to the views.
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
     * Holder binding head, select and name views; its click handlers do nothing.
     */
    private class MyViewHolder2 extends BaseViewHolder {
        private ImageView head, select;
        private TextView name;

        public MyViewHolder2(View itemView) {
            super(itemView);

            head = (ImageView) itemView.findViewById(R.id.head);
            select = (ImageView) itemView.findViewById(R.id.select);
            name = (TextView) itemView.findViewById(R.id.name);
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
     * Refreshes the crop output Uri, then shows a two-item bottom sheet: take a photo, or choose
     * existing photos.
     */
    private void showDialog() {
        //刷新Uri
        mCropParams.refreshUri();
        //自定义底部弹框
        IosDialog iosDialog = new IosDialog(this);
        ArrayList<SheetItem> listSheetItems = new ArrayList<>();
        listSheetItems.add(new SheetItem("拍照", 1));
        listSheetItems.add(new SheetItem("选择照片", 2));

        iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                //刷新Uri
                mCropParams.refreshUri();
                // The cases match the numbers given to the two sheet items. Case 1 starts the
                // camera through takePic and case 2 starts the gallery picker through selectPic.
                // The Uri is refreshed again just before so each capture gets a fresh target.
                switch (position) {
                    case 1:
                        takePic();
                        break;
                    case 2:
                        selectPic(PicCommitActivity.this);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Empties the crop helper's cache before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }



    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Called after a camera capture is cropped. The path is inserted before the placeholder so the
     * placeholder stays last, e.g. [add] becomes [photo, add].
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
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    /**
     * Crop helper intents are started for a result so their answers return through
     * onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks arrive under REQUEST_IMAGE, with the chosen paths in select_result. Other
        // request codes get only the superclass call above.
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
                        // Inserting each path at size-1 keeps both the pick order and the
                        // placeholder last. For example, paths a and b turn [add] into [a, add]
                        // and then [a, b, add].
                        list.add(list.size() - 1, fileModel);
                    }
                    recyclerView.setDataSource(list);
                }

            }
        }
    }
}
