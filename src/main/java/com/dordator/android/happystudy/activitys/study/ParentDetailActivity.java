/*
 * Shows another user's parent profile: header details, a grid of the children linked to that
 * parent, and buttons to chat, add as friend or open a QR code page. init reads the target id from
 * the extras, sets up both grids and fires two separate requests. getData stores the detail reply
 * in object and its "parentInfo" part in parent, and getChild replaces childList. The chat,
 * add-friend and QR handlers read those fields and return early until getData has stored them.
 * Tapping a child cell opens StudentDetailActivity for that child.
 */
package com.dordator.android.happystudy.activitys.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.PersionQRcodeActivity;
import com.dordator.android.happystudy.activitys.message.ChatActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.DateTimeUtil;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.IMController;
import com.dordator.android.happystudy.im.model.ChatV2;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.models.MessageModel;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.List;

@ContentView(R.layout.activity_parent_detail)
public class ParentDetailActivity extends BaseAppActivity{
    @ViewInject(R.id.address)
    private TextView address;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.head)
    private ImageView head;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.signature)
    private TextView signature;
    @ViewInject(R.id.age)
    private TextView age;
    @ViewInject(R.id.linOpr)
    private View linOpr;
    @ViewInject(R.id.linAddFriend)
    private View linAddFriend;
    /**
     * Whole detail reply; client_id, mobile and arrownock_id are read from its top level, not from
     * parentInfo.
     */
    JSONObject object;
    /**
     * The "parentInfo" object of the reply. It stays null until getData succeeds, which is the
     * guard the click handlers test.
     */
    JSONObject parent;
    @ViewInject(R.id.qrRecyclerview)
    private RecyclerView qrRecyclerview;
    @ViewInject(R.id.photoRecyclerView)
    private RecyclerView photoRecyclerView;
    private int fromType = 0;
    /**
     * Viewed user's id from the "id" extra, 0 without extras. It is sent by every request here and
     * compared with the own user id to hide add-friend.
     */
    private int id = 0;
    private String client_id;
    private String strName;
    private String strHead;
    private String strRq;
    private long birthday;
    private List<MessageModel> pList;
    /**
     * Children shown in the relatives grid. getChild swaps in a new array, and the binder reads
     * this field, so it must stay the grid's source.
     */
    private JSONArray childList;
    /**
     * 0 means not yet friends; set from parentInfo in getData.
     */
    private  int isFriend = 0;
    /**
     * Does nothing until getData's response has filled object and parent. The target id comes
     * from the "id" extra, not from the response.
     */
    @Event(R.id.btnChat)
    private void onChat(View view){
        if (parent == null) return;
//                设置聊天列表的头像和标题
        String client_id = object.getString("client_id");
        ChatV2 chat = new ChatV2();
        chat.targetClientId = client_id;
        chat.logo_path = parent.getString("logo_path");
        chat.targetName = parent.getString("real_name");
        chat.setIsGD(false);
        chat.targetId = "" + id;
        // Chat target user type is fixed at "30", and targetId is the viewed id as a string.
        chat.userType = "30";
        chat.currentClientId = SpfHelper.getInstance(this).getMyClientId();
        chat.fromId = "" + SpfHelper.getInstance(this).getMyUserId();

        IMController.getInstance(this).notifyChatUpdated();
        Bundle bundle = new Bundle();
        // ChatActivity receives the chat as a Serializable under "chat", with the parent's real
        // name as title.
        bundle.putSerializable("chat", chat);
        startActivity(ChatActivity.class, parent.getString("real_name"), bundle);
    }
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            client_id = bundle.getString("Client_id");
            id = bundle.getInt("id");
            fromType = bundle.getInt("fromType");
            // On one's own profile the add-friend row is hidden at once, before any reply.
            if (id == SpfHelper.getInstance(this).getMyUserId()) {
                linAddFriend.setVisibility(View.GONE);
            }
        }

        // An empty array gives the grid a source before getChild answers.
        childList = new JSONArray();
        qrRecyclerview.setDataSource(childList);
        // Four cells per row.
        qrRecyclerview.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 4));
        qrRecyclerview.setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View convertView = LayoutInflater.from(ParentDetailActivity.this).inflate(R.layout.item_qinren, null, false);
                return new MyViewHolder(convertView);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int position) {
                MyViewHolder holder = (MyViewHolder) baseViewHolder;
                final JSONObject obj = childList.getJSONObject(position);

                String strName = obj.getString("relation_parent");
                // Names longer than 4 characters are cut to the first 3: a 5-character name shows
                // 3 characters, and a 4-character name stays whole.
                if(null!=strName&&strName.length()>4){
                    strName=strName.substring(0,3);
                }
                holder.title.setText(strName);
                String headPic = UrlConfig.BASE_IMAGE_PATH + obj.getString("logo_path");
                ImageUtil.ShowHeader(holder.pic, headPic);


                // The listener is set again on each bind because holders are reused. The final obj
                // makes each tap open the child of this row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The child screen gets that child's children_id and "from" set to 1.
                        bundle.putInt("id", obj.getIntValue("children_id"));
                        bundle.putInt("from", 1);
                        startActivity(StudentDetailActivity.class, obj.getString("real_name"), bundle);
                    }
                });

            }
        });

        photoRecyclerView.setDataSource(pList);
        // Three cells per row; the binder below leaves every cell as inflated.
        photoRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        photoRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View convertView = LayoutInflater.from(ParentDetailActivity.this).inflate(R.layout.item_photo, null, false);
                return new MyViewHolder2(convertView);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int position) {

            }
        });

        // The two requests run independently, with no order between their replies.
        getData();
        getChild();
    }

    /**
     * Posts the viewed id to PERSON_DETAIL and, on success, stores object and parent and fills
     * every header view.
     */
    private void getData() {

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id + "");
        HttpUtil.post(this, UrlConfig.PERSON_DETAIL, para,
                new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        object = JSON.parseObject(response);
                        parent = object.getJSONObject("parentInfo");
                        strName = parent.getString("real_name");
                        strHead = parent.getString("logo_path");
                        strRq = parent.getString("qr_code_path");
                        birthday = parent.getLongValue("birthday");
                        String headPic = UrlConfig.BASE_IMAGE_PATH + parent.getString("logo_path");
                        ImageUtil.ShowHeader(head, headPic);
                        name.setText(parent.getString("real_name") + "（ID：" + parent.getString("uuid") + "）");
                        // sex 2 shows 女; any other value, including a missing key read as 0, shows
                        // 男.
                        if (parent.getIntValue("sex") == 2) {
                            sex.setText("   女    ");
                        } else {
                            sex.setText("   男    ");
                        }

                        long birth = parent.getLongValue("birthday");
                        // A missing birthday reads as 0 and shows 0岁; a positive value goes to
                        // getAgeByTimeMap.
                        if (birth <= 0) {
                            age.setText("  0岁  ");
                        } else {
                            age.setText("  " + DateTimeUtil.getAgeByTimeMap(birth) + "岁  ");
                        }
                        String signatureString = parent.getString("signature");
                        // A null or empty signature shows a fixed placeholder text.
                        if (signatureString == null || signatureString.equals("")) {
                            signature.setText("这家伙很懒，什么都没留下~~");
                        } else {
                            signature.setText(signatureString);
                        }
                        tel.setText(object.getString("mobile"));
                        address.setText(parent.getString("address"));

                        isFriend = parent.getInteger("isFriend");

                        // The row is shown only when not yet friends and the profile is someone
                        // else's; this decides visibility again whatever init set.
                        if (isFriend == 0&&id!=SpfHelper.getInstance(ParentDetailActivity.this).getMyUserId()) {
                            linAddFriend.setVisibility(View.VISIBLE);
                        }else {
                            linAddFriend.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void complete(String response) {

                    }
                });

    }
    /**
     * Posts own ids and the viewed user's ids to FRIEND_ADD; success only shows a toast and does
     * not hide the add row.
     */
    @Event(R.id.txtAdd)
    private void onAddFriendClick(View view){
        if (object == null) return;
        String userId="" + SpfHelper.getInstance(this).getMyUserId();
        String arrownock_user_id =SpfHelper.getInstance(this).getUserArrownockId();
        EGRequestParams para = new EGRequestParams();


                para.addBodyParameter("user_id",userId);
                para.addBodyParameter("arrownock_user_id", arrownock_user_id);
                para.addBodyParameter("user_type", SpfHelper.getInstance(this).getUserType()+"");
                // The friend's arrownock id also comes from the top-level response, so this tap
                // does nothing until getData has finished.
                para.addBodyParameter("friend_arrownock_id", object.getString("arrownock_id"));

                para.addBodyParameter("friend_id",id+"");
                // The friend's user type is fixed at "30" while the own type comes from
                // preferences.
                para.addBodyParameter("friend_user_type","30");

        HttpUtil.post(this, UrlConfig.FRIEND_ADD,
                para, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        showCustomToast("好友添加请求成功!");
                    }

                    @Override
                    public void complete(String response) {

                    }
                });
    }

    /**
     * Asks PARENT_BABY_LIST for children of parent_id with user_type "40", posting without the
     * progress variant used elsewhere.
     */
    private void getChild() {

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("parent_id", id + "");
        para.addBodyParameter("user_type", "40");

        HttpUtil.postNoProcess(UrlConfig.PARENT_BABY_LIST, para,
                new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        // The new array is handed back to the grid so the binder and the grid both
                        // see the same list.
                        childList = JSON.parseArray(response);
                        qrRecyclerview.setDataSource(childList);

                    }

                    @Override
                    public void complete(String response) {

                    }
                });

    }

    @Event(R.id.txtQRCode)
    private void onRqClick(View view){
        // Returns until parentInfo has arrived, since every value passed comes from it.
        if (parent == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("real_name", parent.getString("real_name"));
        bundle.putString("logo_path", parent.getString("logo_path"));
        // The QR page gets user_type "40" and the id from parentInfo, not the "id" extra.
        bundle.putString("user_type", "40");
        bundle.putString("user_id", parent.getIntValue("id") + "");
        startActivity(PersionQRcodeActivity.class, "二维码", bundle);
    }


    /**
     * Holds the head image and relation label of one item_qinren cell; its own click handlers do
     * nothing, since taps are set in onBindData.
     */
    public class MyViewHolder extends BaseViewHolder {
        private ImageView pic;
        private TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.imgRelationHead);
            title = (TextView) itemView.findViewById(R.id.txtRelation);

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
     * Holds no views; photo cells are only inflated and its click handlers do nothing.
     */
    public class MyViewHolder2 extends BaseViewHolder {
        public MyViewHolder2(View itemView) {
            super(itemView);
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
