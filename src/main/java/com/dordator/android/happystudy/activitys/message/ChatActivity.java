package com.dordator.android.happystudy.activitys.message;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.BaseTackPhotoActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.ChatFunctionFragment;
import com.dordator.android.happystudy.im.OnOperationListener;
import com.dordator.android.happystudy.im.bean.Emojicon;
import com.dordator.android.happystudy.im.bean.Faceicon;
import com.dordator.android.happystudy.im.bean.Message;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天：单聊或班级群聊（topic_id）。extra "chat" 的 ChatV2 可能没有存库，先换成库里的会话行再显示它的消息；
 * 新消息由 IMController 通知，文字（类型 3）和图片（类型 1，内容为本地路径）经 IMController.sendMessage 发出。
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseTackPhotoActivity implements OnOperationListener, UITableViewDelegate, Observer {
    @ViewInject(R.id.listView)
    private RecyclerView listView;
    @ViewInject(R.id.edtContent)
    private EditText edtContent;
    @ViewInject(R.id.frmFunction)
    private View frmFunction;

    private ChatV2 chat;
    private final List<Message> messages = new ArrayList<>();
    private String myUserId;
    private String myUserType;

    @Override
    protected void init() {
        myUserId = "" + SpfHelper.getInstance(this).getMyUserId();
        myUserType = "" + SpfHelper.getInstance(this).getUserType();
        chat = storedChat((ChatV2) getIntent().getSerializableExtra("chat"));
        messages.addAll(chat.messages());
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return Long.compare(lhs.getTime(), rhs.getTime());
            }
        });
        listView.setDelegate(this);
        refresh();

        ChatFunctionFragment function = new ChatFunctionFragment();
        function.setOnOperationListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.frmFunction, function).commit();
        IMController.getInstance(this).addObserver(this);
    }

    /**
     * 按 topic_id（群聊）或对方 client id（单聊）取库里的会话行，补上起点带来的名称、头像等资料后保存，
     * 并通知会话列表刷新。
     */
    private ChatV2 storedChat(ChatV2 from) {
        IMController im = IMController.getInstance(this);
        ChatV2 row = StringUtils.isEmpty(from.topic_id) ? im.addChat(from.targetClientId) : im.addTopicChat(from.topic_id);
        if (from.targetName != null) row.targetName = from.targetName;
        if (from.logo_path != null) row.logo_path = from.logo_path;
        if (from.targetId != null) row.targetId = from.targetId;
        if (from.userType != null) row.userType = from.userType;
        row.update();
        im.notifyChatUpdated();
        return row;
    }

    @Override
    protected void onDestroy() {
        IMController.getInstance(this).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message) {
            final Message msg = (Message) data;
            if (msg.chat != null && chat.getId().equals(msg.chat.getId())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messages.add(msg);
                        refresh();
                    }
                });
            }
        }
    }

    private void refresh() {
        listView.setDataSource(messages);
        if (!messages.isEmpty()) {
            listView.getRecyclerView().scrollToPosition(messages.size() - 1);
        }
    }

    @Event(R.id.btnSend)
    private void onSend(View view) {
        send(edtContent.getText().toString());
    }

    @Event(R.id.btnMore)
    private void onMore(View view) {
        frmFunction.setVisibility(frmFunction.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void send(String content) {
        if (StringUtils.isEmpty(content.trim())) {
            return;
        }
        edtContent.setText("");
        sendMessage(3, content);
    }

    /**
     * 0 选图片，1 拍照
     */
    @Override
    public void selectedFunction(int index) {
        frmFunction.setVisibility(View.GONE);
        if (index == 0) {
            selectPic(this);
        } else {
            takePic();
        }
    }

    // 本页没有表情键盘
    @Override
    public void selectedEmoji(Emojicon emojicon) {
    }

    @Override
    public void selectedFace(Faceicon faceicon) {
    }

    @Override
    public void selectedBackSpace(Emojicon back) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null) {
                for (String path : paths) {
                    sendMessage(1, path);
                }
            }
        }
    }

    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        sendMessage(1, imagePath);
    }

    /**
     * 发送方的名字、头像、类型和 id 随消息作为自定义数据发出，接收方据此建会话和显示。
     */
    private void sendMessage(int type, String content) {
        SpfHelper spf = SpfHelper.getInstance(this);
        Message msg = new Message();
        msg.setType(type);
        msg.setContent(content);
        msg.setToClientId(chat.targetClientId);
        msg.setFromClientId(spf.getMyClientId());
        msg.setFromUserName(spf.getRealName());
        msg.setFromUserAvatar(spf.getLogoPath());
        msg.setUserType(myUserType);
        msg.setUserId(myUserId);
        msg.settFileURL("");
        msg.setTime(System.currentTimeMillis());
        msg.chat = chat;
        chat.fromId = myUserId;
        IMController.getInstance(this).sendMessage(chat, msg);

        chat.newMessage = type == 3 ? content : "[图片]";
        chat.update();
        IMController.getInstance(this).notifyChatUpdated();
        messages.add(msg);
        refresh();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        return new MsgHolder(LayoutInflater.from(this).inflate(R.layout.item_chat_msg, parent, false));
    }

    /**
     * 自己发的（用户 id 和类型都是自己的）靠右，别人的靠左
     */
    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MsgHolder holder = (MsgHolder) baseViewHolder;
        Message msg = messages.get(position);
        boolean mine = myUserId.equals(msg.getUserId()) && myUserType.equals(msg.getUserType());
        holder.imgLeft.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
        holder.imgRight.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
        ImageUtil.ShowHeader(mine ? holder.imgRight : holder.imgLeft, UrlConfig.BASE_IMAGE_PATH + msg.getFromUserAvatar());
        holder.linContent.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
        boolean image = msg.getType() == 1;
        holder.txtMsg.setVisibility(image ? View.GONE : View.VISIBLE);
        holder.imgMsg.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) {
            holder.imgMsg.setImageBitmap(getBitmapFromFile(msg.getContent(), 200, 200));
        } else {
            holder.txtMsg.setText(msg.getContent());
        }
    }

    private static class MsgHolder extends BaseViewHolder {
        private final ImageView imgLeft;
        private final ImageView imgRight;
        private final LinearLayout linContent;
        private final TextView txtMsg;
        private final ImageView imgMsg;

        MsgHolder(View itemView) {
            super(itemView);
            imgLeft = (ImageView) itemView.findViewById(R.id.imgLeft);
            imgRight = (ImageView) itemView.findViewById(R.id.imgRight);
            linContent = (LinearLayout) itemView.findViewById(R.id.linContent);
            txtMsg = (TextView) itemView.findViewById(R.id.txtMsg);
            imgMsg = (ImageView) itemView.findViewById(R.id.imgMsg);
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
