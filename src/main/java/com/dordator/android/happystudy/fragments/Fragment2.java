/*
 * Shows the contact list from the local FriendModel table, with the first row also carrying four
 * group links. getData reads the stored contacts at once and again after UserController has
 * rewritten the table from the server. It runs in init and on every onResume. When no contacts
 * exist, a placeholder entry keeps one row so the links still show.
 */
package com.dordator.android.happystudy.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.SearchActivity;
import com.dordator.android.happystudy.activitys.mail.MailClassListActivity;
import com.dordator.android.happystudy.activitys.mail.MailMechanismListActivity;
import com.dordator.android.happystudy.activitys.mail.MailTeacherListActivity;
import com.dordator.android.happystudy.activitys.study.ContractsChildActivity;
import com.dordator.android.happystudy.activitys.study.ParentDetailActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.controller.UserController;
import com.dordator.android.happystudy.models.FriendModel;
import com.dordator.android.happystudy.weight.DividerLineDecoration;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录界面
 */
@ContentView(R.layout.fragment2)
public class Fragment2 extends BaseAppFragment implements UITableViewDelegate {
    @ViewInject(R.id.listView)
    private RecyclerView listView;
    /**
     * Replaced, not cleared, by each result; onBindData reads whatever list holds at bind time.
     */
    List<FriendModel> list;
    private JSONArray jsonArray;
    /**
     * Created in init before getData, which needs it.
     */
    private UserController userController;


    @Override
    protected void init(View view) {
        list = new ArrayList<FriendModel>();
        userController = new UserController(getActivity());
        getData();
        // Binds the empty list first; the callbacks swap in the loaded one.
        listView.setDataSource(list);

        listView.setDelegate(this);
        DividerLineDecoration dividerLine = new DividerLineDecoration(getContext(), LinearLayoutManager.VERTICAL);
        listView.getRecyclerView().addItemDecoration(dividerLine);


    }

    @Event(value = R.id.rl_title_search)
    private void onSeasrchClick(View v) {

        startActivity(SearchActivity.class, "搜索");


    }

    private void getData() {

        // Shared by both reads, so the same placeholder rule applies to the immediate result and
        // the refreshed one.
        final UserController.ResultListCallBack show = new UserController.ResultListCallBack() {
            @Override
            public void onResult(Object data) {

              // data is the list of rows from getContracts; the field is replaced rather than
              // filled.
              list=(List<FriendModel>)data;

                // With no contacts, a placeholder with isVisul 1 is added so that row 0 exists to
                // carry the group links; its content box is hidden.
                if(list.size()==0){
                    FriendModel friend=new FriendModel();
                    friend.setIsVisul(1);
                    list.add(friend);
                }
                listView.setDataSource(list);
            }

        };
        // The stored contacts show at once, and again once the reply has rewritten the table.
        userController.initContractsToDb(new UserController.ResultListCallBack() {
            @Override
            public void onResult(Object data) {
                userController.getContracts(show);
            }
        });

        userController.getContracts(show);



    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so the list follows the table; each call also
        // sends a new server request.
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_contracts, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {



        MyViewHolder holder = (MyViewHolder) baseViewHolder;
       final FriendModel model= list.get(position);


        // Only position 0 shows the group links; other rows hide them, which matters because
        // holders are reused.
        if (position == 0) {

            holder.incGroup.setVisibility(View.VISIBLE);
            holder.mechanism.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(MailMechanismListActivity.class, "机构");

                }
            });
            holder.clazz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(MailClassListActivity.class, "班级");

                }
            });
            holder.teacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(MailTeacherListActivity.class, "老师");

                }
            });
            holder.frmChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ContractsChildActivity.class, "孩子");

                }
            });
        } else {
            holder.incGroup.setVisibility(View.GONE);
        }

        // isVisul 1 marks the placeholder: its contact content stays hidden and gets no click
        // listener.
        if (model.getIsVisul() == 1) {
            holder.linContentBox.setVisibility(View.GONE);
        } else {
            holder.linContentBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   Bundle b=new Bundle();
                    b.putString("Client_id",model.getClient_id());
                    // friend_id is turned to text and parsed back as an int, so a value outside
                    // int range throws NumberFormatException.
                    b.putInt("id",Integer.parseInt(""+model.getFriend_id()));
                    startActivity(ParentDetailActivity.class,model.getFriend_display_name(),b);

                }
            });
            // Set visible explicitly because a reused holder may have hidden it for the
            // placeholder.
            holder.linContentBox.setVisibility(View.VISIBLE);
            holder.txtName.setText(model.getFriend_display_name());

            // The image URL is the base image path followed by the stored logo path.
            String header = UrlConfig.BASE_IMAGE_PATH + model.getLogo_path();

            ImageUtil.ShowHeader(holder.imgPic, header);

        }


    }

    public class MyViewHolder1 extends BaseViewHolder {
        public MyViewHolder1(View itemView) {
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

    /**
     * Holds the views of one contacts row: the group-links block and the contact's content box.
     */
    public class MyViewHolder extends BaseViewHolder {
        private View incGroup;
        private View mechanism;
        private View clazz;
        private View teacher;

        private View frmChild;
        private TextView txtName;
        private ImageView imgPic;
        private View linContentBox;
        private View linItemBox;


        public MyViewHolder(View itemView) {
            super(itemView);
            incGroup = itemView.findViewById(R.id.incGroup);
            mechanism = itemView.findViewById(R.id.mechanism);
            clazz = itemView.findViewById(R.id.clazz);
            teacher = itemView.findViewById(R.id.teacher);

            frmChild = itemView.findViewById(R.id.frmChild);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            linContentBox = itemView.findViewById(R.id.linContentBox);
            linItemBox = itemView;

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
