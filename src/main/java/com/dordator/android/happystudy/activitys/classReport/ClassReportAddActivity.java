/*
 * Lets a user pick one student from a class roster, write a classroom-performance text, attach
 * photos and post them as one report. `init` builds the toolbar, reads the course and report ids
 * from the intent, seeds the photo grid with an add tile and asks the server for the student list.
 * Photos come back through `onPhotoCropped` for camera shots and `onActivityResult` for gallery
 * picks. Both insert before the add tile, so that tile stays last in `list`. `commit` checks the
 * student choice and the text, re-saves each photo into the cache directory and posts everything,
 * closing the screen on success.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

/**
 * 课堂表现
 */
@ContentView(R.layout.activity_clazz_report_add)
public class ClassReportAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate,CropHandler{


    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.content)
    private EditText content;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.stuRecyclerView)
    private RecyclerView stuRecyclerView;

    /**
     * Student roster from the server, one JSON object per student with `children_logo`,
     * `children_name` and `id`; it is replaced wholesale when `getData` succeeds.
     */
    private JSONArray array;

    /**
     * Photo tiles for the upper grid; the last entry is the add placeholder and real photos sit
     * before it.
     */
    private List<ImageUploadModel> list;
    private String image_path;//照片Url
    private CropParams mCropParams;

    /**
     * Course id from the intent, sent as `course_id` when loading students.
     */
    private int id;
    private int report_id;
    private int stu_id;

    /**
     * Index into `array` of the chosen student, or -1 when none is chosen; `commit` refuses to
     * post while it is -1.
     */
    private int select=-1;
    @Override
    protected void init() {
        // The custom toolbar carries a title and an action label, and tapping the label runs
        // `commit`.
        setCustomView(R.layout.menu_add);
        final TextView addmenuoption = (TextView) toolbar.findViewById(R.id.addmenuoption);
        TextView addmenutitle = (TextView) toolbar.findViewById(R.id.addmenutitle);
        addmenutitle.setText("编辑课堂表现");
        addmenuoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        mCropParams = new CropParams(this);
        // Without extras, `id` and `report_id` keep their default of 0 and are sent that way.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            id=bundle.getInt("id");
            report_id=bundle.getInt("report_id");

        }
        list=new ArrayList<>();
        ImageUploadModel m=new ImageUploadModel();
        m.setIsAdd(true);
        list.add(m);

        recyclerView.setDataSource(list);
        // The photo grid has four columns and the student grid below has five.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);


        //加载学生
        array=new JSONArray();


        // The roster starts empty, so the student grid shows nothing until the `getData` response
        // arrives.
        stuRecyclerView.setDataSource(array);
        stuRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
        stuRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ClassReportAddActivity.this).inflate(R.layout.item_children_select, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(final BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 holder=(MyViewHolder2)baseViewHolder;
                JSONObject object= (JSONObject) array.get(i);
                String sHead=object.getString("children_logo");
                if(!StringUtils.isEmpty(sHead)){
                    ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + sHead) ;
                }
                holder.name.setText(object.getString("children_name"));

                // Only the row whose index equals `select` shows the check mark, which keeps the
                // choice to a single student.
                if(i==select){
                    holder.select.setVisibility(View.VISIBLE);
                }else{
                    holder.select.setVisibility(View.INVISIBLE);
                }

                holder.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected student clears the choice, and tapping another
                        // replaces it; with select=2, tapping 2 gives -1 and tapping 4 gives 4.
                        // Resetting the data source then rebinds every row, so the old mark
                        // disappears.
                        if(select==i){
                            select=-1;
                        }else{
                            select=i;
                        }
                        stuRecyclerView.setDataSource(array);
                    }
                });

            }
        });
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void commit(){
        String strContent=content.getText().toString().trim();

        // Validation runs in order: the student choice first, then non-empty trimmed text.
        if(select==-1){
            showCustomToast("请选择学生！");
        }else if(StringUtils.isEmpty(strContent)){
            showCustomToast("请输入课堂表现！");
        }else{
            EGRequestParams para = new EGRequestParams();
            // `size()-1` skips the trailing add tile; three photos plus the tile make four entries
            // and three files.
            File file[]=new File [list.size()-1];
            for (int i=0;i<list.size()-1;i++){
                ImageUploadModel fileModel=list.get(i);
                File fi=new File(fileModel.getUrl());
                Bitmap bitmap = ImageUtil.getRotingImage(fi);
                // Each photo is read through `getRotingImage` and written again into the external
                // cache directory under a millisecond-timestamp name, and that new file is what
                // gets uploaded.
                file[i]=ImageUtil.saveBmpToSd(getExternalCacheDir().getPath(), bitmap, System.currentTimeMillis() + ".jpg", 30, true);
            }

            // If adding the files throws, the exception is only printed and the remaining
            // parameters are still added and posted.
            try {
                para.addBodyParameter("file",file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // `id` here is the selected student's `id` from the roster, not the course id held in
            // the field of the same name.
            para.addBodyParameter("id",""+((JSONObject)array.get(select)).getIntValue("id"));
            para.addBodyParameter("report_id",""+report_id);
            para.addBodyParameter("content",strContent);

            // On success the screen closes; the completion callback does nothing.
            HttpUtil.post(ClassReportAddActivity.this, UrlConfig.COURSE_PERFORM_ADD, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    finish();
                }
                @Override
                public void  complete(String str){
                }
            });
        }

    }

    /**
     * Requests the roster for this course and report; the response is parsed as a JSON array, and
     * an empty array hides the student grid. `select` is not reset here.
     */
    private void getData(){

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id",""+id);
        para.addBodyParameter("report_id",""+report_id);
        para.addBodyParameter("state","0");

        HttpUtil.post(ClassReportAddActivity.this, UrlConfig.CLAZZ_STU, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                array= JSON.parseArray(str);
                if(array.size()>0){
                    stuRecyclerView.setDataSource(array);
                }else{
                    stuRecyclerView.setVisibility(View.GONE);
                }
            }
            @Override
            public void  complete(String str){

            }
        });


        // This runs right after the request is sent, not after its response, so it only refreshes
        // the photo grid.
        recyclerView.setDataSource(list);
    }

    /**
     * Inflates a photo tile for the upper grid; the student grid uses its own delegate set up in
     * `init`.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_report_add, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        ImageUploadModel model = list.get(i);
        MyViewHolder holder=((MyViewHolder)baseViewHolder);
        // Real photos are decoded at 200×200 and show a delete button. The image is disabled so
        // tapping it does not open the picker, while the add tile shows an icon and opens the
        // source dialog.
        if (!model.isAdd()) {
            Bitmap bm=getBitmapFromFile(model.getUrl(),200,200);
            holder.imgPic.setImageBitmap(bm);
            holder.delete.setVisibility(View.VISIBLE);
            holder.imgPic.setEnabled(false);


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when this tile was bound, then
                    // rebinds the whole grid.
                    list.remove(i);
                    recyclerView.setDataSource(list);

                }
            });
        } else {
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


    /**
     * Offers a camera shot or a gallery pick. The crop URI is refreshed both when the dialog opens
     * and when an item is chosen, so each capture gets a fresh target.
     */
    private void showDialog() {
        mCropParams.refreshUri();
        IosDialog iosDialog = new IosDialog(this);
        ArrayList<SheetItem> listSheetItems = new ArrayList<SheetItem>();
        listSheetItems.add(new SheetItem("拍照", 1));
        listSheetItems.add(new SheetItem("选择照片", 2));
        iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                mCropParams.refreshUri();
                // Case 1 starts the camera and case 2 opens the picker; any other value does
                // nothing.
                switch (position) {
                    case 1:
                        takePic();
                        break;
                    case 2:
                        selectPic(ClassReportAddActivity.this);
                        break;
                }
            }
        });
        iosDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Clears the crop helper's cache directory before the normal teardown.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }




    /**
     * Supplies the crop settings that the `CropHandler` machinery reads.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Inserts the cropped photo just before the add tile; `[A, add]` becomes `[A, B, add]`.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        ImageUploadModel fileModel=new ImageUploadModel();
        fileModel.setUrl(uri.getPath());
        fileModel.setIsAdd(false);
        list.add(list.size() - 1, fileModel);
        recyclerView.setDataSource(list);
    }

    /**
     * Compression, cancel and failure callbacks are empty, so in those cases the photo list stays
     * unchanged.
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
     * Forwards the crop helper's intent and keeps its request code so the result comes back to
     * this activity.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }


    /**
     * Holds a student cell with avatar, check mark and name; selection is handled by the avatar
     * listener set in `onBindData`, so the holder's own click handlers do nothing.
     */
    private class MyViewHolder2 extends BaseViewHolder {

        private ImageView head;
        private ImageView select;
        private TextView name;
        public MyViewHolder2(View itemView) {
            super(itemView);
            head=(ImageView)itemView.findViewById(R.id.head);
            select=(ImageView)itemView.findViewById(R.id.select);
            name=(TextView)itemView.findViewById(R.id.name);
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
     * Holds a photo tile with its image and delete button; clicks are wired in `onBindData`.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView imgPic;
        private ImageView delete;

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
     * Handles gallery results: paths arrive under `select_result` and are inserted in order before
     * the add tile, so two paths turn `[add]` into `[p1, p2, add]`.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks get only the superclass handling.
        if ((requestCode == BaseTackPhotoActivity.REQUEST_IMAGE) && (resultCode == Activity.RESULT_OK)) {
            List<String> path = data.getStringArrayListExtra("select_result");
            if (path != null && path.size() > 0) {
                File[] files= new File[path.size()];
                for (int i = 0; i < path.size(); i++) {
                    File fi=new File(path.get(i));
                    files[i]=fi;

                    ImageUploadModel fileModel=new ImageUploadModel();
                    fileModel.setUrl(fi.getPath());
                    fileModel.setIsAdd(false);
                    list.add(list.size() - 1, fileModel);
                }
                recyclerView.setDataSource(list);
            }
        }
    }
}
