/*
 * Shows a paged feed of one class's posts. It lets each author delete their own posts and lets a
 * teacher open the post composer. Each load goes through initWallData, which fetches the user's
 * contacts and builds userIds, then calls getData, which asks for one page of this class's posts
 * and appends them to the shared list backing listView. A refresh clears that list and resets
 * pageIndex to 1 before loading, and each non-empty page moves pageIndex on by one. onBindData
 * fills each row, including a nested three-column photo grid, and deletCycle drops a row once the
 * server confirms the delete.
 */
package com.dordator.android.happystudy.activitys.mail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.CircleDetailHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.activitys.study.CircleAddActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.UserController;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.FriendModel;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@ContentView(R.layout.activity_clazz_action)
public class ClazzActionActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.listView)
    private UITableView listView;

    /**
     * Backing array handed to listView; the same instance is cleared on refresh, appended per page
     * and shrunk on delete, and is handed to listView again after each change.
     */
    private JSONArray list;
    /**
     * Next page to request, starting at 1; it only advances when a page returns at least one post.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int course_id;//浏览班级Id
    /**
     * Stays 0 when no extras are passed; only the value 1 shows the delete buttons and the add
     * menu.
     */
    private int info_state=0;//发布状态
    private String class_name;//班级名称
    private String class_logo_path;//班级头像
    private UserController userController;

    @Override
    protected void init() {
        userController = new UserController(this);
        // Without extras, course_id stays 0, so posts are queried for course 0, and class_name and
        // class_logo_path stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course_id = bundle.getInt("id");
            info_state = bundle.getInt("info_state");
            class_name = bundle.getString("class_name");
            class_logo_path = bundle.getString("class_logo_path");
        }
        list = new JSONArray();
        listView.setDelegate(this);
        listView.setDataSource(list);
        listView.isLoadMoreEnabled(true);

        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));

        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.initLoad();
    }

    private void initEvent() {
        // listView drives paging through these callbacks; both paths end in initWallData, so every
        // load fetches contacts before it fetches posts.
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                initWallData();
            }

            @Override
            public void onRefresh() {
                // Clearing first and setting pageIndex back to 1 makes the reply for page 1
                // rebuild the list from scratch.
                list.clear();
                pageIndex = 1;
                initWallData();
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_clazz_action, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject postAll = list.getJSONObject(position);
        final JSONObject post = postAll.getJSONObject("customFields");
        if (post != null) {
            holder.name.setText(post.getString("mood_user_name"));
            holder.content.setText(post.getString("title"));
            holder.support.setText(postAll.getString("likeCount"));
            holder.comment.setText(postAll.getString("commentCount"));
            // The Calendar starts at the current time; if created_at does not parse, that current
            // time is what the row shows.
            Calendar c = Calendar.getInstance();
            // The wall sends UTC ('Z'); it is shown in the device's time zone.
            SimpleDateFormat wallFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            wallFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Example: a UTC value at 23:30 on a device at UTC+8 is shown with the next day's
            // month and day and the time 07:30.
            SimpleDateFormat shownFormat = new SimpleDateFormat("MM月dd日 HH:mm");
            try {
                c.setTime(wallFormat.parse(postAll.getString("created_at")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.time.setText(shownFormat.format(c.getTime()));
            ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + post.getString("mood_user_logo"));
            holder.boxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The detail screen gets the post's id as a string under "id".
                    bundle.putString("id", postAll.getString("id"));
                    startActivity(CircleDetailHtmlActivity.class, "详情", bundle);
                }
            });
            //初始化九宫格
            final JSONArray images = post.getJSONArray("image");
            // Each bind sets the grid's delegate and data again because row holders are recycled;
            // GONE hides photos that a recycled holder showed for an earlier post.
            if (images != null && images.size() > 0) {
                holder.recyclerImages.setVisibility(View.VISIBLE);
                holder.recyclerImages.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getApplication(), 3));
                holder.recyclerImages.setDelegate(new UITableViewDelegate() {
                    @Override
                    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(getApplication()).inflate(R.layout.item_photo, null, false);
                        return new PhotoViewHolder(view);
                    }

                    @Override
                    public void onBindData(BaseViewHolder baseViewHolder, int position) {
                        PhotoViewHolder holder = (PhotoViewHolder) baseViewHolder;
                        final String imageUrl = images.getString(position);
                        // A value containing "http" is used as given, and any other is treated as
                        // a path under BASE_IMAGE_PATH, so "a/b.jpg" loads BASE_IMAGE_PATH +
                        // "a/b.jpg".
                        if (imageUrl.contains("http")) {
                            ImageUtil.ShowIamge(holder.imgImage, imageUrl);
                        } else {
                            ImageUtil.ShowIamge(holder.imgImage, UrlConfig.BASE_IMAGE_PATH + imageUrl);
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // Tapping any photo opens the browser with the post's whole image
                                // list, not just the tapped photo.
                                ArrayList<String> imgList = Helper.getList(images);
                                bundle.putSerializable("images", imgList);
                                startActivity(ImageBrowserActivity.class, "相册", bundle);
                            }
                        });
                    }
                });
                holder.recyclerImages.setDataSource(images);
            } else {
                holder.recyclerImages.setVisibility(View.GONE);
            }
            //初始化删除
            if (post.getInteger("add_user_id") == SpfHelper.getInstance(this).getMyUserId()&&info_state==1) {
                // The button shows only when the post's add_user_id matches the signed-in user and
                // info_state is 1; otherwise it is set to GONE so a recycled row keeps no stale
                // button.
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deletCycle(postAll.getString("id"), postAll);
                    }
                });
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then posts the id to CIRCLE_DELETE; cancelling only dismisses the
     * dialog and sends nothing.
     */
    private void deletCycle(final String id, final JSONObject row) {
        new AlertDialog.Builder(this).setMessage("确认要删除么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EGRequestParams para = new EGRequestParams();
                para.addBodyParameter("id", "" + id);
                HttpUtil.post(ClazzActionActivity.this, UrlConfig.CIRCLE_DELETE, para, new HttpUtil.Ok() {
                    @Override
                    public void success(String str) {
                        // Removes the row itself, not the position it had at bind time, and only
                        // after the server reports success.
                        list.remove(row);
                        listView.setDataSource(list);
                    }

                    @Override
                    public void complete(String str) {

                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 通讯录
     */
    String userIds = "";

    /**
     * getData is called only from inside the contacts callback, so the post request starts after
     * the contacts reply has arrived.
     */
    public void initWallData() {
        userController.getContracts(new UserController.ResultListCallBack() {
            @Override
            public void onResult(Object result) {
                // The set drops repeated ids. The user's own id is always added, so the set is
                // never empty and the joined text always ends in a comma to cut. Example: ids 11
                // and 12 give "11,12," and then "11,12", in whatever order the set yields them.
                Set<String> friendSet = new HashSet<>();
                List<FriendModel> list = (List<FriendModel>) result;
                for (FriendModel item : list) {
                    friendSet.add(item.getFriend_arrownock_id() + "");
                }
                getString(R.string.wall_id);
                friendSet.add(SpfHelper.getInstance(ClazzActionActivity.this).getUserArrownockId());
                userIds = "";
                for (String userId : friendSet) {
                    userIds += userId + ",";
                }
                userIds = userIds.substring(0, userIds.length() - 1);
                getData();
            }
        });
    }

    /**
     * Requests one page of posts from the wall named by R.string.wall_id, newest first by
     * created_at, pageSize at a time. custom_fields limits them to mood_type 1 and this class's
     * course_id.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("wall_id", getString(R.string.wall_id));
        JSONObject object = new JSONObject();
        object.put("mood_type", 1);
        object.put("course_id", course_id);
        para.addBodyParameter("custom_fields", object.toJSONString());
        para.addBodyParameter("page", "" + pageIndex);
        para.addBodyParameter("limit", "" + pageSize);
        para.addBodyParameter("sort", "-created_at");
        // Records which page this request is for. Example: with pages 1 and 2 loaded, pageIndex is
        // 3; a refresh resets it to 1, so a late reply sent for page 3 has from equal to 3 and is
        // dropped.
        final int from = pageIndex;
        HttpUtil.getPostsNoProgress(this, UrlConfig.ARROWNOCK_POST_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // A refresh and a load-more may both be out: only the first reply for a page is used.
                if (from != pageIndex) return;
                JSONArray postList = JSON.parseObject(str).getJSONArray("posts");
                // An empty or missing posts array leaves pageIndex unchanged, so the next load
                // asks for the same page again.
                if (postList != null && postList.size() > 0) {
                    pageIndex++;
                    list.addAll(postList);
                }
                listView.setDataSource(list);
            }

            @Override
            public void complete(String str) {
                // Ends listView's pull or load state for this request.
                listView.setComplete();
            }
        });
    }

    /*************************************************************************/
    private class MyViewHolder extends BaseViewHolder {
        private View boxView;
        private com.dordator.android.weight.listViews.RecyclerView recyclerImages;
        private TextView name;
        private TextView content;
        private View star;
        private ImageView head;
        private TextView time;
        private TextView delete;
        private TextView support;
        private TextView comment;

        public MyViewHolder(View itemView) {
            super(itemView);
            boxView = itemView;
            recyclerImages = (com.dordator.android.weight.listViews.RecyclerView) itemView.findViewById(R.id.recyclerImages);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            star = itemView.findViewById(R.id.star);
            head = (ImageView) itemView.findViewById(R.id.head);
            time = (TextView) itemView.findViewById(R.id.time);
            delete = (TextView) itemView.findViewById(R.id.delete);
            support = (TextView) itemView.findViewById(R.id.support);
            comment = (TextView) itemView.findViewById(R.id.comment);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    private class PhotoViewHolder extends BaseViewHolder {
        private ImageView imgImage;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageView) itemView.findViewById(R.id.imgImage);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /***************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //只有老师身份且可发布时显示+号
        if (SpfHelper.getInstance(this).getUserType() == 30&&info_state==1) {
            mToolbarManager.createMenu(R.menu.menu_main);
        } else {
            mToolbarManager.createMenu(R.menu.menu_empty);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tb_ss item opens the composer preset for this class: it passes course_id, the class
        // name and logo, and FROM_TYPE_CLASS as the source.
        if (item.getItemId() == R.id.tb_ss) {
            Bundle bundle = new Bundle();
            bundle.putInt("course_id", course_id);
            bundle.putInt("from_type", CircleAddActivity.FROM_TYPE_CLASS);
            bundle.putString("class_name", class_name);
            bundle.putString("class_logo_path", class_logo_path);
            startActivity(CircleAddActivity.class, "班级动态", bundle);
        }
        return super.onOptionsItemSelected(item);
    }
}
