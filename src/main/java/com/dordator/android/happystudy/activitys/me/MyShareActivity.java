/*
 * Shows the signed-in user's own posts on one wall as a paged, pull-to-refresh list, each with
 * author, title, like and comment counts, local time, avatar and a three-column image grid. A pull
 * event first loads the contact list through UserController, joins the contacts' ids plus the
 * user's own id into userIds, and only then queries posts filtered by the user's add_user_id,
 * newest first. Each reply is appended to the shared list, which is also the list view's data
 * source, and pageIndex moves forward only when a page brings rows. Tapping a row opens its detail
 * page, tapping an image opens the image browser, and rows the user added get a delete button
 * behind a confirmation dialog.
 */
package com.dordator.android.happystudy.activitys.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.UserController;
import com.dordator.android.happystudy.im.Controller.UserManager;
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
public class MyShareActivity extends BaseAppActivity implements UITableViewDelegate {
    /**
     * One-based number of the next page to request; a refresh resets it to 1 and only a non-empty
     * reply advances it.
     */
    private int pageIndex = 1;
    /**
     * Sent as the query's limit, so each request asks for at most 10 posts.
     */
    private int pageSize = 10;
    @ViewInject(R.id.listView)
    private UITableView listView;
    /**
     * The same array object is handed to the list view, so clearing, appending and removing here
     * change what the list shows once setDataSource is called again.
     */
    private JSONArray list;//集合
    private UserController userController;
    /**
     * Rebuilt by initWallData on every load as the comma-joined contact ids plus the user's own
     * id.
     */
    String userIds = "";

    /**
     * Read from the "id" extra; Bundle.getInt gives 0 when the extra is missing, and it keeps 0
     * when there are no extras at all.
     */
    private int course_id;


    /**
     * The delegate and data source must be set before initEvent attaches the pull callback and
     * before onResume starts a load.
     */
    @Override
    protected void init() {
        userController = new UserController(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course_id = bundle.getInt("id");
        }

        list = new JSONArray();
        listView.setDelegate(this);
        listView.setDataSource(list);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        initEvent();

    }

    /**
     * Runs on every resume, including the return from the detail or image screens, so the list is
     * reloaded each time the activity comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listView.initLoad();
    }

    private void initEvent() {
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                initWallData();
            }

            @Override
            public void onRefresh() {
                // The list is cleared and the page reset before fetching, so page 1 is not
                // appended after rows that are already shown.
                list.clear();
                pageIndex=1;
                initWallData();
            }

            // Both flags are fixed at false; the only sign that no more posts exist is an empty
            // page that leaves pageIndex where it was.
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
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int indexViewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_clazz_action, viewGroup, false);
        return new MyViewHolder(view);

    }

    /**
     * Rows whose customFields object is absent are left untouched; every other field is read from
     * customFields except the counts, id and created_at, which sit on the outer post.
     */
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, final int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;

        final JSONObject postAll = list.getJSONObject(position);
        final JSONObject post= postAll.getJSONObject("customFields");
        if (post != null) {
            holder.name.setText(post.getString("mood_user_name"));
            holder.content.setText(post.getString("title"));
            holder.support.setText(postAll.getString("likeCount"));
            holder.comment.setText(postAll.getString("commentCount"));

            // The calendar starts at the current time, so if created_at can't be parsed the row
            // shows the moment it was bound.
            Calendar c = Calendar.getInstance();
            // The wall sends UTC ('Z'); it is shown in the device's time zone.
            SimpleDateFormat wallFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            wallFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // No zone is set on this format, so it uses the device's default; for example, 08:30
            // UTC is shown as 16:30 on a device set to UTC+8.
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
                    bundle.putString("id", postAll.getString("id"));
                    startActivity(CircleDetailHtmlActivity.class, "圈子详情", bundle);
                }
            });

            // A fresh layout manager and delegate are attached on each bind because the holder may
            // be reused for another post with a different image array.
            final JSONArray images = post.getJSONArray("image");

            if (images != null && images.size() > 0) {
                holder.recyclerImages.setVisibility(View.VISIBLE);


                // Three columns per row, so seven images take three rows.
                holder.recyclerImages.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(
                        getApplication(), 3

                ));
                holder.recyclerImages.setDelegate(new UITableViewDelegate() {
                    @Override
                    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int indexViewType) {
                        View view = LayoutInflater.from(getApplication()).inflate(R.layout.item_photo, null, false);
                        return new PhotoViewHolder(view);
                    }

                    @Override
                    public void onBindData(BaseViewHolder baseViewHolder, final int position) {

                        PhotoViewHolder holder = (PhotoViewHolder) baseViewHolder;
                        // Any URL containing "http" is used as is; others are treated as relative,
                        // so "a/b.jpg" becomes BASE_IMAGE_PATH followed by "a/b.jpg".
                        String imageUrl = images.getString(position);
                        if (imageUrl.contains("http")) {
                            ImageUtil.ShowIamge(holder.imgImage, imageUrl);
                        } else {
                            ImageUtil.ShowIamge(holder.imgImage, UrlConfig.BASE_IMAGE_PATH + imageUrl);
                        }

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Bundle bundle = new Bundle();
                                // The tapped position is not passed on; the browser always
                                // receives the post's whole image list.
                                ArrayList<String> imgList = Helper.getList(images);
                                bundle.putSerializable("images",
                                        imgList);
                                startActivity(ImageBrowserActivity.class, "相册", bundle);
                            }
                        });
                    }


                });
                holder.recyclerImages.setDataSource(images);
            } else {
                holder.recyclerImages.setVisibility(View.GONE);
            }

            // The delete button is shown only when the post's add_user_id equals the stored user
            // id; it is hidden otherwise, so a reused holder does not keep a previous row's
            // button.
            if(post.getInteger("add_user_id")==SpfHelper.getInstance(this).getMyUserId()){
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletCycle(postAll.getString("id"),postAll);
                    }
                });
            }else{
                holder.delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request, and the
     * negative button just closes the dialog.
     */
    private void deletCycle(final String id,final JSONObject row) {

        new android.app.AlertDialog.Builder(this)
                .setMessage("确认要删除么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EGRequestParams para = new EGRequestParams();
                // Concatenating with an empty string turns a null id into the text "null" rather
                // than failing here.
                para.addBodyParameter("id", ""+id);
                HttpUtil.post(MyShareActivity.this, UrlConfig.CIRCLE_DELETE, para, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        // The row is removed by the JSONObject held by the click handler, not by
                        // position, so a list that shifted since binding still loses the right
                        // post; the response body is not inspected.
                        list.remove(row);
                        listView.setDataSource(list);
                    }

                    @Override
                    public void complete(String response) {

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
     * Both pull events go through here, so every page load first waits for the contact list before
     * the post query is sent.
     */
    public void initWallData() {
        userController.getContracts(new UserController.ResultListCallBack() {
            @Override
            public void onResult(Object result) {
                List<FriendModel> data = (List<FriendModel>) result;
                Set<String> friendSet = new HashSet<>();

                for (FriendModel item : data) {
                    // Appending an empty string turns each id into text, whatever its type; the
                    // set drops duplicate ids.
                    friendSet.add(item.getFriend_arrownock_id() + "");
                }

                getString(R.string.wall_id);
                // Adding the user's own id means the set always holds at least one entry, so the
                // joined string is never empty when the trailing comma is cut off.
                friendSet.add(SpfHelper.getInstance(MyShareActivity.this).getUserArrownockId());
                userIds = "";
                for (String friendUserId : friendSet) {
                    userIds += friendUserId + ",";
                }


                // Drops the trailing comma, for example "a,b," becomes "a,b".
                userIds = userIds.substring(0, userIds.length() - 1);

                getData();

            }
        });
    }


    /**
     * Reads pageIndex and pageSize at call time, so a refresh must reset pageIndex before calling
     * in.
     */
    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("wall_id", getString(R.string.wall_id));

        JSONObject object = new JSONObject();
        // The query is narrowed through custom fields to posts whose add_user_id is the current
        // user's id.
        object.put("add_user_id",SpfHelper.getInstance(this).getMyUserId());

        para.addBodyParameter("custom_fields", object.toJSONString());

        para.addBodyParameter("page", pageIndex + "");
        para.addBodyParameter("limit", pageSize + "");
        // The leading minus asks for descending created_at, newest posts first.
        para.addBodyParameter("sort", "-created_at");
        para.addBodyParameter("like_user_id", UserManager.getInstance(this).getCurrentUser().arrownockId);
        // Remembers which page this request was for, so the reply can be compared against
        // pageIndex when it arrives.
        final int from = pageIndex;
        HttpUtil.getPostsNoProgress(this, UrlConfig.ARROWNOCK_POST_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // A refresh and a load-more may both be out: only the first reply for a page is used.
                if (from != pageIndex) return;

                JSONObject jsonObject = JSON.parseObject(response);
                JSONArray postArray = jsonObject.getJSONArray("posts");

                // An empty or absent "posts" array leaves pageIndex alone, so the next load-more
                // asks for the same page again.
                if (postArray != null && postArray.size() > 0) {
                    pageIndex++;
                    list.addAll(postArray);
                }

                listView.setDataSource(list);
            }

            @Override
            public void complete(String response) {
                // Called apart from success, which lets the list view end its refresh or load-more
                // indicator.
                listView.setComplete();
            }
        });


    }


    /**
     * Caches the row's views once so binding only sets text, images and listeners; the whole item
     * view acts as the tap target for opening the detail page.
     */
    private class MyViewHolder extends BaseViewHolder {
        private View boxView;
        private com.dordator.android.weight.listViews.RecyclerView recyclerImages;
        private TextView name;
        private View star;
        private ImageView head;
        private TextView time, content, delete, support, comment;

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
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Holds the single image view of one cell in a post's image grid.
     */
    private  class PhotoViewHolder extends BaseViewHolder {
        private ImageView imgImage;


        public PhotoViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageView) itemView.findViewById(R.id.imgImage);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * Returning true keeps the toolbar menu, which is built from an empty menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        mToolbarManager.createMenu(R.menu.menu_empty);
        return true;
    }
}
