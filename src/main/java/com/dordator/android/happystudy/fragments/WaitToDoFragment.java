/*
 * Shows the signed-in user's pending tasks (tab 0) or messages (any other tab) fetched from the
 * server, and opens a matching screen when a task row is tapped. init reads the tab index from the
 * fragment arguments and binds an empty JSONArray to the list view, with this fragment as its
 * delegate. Every onResume posts the user id and type to the task or message endpoint, and a
 * successful reply replaces the shared array. onBindData fills each row from that array and adds a
 * long-press delete. The delete posts to the server and, on success, removes the row from the same
 * array.
 */
package com.dordator.android.happystudy.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dordator.android.happystudy.activitys.classReport.ClassReportActivity;
import com.dordator.android.happystudy.activitys.comm.FriendSureActivity;
import com.dordator.android.happystudy.activitys.mail.MailClassListActivity;
import com.dordator.android.happystudy.activitys.mail.MailMechanismListActivity;
import com.dordator.android.happystudy.activitys.me.BabyManageActivity;
import com.dordator.android.happystudy.activitys.me.PersionDetailActivity;
import com.dordator.android.happystudy.activitys.message.ChildAttionActivity;
import com.dordator.android.happystudy.activitys.message.ChildParentReqCheckActivity;
import com.dordator.android.happystudy.activitys.message.WelcomParentCkeckAcitivity;
import com.dordator.android.happystudy.activitys.message.WelcomeTeacherCheckActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_wait_to_do)
public class WaitToDoFragment extends BaseAppFragment implements UITableViewDelegate {

    /**
     * This field is never assigned in this class, yet init uses it right away, so it must already
     * be set by the time init runs.
     */
    @ViewInject(R.id.listView)
    private RecyclerView listView;
    /**
     * Backing data for the list view. Each successful load replaces it and each delete removes
     * from it, and onBindData reads rows from it by index.
     */
    private JSONArray list;

    /**
     * Single cached instance handed out by getInstance and shared by every caller.
     */
    private static WaitToDoFragment fragment;
    /**
     * Tab selector read from the "index" argument. 0 picks the task endpoint, task binding and tap
     * routing, and any other value picks the message endpoint. getItemViewHolder uses the message
     * layout only when this equals 1.
     */
    private int position = 0;
    private int first = 0;
    private int count = 10;

    /**
     * Sets an empty array as the data source first, so the view never holds a null source before
     * the first load finishes.
     */
    @Override
    protected void init(View view) {
        list = new JSONArray();
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("index");
        }
        listView.setDataSource(list);
        listView.setDelegate(this);

        // The divider goes on the inner support RecyclerView that the custom list view exposes.
        listView.getRecyclerView().addItemDecoration(new DividerLineDecoration(getActivity()));
    }

    /**
     * Reloads on every resume, not only the first, so the list reflects changes made in the
     * screens opened from its rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (position == 0) {
            getTask();
        } else {
            getMessae();
        }
    }

    /**
     * Creates the instance lazily on the first call. It attaches no arguments, so an instance
     * obtained only this way keeps position 0 and shows tasks.
     */
    public static Fragment getInstance() {

        if (fragment == null) {

            fragment = new WaitToDoFragment();
        }

        return fragment;
    }

    /**
     * Sends user_id and user_type as strings, concatenating them onto "" to convert the numbers.
     * On success the whole array is replaced. An empty or unparsable reply hides the list, but the
     * earlier data source stays attached. complete does nothing.
     */
    private void getTask() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", ""
                + SpfHelper.getInstance(getActivity())
                .getMyUserId());
        params.addBodyParameter("user_type", ""
                + SpfHelper.getInstance(getActivity())
                .getUserType());
        HttpUtil.post(this, UrlConfig.MESSAGE_TASK, params,
                new HttpUtil.Ok() {

                    @Override
                    public void success(String msg) {
                        // The null check covers a reply that parses to no array. A non-empty array
                        // is pushed to the view again, because the reference has changed.
                        list = JSON.parseArray(msg);
                        if (list != null && list.size() > 0) {
                            listView.setDataSource(list);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void complete(String msg) {
                    }
                });
    }

    /**
     * Same request and reply handling as getTask, but against the message endpoint.
     */
    private void getMessae() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("user_id", ""
                + SpfHelper.getInstance(getActivity())
                .getMyUserId());
        params.addBodyParameter("user_type", ""
                + SpfHelper.getInstance(getActivity())
                .getUserType());
        HttpUtil.post(this, UrlConfig.MESSAGE_MESSAGE, params,
                new HttpUtil.Ok() {

                    @Override
                    public void success(String msg) {
                        list = JSON.parseArray(msg);
                        if (list != null && list.size() > 0) {
                            listView.setDataSource(list);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void complete(String msg) {
                    }
                });
    }


    /**
     * viewType is ignored. The row layout depends only on the tab.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder viewHolder;
        View view;
        if (position == 1) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_msg_msg, parent, false);
            viewHolder = new MyViewHolder(view);
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_msg_task, parent, false);
            viewHolder = new MyViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * The parameter position is the row index. The field this.position is the tab, so the two must
     * not be mixed up in this method.
     */
    @Override
    public void onBindData(BaseViewHolder viewHolder, final int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
        final JSONObject object = list.getJSONObject(position);
        if (this.position == 0) {
            // Each task row must carry task_type, because getInteger returns a boxed value, which
            // is unboxed into an int here.
            final int type = object.getInteger("task_type");
            myViewHolder.txtTitle.setText(object.getString("title"));
            myViewHolder.txtSubTitle.setText(object.getString("content"));

            // The sender's logo is a relative path, so it is prefixed with the base image path to
            // form the full URL.
            ImageUtil.ShowHeader(myViewHolder.imgIcon, UrlConfig.BASE_IMAGE_PATH + object.getString("send_notice_logo"));
            final String send_notice_logo = object.getString("send_notice_logo");
            final String send_notice_name = object.getString("send_notice_name");
            final String send_notice_id = object.getString("send_notice_id");
            final String content = object.getString("content");

            // add_date is read as a long timestamp. getLongValue yields 0 when the key is absent,
            // so a row without it still gets a time.
            myViewHolder.txtTime.setText(DateTimeUtil.longToDate(object
                    .getLongValue("add_date"), "MM月dd日 HH:mm"));
            // The listener captures type and the sender fields read above, so a tap routes on the
            // values the row had when it was bound.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types without a case here, such as 6, 9 or 16, ignore the tap.
                    switch (type) {
                        // Types 1 and 10 open the user's own detail screen with fromType 2, but
                        // only for user types 40 and 30. Any other user type does nothing.
                        case 1:
                        case 10: {
                            Bundle b = new Bundle();
                            b.putString("Client_id", SpfHelper.getInstance(getActivity())
                                    .getMyClientId());
                            b.putInt("id", SpfHelper.getInstance(getActivity())
                                    .getMyUserId());
                            b.putInt("fromType", 2);
                            if (SpfHelper.getInstance(getActivity())
                                    .getUserType() == 40) {
                                startActivity(PersionDetailActivity.class, SpfHelper.getInstance(getActivity())
                                        .getRealName(), b);
                            }
                            if (SpfHelper.getInstance(getActivity())
                                    .getUserType() == 30) {
                                startActivity(PersionDetailActivity.class, SpfHelper.getInstance(getActivity())
                                        .getRealName(), b);
                            }
                            break;
                        }
                        // Types 2 and 3 open list screens that take only a title.
                        case 2:
                            startActivity(MailMechanismListActivity.class,
                                    "机构");
                            break;
                        case 3:
                            startActivity(MailClassListActivity.class, "班级");
                            break;
                        // Types 4 and 5 open the same report screen with send_notice_id as "id"
                        // and differ only in title. getIntValue gives 0 if that key is missing,
                        // whereas cases 12 and 13 use getInteger and need the key present.
                        case 4: {
                            Bundle b = new Bundle();
                            b.putInt("id",
                                    object
                                            .getIntValue("send_notice_id"));
                            startActivity(ClassReportActivity.class, "学习课报",
                                    b);
                            break;
                        }
                        case 5: {
                            Bundle b = new Bundle();
                            b.putInt("id",
                                    object
                                            .getIntValue("send_notice_id"));
                            startActivity(ClassReportActivity.class, "作业批复",
                                    b);
                            break;
                        }
                        // Types 7, 8, 14, 15 and 17 all pass link_id plus the sender logo, name,
                        // id and content, and differ only in target screen and title. link_id must
                        // be present, because getInteger is unboxed into putInt.
                        case 7: {
                            Bundle bd = new Bundle();
                            bd.putInt("link_id", object.getInteger("link_id"));
                            bd.putString("send_notice_logo", send_notice_logo);
                            bd.putString("send_notice_name", send_notice_name);
                            bd.putString("send_notice_id", send_notice_id);
                            bd.putString("content", content);
                            startActivity(WelcomeTeacherCheckActivity.class,
                                    "机构邀请", bd);
                            break;
                        }
                        case 8: {
                            Bundle bd = new Bundle();
                            bd.putInt("link_id", object.getInteger("link_id"));
                            bd.putString("send_notice_logo", send_notice_logo);
                            bd.putString("send_notice_name", send_notice_name);
                            bd.putString("send_notice_id", send_notice_id);
                            bd.putString("content", content);
                            startActivity(FriendSureActivity.class, "好友申请",
                                    bd);
                            break;
                        }
                        case 11:
                            startActivity(BabyManageActivity.class,
                                    "宝贝管理");
                            break;
                        case 12: {
                            Bundle b = new Bundle();
                            b.putInt("id",
                                    object
                                            .getInteger("send_notice_id"));
                            startActivity(ClassReportActivity.class, "学习课报",
                                    b);
                            break;
                        }
                        // This case declares b directly in the switch body. That compiles only
                        // because every other case's b sits inside its own braces, so adding a
                        // bare b elsewhere would clash.
                        case 13:
                            Bundle b = new Bundle();
                            b.putInt("id",
                                    object
                                            .getInteger("send_notice_id"));
                            startActivity(ClassReportActivity.class, "学习课报", b);
                            break;
                        case 14: {
                            Bundle bd14 = new Bundle();
                            bd14.putInt("link_id", object.getInteger("link_id"));
                            bd14.putString("send_notice_logo",
                                    send_notice_logo);
                            bd14.putString("send_notice_name", send_notice_name);
                            bd14.putString("send_notice_id", send_notice_id);
                            bd14.putString("content", content);
                            startActivity(ChildParentReqCheckActivity.class,
                                    "亲友团审核",
                                    bd14);
                            break;
                        }
                        case 15: {
                            Bundle bd15 = new Bundle();
                            bd15.putInt("link_id", object.getInteger("link_id"));
                            bd15.putString("send_notice_logo",
                                    send_notice_logo);
                            bd15.putString("send_notice_name", send_notice_name);
                            bd15.putString("send_notice_id", send_notice_id);
                            bd15.putString("content", content);
                            startActivity(ChildAttionActivity.class,
                                    "宝贝粉丝申请",
                                    bd15);
                            break;
                        }
                        case 17: {
                            Bundle bd17 = new Bundle();
                            bd17.putInt("link_id", object.getInteger("link_id"));
                            bd17.putString("send_notice_logo", send_notice_logo);
                            bd17.putString("send_notice_name", send_notice_name);
                            bd17.putString("send_notice_id", send_notice_id);
                            bd17.putString("content", content);
                            startActivity(WelcomParentCkeckAcitivity.class,
                                    "班级邀请", bd17);
                            break;
                        }
                    }
                }
            });
        } else {
            // Message rows use one fixed icon URL and get no tap handler. Only the long-press
            // below applies to them.
            myViewHolder.txtTitle.setText(object.getString("title"));
            myViewHolder.txtSubTitle.setText(object.getString("content"));
            myViewHolder.txtTime.setText(DateTimeUtil.longToDate(object
                    .getLongValue("add_date"), "MM月dd日 HH:mm"));
            ImageUtil.ShowHeader(myViewHolder.imgIcon, UrlConfig.IMAGE_MESSAGE);
        }

        // Attached for both tabs. The row index and the JSON object are captured now for the later
        // delete.
        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A one-entry list converted to the CharSequence array that setItems needs. The
                // entry's index 0 is the value checked in the dialog callback.
                List<String> listItems = new ArrayList<>();
                listItems.add("删除");
                CharSequence[] charSequenceItems = listItems
                        .toArray(new CharSequence[listItems.size()]);
                new AlertDialog.Builder(
                        getActivity())
                        .setItems(
                                charSequenceItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // which is the index of the chosen entry. With a single
                                        // entry, 0 is the only possible value.
                                        if (which == 0) {
                                            // info_type is the tab index plus one
                                            deleteMessage(object.getString("id"),
                                                    WaitToDoFragment.this.position + 1, position);
                                        }
                                    }
                                }).show();
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    /**
     * 删除消息
     */

    public void deleteMessage(String id, int type, final int index) {
        // Sends info_type and id as strings. id + "" turns a null id into the text "null" instead
        // of failing.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("info_type", type + "");
        para.addBodyParameter("id", id + "");
        // Nothing changes locally until the server reports success. complete is ignored, so a
        // failed delete leaves the row in place.
        HttpUtil.post(this, UrlConfig.MESSAGE_MESSAGE_DELETE,
                para, new HttpUtil.Ok() {
                    @Override
                    public void success(String msg) {
                        // Removes by the row index captured when the row was bound, then resets
                        // the data source to redraw. Example: deleting index 2 of five rows leaves
                        // four, and the old rows 3 and 4 move up to 2 and 3.
                        list.remove(index);
                        listView.setDataSource(list);
                    }

                    @Override
                    public void complete(String msg) {

                    }
                });
    }

    /**
     * Looks up the four row views once per holder. The same holder type serves both layouts, so
     * both must define these ids.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView imgIcon;
        private TextView txtTitle;
        private TextView txtSubTitle;
        private TextView txtTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);

        }

        /**
         * Left empty, because row taps are set on itemView in onBindData instead.
         */
        @Override
        public void onClick(View v) {

        }

        /**
         * Returns false, so the holder itself never claims a long press. Deletion is handled by
         * the listener set in onBindData.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


}
