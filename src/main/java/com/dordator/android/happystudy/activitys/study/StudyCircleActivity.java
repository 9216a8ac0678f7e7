/*
 * Shows the study-circle feed as a paged list of wall posts, with each post's images, like and
 * comment counts, and a delete action on the signed-in user's own posts. Loading runs as a chain:
 * init sets up the table view, initWallData waits for getContracts, getFlowerIds builds the
 * ext_user_id string, and only then does getData request the first page. The shared JSONArray list
 * is both the table's data source and the store that collects pages, and pageIndex holds the next
 * page to request. Pull-to-refresh clears list and restarts at page 1, while load-more asks for
 * the next page.
 */
package com.dordator.android.happystudy.activitys.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dordator.android.happystudy.activitys.comm.CommHtmlActivity;
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.UserController;
import com.dordator.android.happystudy.im.util.SpfHelper;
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
import java.util.TimeZone;

/**
 * The header views show the signed-in user's logo and real name, and the list rows are built
 * through the UITableViewDelegate methods below.
 */
@ContentView(R.layout.activity_study_circle)
public class StudyCircleActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.listView)
    private UITableView listView;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.imgHead)
    private ImageView imgHead;
    private UserController userController;
    /**
     * Next page to request. It starts at 1, goes up only when a page returns at least one post,
     * and goes back to 1 on refresh; with pageSize 10, after two full pages it is 3.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Comma-separated ext_user_id sent with every feed query. It stays null until getFlowerIds
     * succeeds, so the first getData call waits for it.
     */
    public String flowerIds;


    @Override
    protected void init() {
        userController = new UserController(this);
        // The header is filled only for a signed-in user; otherwise it keeps its layout defaults.
        if (SpfHelper.getInstance(this).hasSignIn()) {
            ImageUtil.ShowHeader(imgHead, UrlConfig.BASE_IMAGE_PATH + SpfHelper.getInstance(this).getLogoPath());
            txtName.setText(SpfHelper.getInstance(this).getRealName());
        }
        // The list is created before it is handed to the table view, and this same instance is
        // kept afterwards: refresh clears it and each page is appended to it.
        list = new JSONArray();
        listView.setDelegate(this);
        listView.setDataSource(list);
        listView.isLoadMoreEnabled(true);
        listView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        // Starts the load chain of contacts, then ids, then the first page.
        initEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result, whatever its request or result code, makes the table view start
        // its initial load again, for example when CircleAddActivity returns from the toolbar
        // action.
        listView.initLoad();
    }

    private void initEvent() {
        initWallData();
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // Uses the current pageIndex, which the last successful non-empty page has already
                // advanced.
                getData();
            }

            @Override
            public void onRefresh() {
                // Clearing before the request keeps the refreshed first page from being appended
                // after the old rows.
                list.clear();
                pageIndex = 1;
                getData();
            }

            @Override
            public boolean isLoading() {
                // Both answers are fixed at false; paging stops advancing only through getData,
                // which leaves pageIndex unchanged when a page comes back empty.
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
        // Each feed row is list_item_clazz_action, and MyViewHolder looks up its child views once.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_clazz_action, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, final int i) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // postAll is the raw wall post that carries id, likeCount, commentCount and created_at,
        // and post is its customFields object with the display data. A row without customFields
        // binds nothing.
        final JSONObject postAll = list.getJSONObject(i);
        final JSONObject post = postAll.getJSONObject("customFields");
        if (post != null) {
            // mood_type picks the header. Types 0 and 2 show the poster's name and logo, and type
            // 1 shows the class with the poster in brackets: class_name A and mood_user_name B
            // give A[B], with the class logo.
            if (post.getString("mood_type").equals("0")) {
                holder.name.setText(post.getString("mood_user_name"));
                ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + post.getString("mood_user_logo"));
            }
            if (post.getString("mood_type").equals("1")) {
                holder.name.setText(post.getString("class_name") + "[" + post.getString("mood_user_name") + "]");
                ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + post.getString("class_logo_path"));
            }
            if (post.getString("mood_type").equals("2")) {
                holder.name.setText(post.getString("mood_user_name"));
                ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + post.getString("mood_user_logo"));
            }
            holder.content.setText(post.getString("title"));
            // For info_type 4 the time, counts, icons and rl row are hidden. Both branches set
            // every visibility because a recycled holder keeps the state of the row it showed
            // before.
            if (post.getIntValue("info_type") == 4) {
                holder.time.setVisibility(View.GONE);
                holder.support.setVisibility(View.GONE);
                holder.comment.setVisibility(View.GONE);
                holder.zan.setVisibility(View.GONE);
                holder.reply.setVisibility(View.GONE);
                holder.rl.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.support.setVisibility(View.VISIBLE);
                holder.comment.setVisibility(View.VISIBLE);
                holder.zan.setVisibility(View.VISIBLE);
                holder.reply.setVisibility(View.VISIBLE);
                holder.rl.setVisibility(View.VISIBLE);
                holder.support.setText(postAll.getString("likeCount"));
                holder.comment.setText(postAll.getString("commentCount"));
                // If created_at fails to parse, the stack trace is printed and c keeps the current
                // time, so the row shows the moment of binding instead.
                Calendar c = Calendar.getInstance();
                // The wall sends UTC (the trailing Z); it is shown in the device's time zone.
                SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdfIn.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The output gives month, day, hour and minute with Chinese month and day markers,
                // in the device zone because sdfShow gets no zone of its own.
                SimpleDateFormat sdfShow = new SimpleDateFormat("MM月dd日 HH:mm");
                try {
                    c.setTime(sdfIn.parse(postAll.getString("created_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.time.setText(sdfShow.format(c.getTime()));
            }
            // Tapping the row opens the URL held in customFields.content for info_type 4, and for
            // any other type opens the detail page for the post's top-level id.
            holder.boxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (post.getIntValue("info_type") == 4) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityTitle", "详情");
                        bundle.putString("to_url", post.getString("content"));
                        startActivity(CommHtmlActivity.class, "详情", bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", postAll.getString("id"));
                        startActivity(CircleDetailHtmlActivity.class, "详情", bundle);
                    }

                }
            });
            // The image list sits inside customFields. When it is absent or empty the nested grid
            // is hidden, and its visibility is again set both ways for recycled rows.
            final JSONArray images = post.getJSONArray("image");
            if (images != null && images.size() > 0) {
                holder.recyclerImages.setVisibility(View.VISIBLE);
                // info_type 1 lays the images out in one column, and every other type uses three.
                if (post.getIntValue("info_type") == 1) {
                    holder.recyclerImages.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getApplication(), 1));
                } else {
                    holder.recyclerImages.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getApplication(), 3));
                }
                // A new delegate is set on each bind so that it captures this row's images and
                // post.
                holder.recyclerImages.setDelegate(new UITableViewDelegate() {
                    @Override
                    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from(getApplication()).inflate(R.layout.item_photo, null, false);
                        return new MyViewHolder1(view);
                    }

                    @Override
                    public void onBindData(BaseViewHolder viewHolder, final int i) {
                        MyViewHolder1 holder1 = (MyViewHolder1) viewHolder;
                        String imageUrl = images.getString(i);
                        // Entries that contain http are used as full URLs, and any other entry is
                        // a path joined to BASE_IMAGE_PATH.
                        if (imageUrl.contains("http")) {
                            ImageUtil.ShowIamge(holder1.imgImage, imageUrl);
                        } else {
                            ImageUtil.ShowIamge(holder1.imgImage, UrlConfig.BASE_IMAGE_PATH + imageUrl);
                        }
                        holder1.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only info_type 0 opens the image browser, with the whole list
                                // and the tapped index i as the start; any other type opens
                                // customFields.content as a page, as the row tap does for
                                // info_type 4.
                                if (post.getIntValue("info_type") == 0) {
                                    Bundle bundle = new Bundle();
                                    ArrayList<String> imgList = Helper.getList(images);
                                    bundle.putSerializable("images", imgList);
                                    bundle.putInt("position", i);
                                    startActivity(ImageBrowserActivity.class, "相册", bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("activityTitle", "详情");
                                    bundle.putString("to_url", post.getString("content"));
                                    startActivity(CommHtmlActivity.class, "详情", bundle);
                                }
                            }
                        });

                    }
                });
                holder.recyclerImages.setDataSource(images);
            }else{
                holder.recyclerImages.setVisibility(View.GONE);
            }
            // Delete is offered only on posts whose add_user_id matches the signed-in user's id.
            if (post.getInteger("add_user_id").intValue() == SpfHelper.getInstance(this).getMyUserId()) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position i captured at bind time is the index that is later removed
                        // from list.
                        deletCycle(postAll.getString("id"), i);
                    }
                });
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then posts the id to CIRCLE_DELETE. The local row is removed only
     * inside success; cancelling just closes the dialog.
     */
    private void deletCycle(final String id, final int index) {
        new AlertDialog.Builder(this)
                .setMessage("确认要删除么？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                EGRequestParams para = new EGRequestParams();
                                para.addBodyParameter("id", id + "");
                                HttpUtil.post(StudyCircleActivity.this, UrlConfig.CIRCLE_DELETE, para, new HttpUtil.Ok() {
                                    @Override
                                    public void success(String str) {
                                        list.remove(index);
                                        // Hands the shortened list back to the table view.
                                        listView.setDataSource(list);
                                    }

                                    @Override
                                    public void complete(String str) {

                                    }

                                });
                            }
                        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Entry point of the load chain; getFlowerIds runs once getContracts reports a result,
     * whatever that result is.
     */
    public void initWallData() {
        userController.getContracts(new UserController.ResultListCallBack() {
            @Override
            public void onResult(Object result) {
                getFlowerIds();
            }
        });
    }

    /**
     * Posts an empty request to ARROWNOCK_IDS_QUERY and treats the reply body as a comma-separated
     * id list.
     */
    private void getFlowerIds() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.ARROWNOCK_IDS_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // A non-empty reply gets the user's id and 1 appended, so reply 12,15 with user id
                // 7 gives 12,15,7,1. A null or empty reply gives just 7,1.
                if (str != null && !str.equals("")) {
                    flowerIds = str + "," + SpfHelper.getInstance(StudyCircleActivity.this).getMyUserId() + ",1";
                } else {
                    flowerIds = SpfHelper.getInstance(StudyCircleActivity.this).getMyUserId() + ",1";
                }
                getData();
            }

            @Override
            public void complete(String str) {
                // setComplete is called on this request as well as after each getData request.
                listView.setComplete();
            }

        });
    }

    /**
     * Shared feed data: raw post objects in the order received. It is the table view's data
     * source, getData appends to it, onRefresh clears it and a delete shortens it.
     */
    private JSONArray list;

    /**
     * Requests pageSize posts from page pageIndex, for the wall_id from resources and the authors
     * in flowerIds. custom_fields is sent as the empty JSON object {}, and the sort key is
     * -created_at.
     */
    private void getData() {
        EGRequestParams para = new  EGRequestParams();
        para.addBodyParameter("page",""+pageIndex);
        para.addBodyParameter("limit",""+pageSize);
        para.addBodyParameter("wall_id",getString(R.string.wall_id));
        para.addBodyParameter("ext_user_id", flowerIds);
        para.addBodyParameter("custom_fields", new JSONObject().toJSONString());
        para.addBodyParameter("sort", "-created_at");
        HttpUtil.getPostsNoProgress(this, UrlConfig.ARROWNOCK_POST_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject jsonObject = JSON.parseObject(str);
                JSONArray postArray = jsonObject.getJSONArray("posts");
                // Only a non-empty page advances pageIndex, so page 1 with 10 posts moves it to 2.
                // An empty reply leaves it where it is, so the next load-more asks for the same
                // page again.
                if (postArray != null && postArray.size() > 0) {
                    pageIndex++;
                    list.addAll(postArray);
                }
                // The data source is reset even when the page was empty.
                listView.setDataSource(list);
            }

            @Override
            public void complete(String str) {
                listView.setComplete();
            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar manager builds menu_main, and returning true lets it show.
        mToolbarManager.createMenu(R.menu.menu_main);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // tb_ss opens CircleAddActivity in circle mode and waits for a result; its return runs
            // onActivityResult, which starts the load again.
            case R.id.tb_ss:
                Bundle bundle = new Bundle();
                bundle.putInt(CircleAddActivity.FROM_TYPE, CircleAddActivity.FROM_TYPE_CICLE);
                startActivityForResult(CircleAddActivity.class, "发布学习圈", bundle);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds a feed row's child views, found once per inflated row. boxView is the whole row and
     * takes the row tap set in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {
        private TextView name;
        private TextView content;
        private TextView time;
        private TextView support;
        private TextView comment;
        private ImageView zan;
        private ImageView reply;
        private com.dordator.android.weight.listViews.RecyclerView recyclerImages;
        private View boxView;
        private View rl;
        private ImageView head;
        private TextView delete;


        public MyViewHolder(View itemView) {
            super(itemView);
            boxView = itemView;
            recyclerImages = (com.dordator.android.weight.listViews.RecyclerView) itemView.findViewById(R.id.recyclerImages);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            rl = itemView.findViewById(R.id.rl);
            head = (ImageView) itemView.findViewById(R.id.head);
            time = (TextView) itemView.findViewById(R.id.time);
            delete = (TextView) itemView.findViewById(R.id.delete);
            support = (TextView) itemView.findViewById(R.id.support);
            comment = (TextView) itemView.findViewById(R.id.comment);
            reply = (ImageView) itemView.findViewById(R.id.reply);
            zan = (ImageView) itemView.findViewById(R.id.zan);
        }

        /**
         * Taps are wired on each bind in onBindData, so the holder's own callbacks do nothing.
         */
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Holder for a single image cell of the nested grid, inflated from item_photo.
     */
    private class MyViewHolder1 extends BaseViewHolder {
        private ImageView imgImage;

        public MyViewHolder1(View itemView) {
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

}
