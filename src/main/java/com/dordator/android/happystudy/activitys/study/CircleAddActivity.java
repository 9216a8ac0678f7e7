/*
 * Lets the user write a post with text and photos and send it either to the study circle or to a
 * class feed, chosen by the FROM_TYPE extra. init reads the extras to set the mode, the toolbar
 * title and which child-picker views show. It starts the photo grid with a single add cell, and
 * for user type 40 it fetches the user's children into a second grid. Photos come from the camera
 * through takeSuccess or from the picker through onActivityResult, and each is inserted before the
 * add cell. add checks the input, recompresses every photo and posts one multipart request, then
 * finishes with a result on success.
 */
package com.dordator.android.happystudy.activitys.study;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.BaseTackPhotoActivity;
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
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_circle_add)
public class CircleAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.edtContent)
    private EditText edtContent;
    @ViewInject(R.id.MybabyRecyclerView)
    private RecyclerView mybabyRecyclerView;
    @ViewInject(R.id.topView)
    private View topView;
    @ViewInject(R.id.babyDiv)
    View babyDiv;

    public static final String FROM_TYPE = "from_type";  //页面跳转，用来区分页面
    public static final int FROM_TYPE_CICLE = 0,FROM_TYPE_CLASS = 1;
    private int currentFromType = FROM_TYPE_CICLE;
    /**
     * Index into array, or -1 for none; add() requires it for user type 40 and uses it to pick the
     * children_id it sends.
     */
    private int select = -1;//当前选择的孩子
    /**
     * Nonzero only when opened in class mode with a course_id extra; add() tests this, not
     * currentFromType, to choose between a class post and a circle post.
     */
    private int course_id = 0;
    private String class_name;
    private String class_logo_path;
    @ViewInject(R.id.selectChildren)
    TextView selectChildren;
    /**
     * Photo grid rows: the last entry is always the add placeholder and every entry before it is a
     * real photo path, which add() relies on when it skips exactly one element.
     */
    private List<ImageUploadModel> list;
    private int id;
    /**
     * Children of the current user as returned by the server; created only for user type 40,
     * otherwise it stays null.
     */
    private JSONArray array;

    @Override
    protected void init() {
        // The custom toolbar view supplies both the title text and the tap target that submits the
        // post.
        setCustomView(R.layout.menu_add);
        final TextView addmenuoption = (TextView) toolbar.findViewById(R.id.addmenuoption);
        final TextView addmenutitle = (TextView) toolbar.findViewById(R.id.addmenutitle);
        addmenuoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });
        // With no extras the field defaults stay in place: circle mode and course_id 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentFromType = bundle.getInt(FROM_TYPE);
            switch (currentFromType){
                case FROM_TYPE_CICLE:
                    // In circle mode user type 30 hides the child picker and its header views;
                    // every other type shows them.
                    if(SpfHelper.getInstance(this).getUserType()==30) {
                        mybabyRecyclerView.setVisibility(View.GONE);
                        babyDiv.setVisibility(View.GONE);
                        selectChildren.setVisibility(View.GONE);
                        topView.setVisibility(View.GONE);
                    }else{
                        mybabyRecyclerView.setVisibility(View.VISIBLE);
                        babyDiv.setVisibility(View.VISIBLE);
                        selectChildren.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    }
                    addmenutitle.setText("学习圈");
                    break;
                // Class mode never shows the child picker but keeps the top view, and it reads the
                // course fields that add() later sends.
                case FROM_TYPE_CLASS:
                    mybabyRecyclerView.setVisibility(View.GONE);
                    babyDiv.setVisibility(View.GONE);
                    selectChildren.setVisibility(View.GONE);
                    topView.setVisibility(View.VISIBLE);
                    course_id = bundle.getInt("course_id");
                    class_name = bundle.getString("class_name");
                    class_logo_path = bundle.getString("class_logo_path");
                    addmenutitle.setText("班级动态");
                    break;
                default:
                    break;
            }
        }
        // The grid starts with only the add placeholder, so its size is 1, which add() treats as
        // no photos.
        list = new ArrayList<>();
        ImageUploadModel m = new ImageUploadModel();
        m.setIsAdd(true);
        list.add(m);
        recyclerView.setDataSource(list);
        // Photo grid lays out four cells per row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        recyclerView.setDelegate(this);


        if (SpfHelper.getInstance(this).getUserType() == 40) {//当前是父母用户体系，则加载他的学生列表
            // Bound empty so the grid can be set up before getData replaces it with the server
            // list.
            array = new JSONArray();
            mybabyRecyclerView.setDataSource(array);
            // Children grid lays out five cells per row.
            mybabyRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 5));
            mybabyRecyclerView.setDelegate(new UITableViewDelegate() {
                @Override
                public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                    View view = LayoutInflater.from(CircleAddActivity.this).inflate(R.layout.item_children_select, null, false);
                    return new MyViewHolder2(view);
                }

                @Override
                public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                    MyViewHolder2 holder = (MyViewHolder2) baseViewHolder;
                    JSONObject object = (JSONObject) array.get(i);
                    String sHead = object.getString("logo_path");
                    if (!StringUtils.isEmpty(sHead)) {
                        ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + sHead);
                    }
                    holder.name.setText(object.getString("real_name"));
                    if (i == select)
                        holder.select.setVisibility(View.VISIBLE);
                    else
                        holder.select.setVisibility(View.INVISIBLE);
                    holder.head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the selected child clears the choice and tapping another
                            // moves it, so at most one child is selected.
                            if (select == i)
                                select = -1;
                            else
                                select = i;
                            // Setting the same data source again rebinds every cell, so the tick
                            // mark follows the new value of select.
                            mybabyRecyclerView.setDataSource(array);
                        }
                    });
                }
            });
            getData();//加载"我的学生"数据
        }

    }

    /**
     * Returns true without adding any items; posting starts from the custom toolbar view set up in
     * init.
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

    /**
     * Binds a real photo as a thumbnail with a delete button, or binds the trailing placeholder as
     * the add icon whose tap opens the photo source sheet.
     */
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int i) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final ImageUploadModel model = list.get(i);

        if (!model.isAdd()) {
            // Decodes from the stored file path, passing 200 by 200 as the target size.
            Bitmap bm = getBitmapFromFile(model.getUrl(), 200, 200);
            holder.imgPic.setImageBitmap(bm);
            holder.delete.setVisibility(View.VISIBLE);
            holder.imgPic.setEnabled(false);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the item at the position captured at bind time; resetting the data
                    // source then rebinds all cells, so later items receive their new positions.
                    list.remove(i);
                    recyclerView.setDataSource(list);
                }
            });
        } else {
            holder.imgPic.setEnabled(true);
            holder.delete.setVisibility(View.INVISIBLE);
            holder.imgPic.setImageResource(R.drawable.icon_add);
            holder.viewBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(model.isAdd()) {
                        IosDialog iosDialog = new IosDialog(CircleAddActivity.this);
                        ArrayList<SheetItem> listSheetItems = new ArrayList<>();
                        // The switch below matches 1 and 2, the same numbers given to these items:
                        // 1 opens the camera and 2 opens the gallery picker.
                        listSheetItems.add(new SheetItem("拍照", 1));
                        listSheetItems.add(new SheetItem("选择照片", 2));
                        iosDialog.setSheetItems(listSheetItems, new OnSheetMyItemClickListner() {
                            @Override
                            public void onClickItem(int position) {
                                switch (position) {
                                    case 1:
                                        takePic();
                                        break;
                                    case 2:
                                        selectPic(CircleAddActivity.this);
                                        break;
                                }

                            }
                        });
                        iosDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Holds the whole cell plus its image and delete views for one photo-grid cell.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView imgPic;
        private ImageView delete;
        private View viewBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewBox = itemView;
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
     * Checks the input, then submits the post. User type 40 must have picked a child first. After
     * that, at least one photo or non-empty text is required; for example list size 1 with empty
     * text is refused.
     */
    private void add() {

        EGRequestParams params = new EGRequestParams();
        String strContent = edtContent.getText().toString();
        if (SpfHelper.getInstance(this).getUserType() == 40 && select == -1) {
            showCustomToast("请选择一个孩子!");
        } else {
            if (list.size() <= 1 && StringUtils.isEmpty(strContent)) {
                showCustomToast("请上传图片或者说两句!");
            } else {
                // One slot per real photo, skipping the trailing placeholder. For example [A, B,
                // add] gives an array of 2, and the placeholder alone gives an empty array that is
                // still sent.
                File[] file = new File[list.size() - 1];
                for (int i = 0; i < list.size() - 1; i++) {
                    ImageUploadModel fileModel = list.get(i);
                    File fi = new File(fileModel.getUrl());
                    // Each photo is read again with its rotation applied and written as a new JPEG
                    // in the external cache directory, named by the current time; this copy, not
                    // the original file, is uploaded.
                    Bitmap bitmap = ImageUtil.getRotingImage(fi);
                    File temp = ImageUtil.saveBmpToSd(getExternalCacheDir().getPath(), bitmap, System.currentTimeMillis() + ".jpg", 30, true);
                    file[i] = temp;
                }
                try {
                    params.addBodyParameter("file", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                params.addBodyParameter("user_type", SpfHelper.getInstance(this).getUserType() + "");
                params.addBodyParameter("mood_user_name", SpfHelper.getInstance(this).getRealName());
                params.addBodyParameter("mood_user_logo", SpfHelper.getInstance(this).getLogoPath());
                // info_type is 0 when photos are attached and 1 for a text-only post.
                String infoType = "0";
                if (list.size() <= 1) {
                    infoType = "1";
                }
                params.addBodyParameter("info_type", infoType);
                params.addBodyParameter("title", strContent);
                params.addBodyParameter("add_user_id", "" + SpfHelper.getInstance(this).getMyUserId());
                params.addBodyParameter("arrownock_id", SpfHelper.getInstance(this).getUserArrownockId());
                // A nonzero course_id marks a class post, sent with mood_type 1, the class name
                // and the logo when it is non-empty; otherwise it is a circle post with mood_type
                // 0.
                if(course_id!=0) {
                    params.addBodyParameter("course_id", course_id + "");
                    params.addBodyParameter("mood_type", "1");
                    params.addBodyParameter("class_name", class_name);
                    if(class_logo_path!=null&& !class_logo_path.equals("")) {
                        params.addBodyParameter("class_logo_path", class_logo_path);
                    }
                }else {
                    params.addBodyParameter("mood_type","0");
                }
                if (SpfHelper.getInstance(this).getUserType() == 40) {
                    // Sends the id of the child at index select; this line runs only after the
                    // check above has ruled out -1 for this user type.
                    params.addBodyParameter("children_id", "" + ((JSONObject) array.get(select)).getIntValue("id"));
                }
                // On success it returns result code 1 with submit_state "1" to the caller and
                // closes; the complete callback does nothing here.
                HttpUtil.post(this, UrlConfig.CIRCLE_ADD, params, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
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
    }

    /**
     * Handles picker results: each returned path becomes a photo entry inserted just before the
     * placeholder, so the placeholder stays last. For example [A, add] plus paths P and Q becomes
     * [A, P, Q, add].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseTackPhotoActivity.REQUEST_IMAGE && resultCode == RESULT_OK) {
            List<String> path = data.getStringArrayListExtra("select_result");
            File[] files = new File[path == null ? 0 : path.size()];
            // A null or empty select_result leaves the grid unchanged.
            if (path != null && path.size() > 0) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Camera result: one photo is inserted before the placeholder, the same way as a picker
     * result, and the grid is refreshed.
     */
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        ImageUploadModel fileModel = new ImageUploadModel();
        fileModel.setUrl(imagePath);
        fileModel.setIsAdd(false);
        list.add(list.size() - 1, fileModel);
        recyclerView.setDataSource(list);

    }

    /**
     * Requests the children of the current user by parent_id, then replaces array with the parsed
     * response and rebinds the children grid with it.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("parent_id", "" + SpfHelper.getInstance(this).getMyUserId());
        HttpUtil.post(this, UrlConfig.USER_BABY_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                array = JSON.parseArray(str);
                mybabyRecyclerView.setDataSource(array);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /**
     * Holds the avatar, tick mark and name views of one child cell.
     */
    private class MyViewHolder2 extends BaseViewHolder {
        private int childrenID;
        private ImageView head;
        private ImageView select;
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
}
