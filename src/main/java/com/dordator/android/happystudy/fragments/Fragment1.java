/*
 * Shows the chat list: two fixed entries for system notices and news, followed by the stored
 * chats, optionally narrowed by a search text. Chats come from IMController, which the fragment
 * observes from init until onDestroyView; every notification reloads them through fillLocalData,
 * applyData and filter. Pull-to-refresh reloads on a worker thread and also fetches the
 * pending-task count, which the notices entry shows as a badge. Rows are bound in onBindData
 * according to whether the chat is a fixed entry and what its chat type is.
 */
package com.dordator.android.happystudy.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.SearchActivity;
import com.dordator.android.happystudy.activitys.main.YxlNews;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.activitys.message.WaitToDoActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.bean.Message;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.User;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 消息列表界面
 */
@ContentView(R.layout.fragment1)
public class Fragment1 extends BaseAppFragment implements UITableViewDelegate, Observer {

    @ViewInject(R.id.listView)
    private UITableView listView;
    /**
     * Created along with the fragment, so postDelayed runs its tasks on the thread that
     * constructed the fragment; this lets MyRunnable end the refresh indicator from its worker
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Full set of chats last loaded; filter copies from it into list, so chats hidden by a search
     * come back when the text is cleared.
     */
    private List<ChatV2> chatList;
    /**
     * What the table displays: the two fixed entries first, then the chats that pass the filter;
     * onBindData indexes into it by position.
     */
    List<ChatV2> list;

    /**
     * Looked up by targetClientId during a search; a chat whose client id is absent from this map
     * never matches a non-empty search text.
     */
    private Map<String, User> userMap;
    /**
     * Pending-task count kept as the raw reply text; the value "0" hides the badge on the notices
     * entry.
     */
    private String messageCount="0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Pairs with addObserver in init so IMController stops calling update once the views this
        // fragment binds to are gone.
        IMController.getInstance(getActivity()).deleteObserver(this);
        super.onDestroyView();
    }

    /**
     * Lists are created before list is handed to the table, and the fragment registers for chat
     * changes before the first load.
     */
    protected void init(View view) {

        //加监听
        IMController.getInstance(getActivity()).addObserver(this);
        //消息列表
        list = new ArrayList<ChatV2>();
        //用来记录全量的聊天数据
        chatList = new ArrayList<ChatV2>();

        //来记录联系人
        userMap = new HashMap<String, User>();
        listView.setDataSource(list);
        listView.setDelegate(this);
        listView.isLoadMoreEnabled(true);
        DividerLineDecoration dividerLine = new DividerLineDecoration(getContext(), LinearLayoutManager.VERTICAL);

        listView.getRecyclerView().addItemDecoration(dividerLine);
        //初始化点击事件

        initEvent();

        listView.initLoad();

    }


    @Event(value = R.id.rl_title_search)
    private void onSeasrchClick(View v) {

        startActivity(SearchActivity.class, "搜索");


    }

    //从本地获取数据
    public void fillLocalData() {

        // The chats arrive through the callback, and the displayed set is replaced only then.
        IMController.getInstance(getContext()).getAllMyChat(new IMController.GetChatCallback() {
            @Override
            public void onFinish(List<ChatV2> data) {

                applyData(data);

            }
        });

    }

    public void applyData(List<ChatV2> chats) {
        // Clearing first makes each load a full replacement, so chats no longer returned by
        // IMController disappear here too.
        chatList.clear();
        chatList.addAll(chats);
        // A null text keeps every chat.
        filter(null);
    }

    // 实现文本更新 当删除，查询，增加的时候。过滤。
    public void filter(String charText) {
        // Rebuilt from scratch on each call, so the fixed entries appear exactly once, at
        // positions 0 and 1.
        list.clear();

        //第一条加上系统通知
        ChatV2 gchat = new ChatV2();
        gchat.setIsGD(true);
        gchat.targetName = "消息通知";
        gchat.newMessage = "未完成消息，系统通知";
        list.add(gchat);

        ChatV2 yxlNews = new ChatV2();
        yxlNews.setIsGD(true);
        yxlNews.targetName = "忆学乐资讯";
        yxlNews.newMessage = "最新最快的教育资讯推送";
        // A non-zero chat type sends this entry to the news branch of onBindData.
        yxlNews.setCharType(1);
        list.add(yxlNews);

        if (charText == null || charText.length() == 0) {
            list.addAll(chatList);
        } else {
            for (ChatV2 chat : chatList) {
                // Chats with an empty topic_id pass any search; the others pass only when the user
                // found by targetClientId has a name containing the text, e.g. text "b" keeps a
                // user named "abc" but drops a chat whose client id is not in userMap.
                if (StringUtils.isEmpty(chat.topic_id)) {
                    list.add(chat);


                } else if (chat.targetClientId != null && userMap.containsKey(chat.targetClientId)) {
                    if (userMap.get(chat.targetClientId).userName.contains(charText)) {
                        list.add(chat);

                    }

                }

            }

        }
        // Re-setting the data source makes the table redraw with the rebuilt contents.
        listView.setDataSource(list);
    }

    private void initEvent() {

        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // Loading runs off the UI thread; MyRunnable with true also ends the pull
                // indicator.
                new Thread(new MyRunnable(true)).start();
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {

                // Asking whether all items are loaded also ends the loading indicator, and false
                // is returned regardless.
                listView.setComplete();
                return false;

            }
        });
    }


    //更新本地聊天
    @Override
    public void update(final Observable arg0, final Object data) {
        if (data instanceof Message) {

        } else if (data instanceof IMController.UpdateType) {


            if (((IMController.UpdateType) data).equals(IMController.UpdateType.Topic)) {


            }

        }

        // Runs for every notification, whatever data carries, so each change reloads the full chat
        // list.
        fillLocalData();
    }

    /**
     * Work for the refresh worker thread; isRefresh decides whether the pull indicator is ended
     * afterwards.
     */
    class MyRunnable implements Runnable {
        boolean isRefresh;

        public MyRunnable(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            fillLocalData();
            getTask();
            // The indicator ends 500 ms after both requests were started, not when they finish.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRefresh)
                        listView.setComplete();
                }
            }, 500);


        }
    }
    /**
     * Sends the stored user id and user type; the reply text itself becomes messageCount.
     */
    private void getTask() {
        EGRequestParams params=new EGRequestParams();
        params.addBodyParameter("user_id",""+SpfHelper.getInstance(getActivity()).getMyUserId());
        params.addBodyParameter("user_type",""+SpfHelper.getInstance(getActivity()).getUserType());
        HttpUtil.post(this, UrlConfig.MESSAGE_TASK_COUNT, params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {

                messageCount=response;
                // Handing over the same list makes the table rebind, which redraws the badge with
                // the new count.
                listView.setDataSource(list);
            }

            @Override
            public void complete(String response) {


            }
        });
    }
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Every row, fixed or chat, uses the same item layout; onBindData hides the parts a row
        // does not need.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_message, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        final ChatV2 chat = list.get(position);
        // Fixed entries clear the long-click listener because holders are reused and one may still
        // carry a chat row's delete menu.
        if (chat.isGD()) {
            holder.itemView.setOnLongClickListener(null);
            holder.txtMainTitle.setText(chat.targetName);
            holder.txtMark.setText(chat.newMessage);
            holder.imgArrowMore.setVisibility(View.VISIBLE);
            // Chat type 0 is the notices entry: the badge shows messageCount unless it is exactly
            // "0", so a reply of "3" shows 3; the time is hidden.
            if(chat.getCharType()==0) {
                if (messageCount.equals("0")) {
                    holder.icon_mark.setVisibility(View.GONE);
                }else{
                    holder.icon_mark.setVisibility(View.VISIBLE);
                    holder.icon_mark.setText(messageCount);
                }
                holder.txtTime.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WaitToDoActivity.class, "消息通知");
                }
            });
            }else{
                // Any other chat type is the news entry: no badge, arrow or time, and a fixed
                // icon.
                holder.icon_mark.setVisibility(View.GONE);
                holder.imgArrowMore.setVisibility(View.GONE);
                holder.txtTime.setVisibility(View.GONE);
                holder.imgHead.setImageResource(R.drawable.ico_yxlnews);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(YxlNews.class, "忆学乐资讯");

                    }
                });

            }
        } else {

            // Chat rows hide the arrow and badge that a reused fixed-entry holder may have shown.
            holder.imgArrowMore.setVisibility(View.GONE);
            holder.icon_mark.setVisibility(View.GONE);
            holder.txtMainTitle.setText(chat.targetName);
            holder.txtMark.setText(chat.newMessage);
            ImageUtil.ShowHeader(holder.imgHead, UrlConfig.BASE_IMAGE_PATH + chat.logo_path);
            holder.txtTime.setVisibility(View.VISIBLE);

            // updateTime is formatted with the given pattern, then turned into relative text by
            // friendlyTime.
            holder.txtTime.setText(com.dordator.android.happystudy.base.utils.StringUtils.friendlyTime(DateTimeUtil.longToDate(chat.updateTime, "yyyy-MM-dd HH:mm:ss")));

            // A tap opens ChatActivity with the chat in the Bundle under "chat" and the target's
            // name as title.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putSerializable("chat", chat);
                    startActivity(ChatActivity.class, chat.targetName, b);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Menu indexes match the checks below: 0 opens the chat titled "聊天", 1 deletes
                    // it.
                    List<String> listItems = new ArrayList<String>();
                    listItems.add("聊天");
                    listItems.add("删除聊天");


                    CharSequence[] charSequenceItems = listItems
                            .toArray(new CharSequence[listItems.size()]);
                    new AlertDialog.Builder(getActivity())


                            .setItems(charSequenceItems,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (which == 0) {
                                                Bundle b = new Bundle();
                                                b.putSerializable("chat", chat);
                                                startActivity(ChatActivity.class, "聊天", b);
                                                getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                                            }
                                            if (which == 1) {
                                                // deleteSelf is called on the chat, then the chat is
                                                // removed from list only; chatList still holds it
                                                // until the next applyData replaces it.
                                                chat.deleteSelf();
                                                list.remove(chat);
                                                listView.setDataSource(list);
                                            }

                                        }
                                    }).show();


                    // Returning true consumes the long press so it does not also fire the row's
                    // click.
                    return true;
                }
            });

        }

    }

    /**
     * Caches the row's views once per holder; the two hint-colored texts keep that color for every
     * row bound to it later.
     */
    public class MyViewHolder extends BaseViewHolder {


        private View view;
        private ImageView imgHead;
        private TextView txtMainTitle;
        private TextView txtMark, icon_mark;
        private View imgArrowMore;
        private TextView txtTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
            txtMainTitle = (TextView) itemView.findViewById(R.id.txtMainTitle);
            txtMark = (TextView) itemView.findViewById(R.id.txtMark);
            txtMark.setTextColor(getResources().getColor(R.color.textHintColor));
            imgArrowMore = itemView.findViewById(R.id.imgArrowMore);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            icon_mark=(TextView) itemView.findViewById(R.id.icon_mark);
            txtTime.setTextColor(getResources().getColor(R.color.textHintColor));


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
