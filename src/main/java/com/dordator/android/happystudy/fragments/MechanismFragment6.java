/*
 * Shows posts linked to an organization from a social wall service as a paged pull-to-refresh
 * list, each row with author, title, like and comment counts, a local time and an optional image
 * grid. getData sends the wall id, a custom_fields JSON filter of mood_type 2 and the organization
 * id, a page number, a page size of 20, a sort key and the stored user id, then appends the
 * response's "posts" array to the shared list. Paging uses a 1-based page number that moves on by
 * one per non-empty page and goes back to 1 on refresh. Tapping a row opens the post detail page
 * by id; tapping an image opens an image browser with the post's images.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@ContentView(R.layout.activity_refresh_view)
public class MechanismFragment6 extends BaseAppFragment implements UITableViewDelegate {
    @ViewInject(R.id.listView)
    private UITableView listView;

    private JSONArray list;

    private int orgId;
    /**
     * 1-based page number and page size; pages 1, 2, 3 with 20 per page cover posts 1 to 60.
     */
    private int pageIndex = 1;
    private int pageSize = 20;



    @Override
    protected void init(View view) {


        list = new JSONArray();

        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            orgId = bundle.getInt("id");
        }

        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        initEvent();
        listView.initLoad();
    }

    private void initEvent() {
        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                getData();
            }

            @Override
            public void onRefresh() {
                // Page reset and clear come before the fetch so the refreshed list starts at page
                // 1 without old posts.
                pageIndex = 1;
                list.clear();
                getData();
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

    private void getData()
    {
        EGRequestParams para = new EGRequestParams();
        // The wall id comes from string resources, not from the arguments.
        para.addBodyParameter("wall_id",getString(R.string.wall_id));
        // The filter is sent as one JSON string parameter,
        // {"mood_type":2,"organization_id":orgId}.
        JSONObject object = new JSONObject();
        object.put("mood_type",2);
        object.put("organization_id",orgId);
        para.addBodyParameter("custom_fields",object.toJSONString());
        para.addBodyParameter("page",""+pageIndex);
        para.addBodyParameter("limit",""+pageSize);
        para.addBodyParameter("sort","-created_at");
        // like_user_id is the user id stored through SpfHelper for the current activity.
        para.addBodyParameter("like_user_id", SpfHelper.getInstance(getActivity()).getUserArrownockId());
        HttpUtil.getPostsNoProgress(this, UrlConfig.ARROWNOCK_POST_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String s) {
                // The response is an object and rows come from its "posts" field; a null or empty
                // array leaves pageIndex and the list unchanged, while e.g. page 2 with 20 posts
                // grows the list by 20 and sets pageIndex to 3.
                JSONObject jsonObject = JSON.parseObject(s);
                JSONArray postArray = jsonObject.getJSONArray("posts");

                if(postArray!=null&&postArray.size()>0)
                {
                    pageIndex++;
                    list.addAll(postArray);
                }
                listView.setDataSource(list);
            }

            @Override
            public void complete(String s) {
                listView.setComplete();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {

        // Inflated against the parent with attachToRoot false so the row keeps its own layout
        // params.
        View view =
                LayoutInflater.from(getContext()).
                        inflate(R.layout.list_item_mechanism_6, viewGroup, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        final MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final JSONObject postAll = list.getJSONObject(i);
        // Display fields (author, title, avatar, images) sit in customFields while counts, id and
        // created_at come from the outer post; when customFields is missing nothing is bound for
        // that row.
        final JSONObject post = postAll.getJSONObject("customFields");
        if(post!=null)
        {
            holder.name.setText(post.getString("mood_user_name"));
            holder.content.setText(post.getString("title"));
            holder.support.setText(postAll.getString("likeCount"));
            holder.comment.setText(postAll.getString("commentCount"));


            // The Calendar starts at the current time, so if created_at fails to parse the
            // exception is only printed and the row shows the time of binding.
            Calendar c  = Calendar.getInstance();
            // The wall sends UTC: the Z must appear in the server string for the parse to succeed,
            // and the time is shown in the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Formats in the device's default zone with the pattern "MM月dd日 HH:mm", month and day
            // then hour and minute.
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
            try {
                c.setTime(sdf.parse(postAll.getString("created_at")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.time.setText(sdf2.format(c.getTime()));

            ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH+post.getString("mood_user_logo"));
            // boxView is the row itself, so a tap anywhere on the row opens the post detail by its
            // id.
            holder.boxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id",postAll.getString("id"));
                    startActivity(CircleDetailHtmlActivity.class, "圈子详情",bundle);
                }
            });

            final JSONArray images;
            // The grid is shown only for a non-null, non-empty image array; otherwise it is hidden
            // so a recycled row does not keep another post's images.
            if(post.getJSONArray("image")!=null&&post.getJSONArray("image").size()>0)
            {
                images = post.getJSONArray("image");
                holder.recyclerImages.setVisibility(View.VISIBLE);
                // Each bind installs a new 3-column FullyGridLayoutManager and a new delegate, so
                // the nested grid always reads the current post's images.
                holder.recyclerImages.getRecyclerView().setLayoutManager(
                        new FullyGridLayoutManager(getActivity(),3));
                holder.recyclerImages.setDelegate(new UITableViewDelegate() {
                    @Override
                    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                        View view = LayoutInflater.from( getActivity()).
                                inflate(R.layout.item_photo, null, false);
                        return new MyViewHolder1(view);

                    }

                    @Override
                    public void onBindData(BaseViewHolder baseViewHolder, int i) {
                        MyViewHolder1 holder = (MyViewHolder1) baseViewHolder;

                        String imageUrl = images.getString(i);
                        // Entries containing "http" are used as full URLs; any other entry is a
                        // path, e.g. "a/b.jpg" becomes BASE_IMAGE_PATH + "a/b.jpg".
                        if(imageUrl.contains("http"))
                            ImageUtil.ShowIamge(holder.imgImage,imageUrl);
                        else
                            ImageUtil.ShowIamge(holder.imgImage,UrlConfig.BASE_IMAGE_PATH + imageUrl);

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // The JSONArray is turned into an ArrayList so the full image list
                                // can go into the Bundle as a Serializable under "images".
                                ArrayList list = Helper.getList(images);
                                bundle.putSerializable("images", list);
                                startActivity(ImageBrowserActivity.class, "相册",bundle);

                            }
                        });
                    }
                });
                holder.recyclerImages.setDataSource(images);
            }
            else {
                holder.recyclerImages.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Caches the post row's views; boxView is the whole row and is the click target set in
     * onBindData.
     */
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


    /**
     * Holder for one cell of a post's nested image grid, holding only the image view; taps are
     * handled on itemView in onBindData.
     */
    private class MyViewHolder1 extends BaseViewHolder {

        private ImageView imgImage;

        public MyViewHolder1(View itemView) {
            super(itemView);
            imgImage = (ImageView)itemView.findViewById(R.id.imgImage);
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
