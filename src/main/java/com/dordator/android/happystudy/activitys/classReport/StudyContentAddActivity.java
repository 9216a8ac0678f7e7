/*
 * Lets the user write a study-content entry of text plus photos and post it to the server. A
 * four-column grid shows the chosen photos followed by one placeholder cell. Tapping the
 * placeholder offers camera or gallery, and the results arrive through takeSuccess or
 * onActivityResult, which insert each photo just before the placeholder. The toolbar's option view
 * calls add(). add() re-encodes each photo into the external cache directory, posts the files with
 * the text and the id from the launching intent, and closes the screen on success.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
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

/**
 * Grid rendering and click handling come from the UITableViewDelegate callbacks below, which the
 * RecyclerView wrapper calls for each element of list.
 */
@ContentView(R.layout.activity_study_content_add)
public class StudyContentAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {

    public static final String FROM_TYPE = "from_type";
    public static final int FROM_TYPE_CICLE = 0;
    public static final int FROM_TYPE_CLASS = 1;


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.content)
    private EditText edtContent;
    private int currentFromType = FROM_TYPE_CICLE;

    private JSONArray array;
    private int id;
    /**
     * Photos to upload; every insert puts new photos at size - 1, so the isAdd placeholder stays
     * the last element, which add() relies on.
     */
    private List<ImageUploadModel> list;

    @Override
    protected void init() {
        // Replaces the toolbar content with the menu_add layout; the title and option views are
        // then looked up inside the toolbar.
        setCustomView(R.layout.menu_add);
        TextView addmenuoption = (TextView) toolbar.findViewById(R.id.addmenuoption);
        TextView addmenutitle = (TextView) toolbar.findViewById(R.id.addmenutitle);
        addmenutitle.setText("编辑学习内容");
        addmenuoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });
        // Without extras, or without an "id" entry, id stays 0, and add() sends that 0 as the id
        // parameter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        list = new ArrayList<>();
        // trailing placeholder item that opens the photo picker
        ImageUploadModel model = new ImageUploadModel();
        model.setIsAdd(true);
        list.add(model);

        recyclerView.setDataSource(list);
        // Four columns, so the placeholder wraps to a new row after every fourth cell.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);

    }


    /**
     * Returns true without adding items, so nothing is put into the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_report_add, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final ImageUploadModel model = list.get(position);
        // Photos are decoded from their local path through the base-class helper with 200 by 200
        // passed in; the placeholder shows the add icon and hides its delete button.
        if (!model.isAdd()) {
            Bitmap bm = getBitmapFromFile(model.getUrl(), 200, 200);
            holder.imgPic.setImageBitmap(bm);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.imgPic.setImageResource(R.drawable.icon_add);
            holder.delete.setVisibility(View.INVISIBLE);
        }


        // Removes the element at the position captured when this cell was bound, then resets the
        // data source so the grid redraws.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                recyclerView.setDataSource(list);
            }
        });
        // The whole cell is the click target, but only the placeholder reacts, opening a sheet
        // whose item ids 1 and 2 choose camera capture or gallery selection.
        holder.viewBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAdd()) {
                    final IosDialog iosDialog = new IosDialog(StudyContentAddActivity.this);
                    ArrayList<SheetItem> listSheetItems = new ArrayList<SheetItem>();
                    listSheetItems.add(new SheetItem("拍照", 1));
                    listSheetItems.add(new SheetItem("选择照片", 2));
                    iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
                        @Override
                        public void onClickItem(int which) {
                            switch (which) {
                                case 1:
                                    takePic();
                                    break;
                                case 2:
                                    selectPic(StudyContentAddActivity.this);
                                    break;
                            }
                        }
                    });
                    iosDialog.show();
                }
            }
        });

    }

    private void add() {
        String strContent = edtContent.getText().toString();
        // Only the placeholder plus blank text means nothing to send: size 1 with empty text shows
        // the toast, while size 1 with text posts an empty file array.
        if (list.size() <= 1 && StringUtils.isEmpty(strContent)) {
            showCustomToast("请上传图片或者学习内容!");
        } else {
            EGRequestParams para = new EGRequestParams();
            // the last item is the add placeholder, so it is skipped
            File[] file = new File[list.size() - 1];
            // Each photo is rotated by ImageUtil.getRotingImage and re-saved under the external
            // cache directory with a millisecond-timestamp name; with [A, B, +] the loop runs for
            // i = 0 and 1 and fills a two-element array.
            for (int i = 0; i < list.size() - 1; i++) {
                ImageUploadModel fileModel = list.get(i);
                File fi = new File(fileModel.getUrl());
                Bitmap bitmap = ImageUtil.getRotingImage(fi);
                file[i] = ImageUtil.saveBmpToSd(getExternalCacheDir().getPath(), bitmap, System.currentTimeMillis() + ".jpg", 30, true);
            }

            // A FileNotFoundException is only printed, and the request is still sent with the id
            // and content.
            try {
                para.addBodyParameter("file", file);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }


            para.addBodyParameter("id", id + "");
            para.addBodyParameter("content", strContent);

            // The screen closes only when the server reports success; complete does nothing.
            HttpUtil.post(this, UrlConfig.STUDY_CONTENT, para, new HttpUtil.Ok() {
                @Override
                public void success(String result) {

                    finish();
                }

                @Override
                public void complete(String result) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * viewBox is the item root, so the click listener set in onBindData covers the whole cell.
     */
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

        /**
         * Clicks are handled by listeners attached in onBindData, so both overrides do nothing.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        ImageUploadModel fileModel = new ImageUploadModel();
        fileModel.setUrl(imagePath);
        fileModel.setIsAdd(false);
        list.add(list.size() - 1, fileModel);
        recyclerView.setDataSource(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: each path in the select_result extra is inserted before the placeholder
        // in selection order, and the grid is redrawn once after the loop.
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
                        list.add(list.size() - 1, fileModel);
                    }
                    recyclerView.setDataSource(list);

                }
            }
        }

    }
}
