/*
 * Lists the homework submissions for one report and course, and lets a user of stored type 30
 * reply to those that have no reply yet. On every resume, getData clears homeworkList, posts the
 * report and course ids read from the extras in init to HOME_WORK_LIST, and refills the list from
 * the JSON array it gets back. onBindData fills each row from its JSON object: the child's text, a
 * three-column grid of pictures, and either the stored reply or the reply actions. A reply can be
 * made in two ways: tapping the row opens a separate reply screen, and tapping the reply label
 * opens a dialog that posts through replayHomework and then reloads the list through getData.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.dordator.android.happystudy.activitys.comm.ImageBrowserActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.Helper;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.utils.TimerHelper;
import com.dordator.android.happystudy.weight.FullyGridLayoutManager;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

import java.util.ArrayList;

@ContentView(R.layout.activity_homework_reply)
public class HomeWorkReplyActivity extends BaseAppActivity implements UITableViewDelegate {

    /**
     * Read from the extras in init; getData sends it both as id and as report_id.
     */
    String  report_id;
    String  course_id;
    @ViewInject(R.id.listView)
    private RecyclerView recyclerView;
    /**
     * Data source of the outer list, set once in init; onBindData reads each row from it by
     * adapter position.
     */
    private JSONArray homeworkList;
    int userType;
    @Override
    protected void init() {
        // Without extras both ids stay null and are passed as they are to getData's request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            report_id = bundle.getString("report_id");
            course_id=bundle.getString("course_id");
        }


        homeworkList = new JSONArray();
        // A one-column grid, so each submission takes a full-width row.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(
                this, 0, false));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(homeworkList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets a row that was replied to on a reply screen show its
        // reply on return.
        homeworkList.clear();
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_homework_reply, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        final MyViewHolder h = (MyViewHolder) holder;
        // Every value shown in this row, and every value captured by the click handlers below,
        // comes from this one object.
        final JSONObject jsonObject = (JSONObject) homeworkList.get(position);
        h.name.setText(jsonObject.getString("children_name"));
        final long time=jsonObject.getLongValue("submit_date");
        // When submit_date is missing or not positive, the submission line is not set; otherwise
        // it is divided by 1000 before formatting, so 90000 becomes 90.
        if(time>0)
        h.submit_time.setText(jsonObject.getString("submit_user_name")+"提交于" + TimerHelper.getFromatDate("MM月dd日 hh:mm", time / 1000));
        final String  strHead=jsonObject.getString("children_logo");
        // An empty logo path leaves the header image as it is.
        if (!StringUtils.isEmpty(strHead)) {
            ImageUtil.ShowHeader(h.head, UrlConfig.BASE_IMAGE_PATH + strHead);
        }
        h.content.setText(jsonObject.getString("content"));
        final String sPic = jsonObject.getString("image_path");
        // image_path holds a JSON array of image paths; each path is appended to BASE_IMAGE_PATH
        // before it is loaded.
        JSONArray array = JSON.parseArray(sPic);

        if (array != null && array.size() > 0) {
            h.rec.setVisibility(View.VISIBLE);
            h.rec.setDataSource(array);
            //设置布局方式
            h.rec.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
            // A new delegate is set on every bind, and it captures this row's array, so a reused
            // row's picture grid shows only the current submission's images.
            h.rec.setDelegate(new UITableViewDelegate() {
                @Override
                public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(HomeWorkReplyActivity.this).inflate(R.layout.item_fragment3_item, null, false);
                    return new MyViewHolderPic(view);
                }

                @Override
                public void onBindData(BaseViewHolder holder, int position) {
                    final MyViewHolderPic h = (MyViewHolderPic) holder;
                    ImageUtil.ShowIamge(h.pic, UrlConfig.BASE_IMAGE_PATH + array.get(position).toString());
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Every thumbnail gives the browser the row's whole list of paths
                            // under the key images.
                            ArrayList<String> imgList = Helper.getList(array);
                            bundle.putSerializable("images", imgList);
                            startActivity(ImageBrowserActivity.class, "相册", bundle);
                        }
                    });
                }
            });
        } else {
            h.rec.setVisibility(View.GONE);
        }
        // A replay_state of 1 means the submission has a reply, which is shown from the replay_
        // fields of the same object.
        if (jsonObject.getString("replay_state").equals("1")) {
            final String  teaHead=jsonObject.getString("replay_user_logo");
            if (!StringUtils.isEmpty(teaHead)) {
                ImageUtil.ShowHeader(h.teacherHead, UrlConfig.BASE_IMAGE_PATH + teaHead);
            }
            long time_replay=jsonObject.getLongValue("replay_date");
            // A reply date that is missing or not positive leaves the reply time text as it is.
            if (time_replay>0) {
                h.replayTime.setText(TimerHelper.getFromatDate("MM月dd日 hh:mm", time_replay / 1000));
            }
            h.teacherName.setText(jsonObject.getString("replay_user_name"));
            h.txtMark.setText(jsonObject.getString("replay_content"));
            h.replayView.setVisibility(View.VISIBLE);
            h.replay.setText("已批复");
            // A row reused from an unreplied entry drops that entry's reply taps.
            h.itemView.setOnClickListener(null);
            h.replay.setOnClickListener(null);
        }else
        {
            h.replayView.setVisibility(View.GONE);
            // The reply actions are attached only when the stored user type is 30; for any other
            // type the row shows the unreplied label and gets no new handlers.
            if( SpfHelper.getInstance(this).getUserType()==30) {
                h.replay.setText("批复");
                // The row opens the reply screen of the submission's own form: 0 text, 1 pictures, 2 video, 3 voice.
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The reply screen receives the submission id and the child id as ints,
                        // taken from the same row object.
                        bundle.putInt("id", jsonObject.getIntValue("id"));
                        bundle.putInt("children_id", jsonObject.getIntValue("children_id"));
                        // Any submit_type outside 0 to 3 makes the array index throw
                        // ArrayIndexOutOfBoundsException when the row is tapped.
                        startActivity(new Class[]{TeacherReplyWordActivity.class, TeacherReplyPicActivity.class, TeacherReplyMovieActivity.class, TeacherReplySoundActivity.class}[jsonObject.getIntValue("submit_type")], "批复", bundle);
                    }
                });
                //弹窗
                h.replay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new dialog is built on each tap and filled from the row captured at
                        // bind time: the child's header, the name, and the same submission line as
                        // the row.
                        View view_dia = LayoutInflater.from(HomeWorkReplyActivity.this).inflate(R.layout.dialog_replay_homework, null, false);
                        final AlertDialog dialog = new AlertDialog.Builder(HomeWorkReplyActivity.this).setView(view_dia).show();
                        ImageView childrenHeader = (ImageView) view_dia.findViewById(R.id.head);
                        TextView childrenname = (TextView) view_dia.findViewById(R.id.name);
                        TextView submit_time = (TextView) view_dia.findViewById(R.id.submit_time);
                        TextView reply = (TextView) view_dia.findViewById(R.id.reply);
                        final EditText content = (EditText) view_dia.findViewById(R.id.content);
                        ImageUtil.ShowHeader(childrenHeader, UrlConfig.BASE_IMAGE_PATH + strHead);
                        childrenname.setText(jsonObject.getString("children_name"));
                        submit_time.setText(jsonObject.getString("submit_user_name")+"提交于" + TimerHelper.getFromatDate("MM月dd日 hh:mm", time / 1000));
                        reply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is passed along so that only a successful post closes
                                // it, and the typed text is sent even when it is empty.
                                replayHomework(content.getText().toString(), jsonObject.getString("id"), dialog);
                            }
                        });
                    }
                });
            }
            else
            {
                h.replay.setText("未批复");
            }
        }


    }

    /**
     * Posts the reply text, the submission id and the current user's id, name and logo from
     * SpfHelper; the dialog is dismissed only in success, so it stays open if the post does not
     * succeed.
     */
    private void replayHomework(String replay_content, String homework_submit_id, final AlertDialog dialog) {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("replay_content", replay_content);
        para.addBodyParameter("replay_user_id", SpfHelper.getInstance(this).getMyUserId() + "");
        para.addBodyParameter("replay_user_name", SpfHelper.getInstance(this).getMyUsername());
        para.addBodyParameter("replay_user_logo", SpfHelper.getInstance(this).getLogoPath());
        para.addBodyParameter("replay_content", replay_content);
        para.addBodyParameter("id", homework_submit_id);
        HttpUtil.post(this, UrlConfig.TEACHER_REPLY_HOMEWORK, para, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The list is reloaded before the dialog closes, so the row that was just replied
                // to comes back in its replied state.
                getData();
                dialog.dismiss();
                showCustomToast("批复成功！", R.drawable.ico_success);
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    /**
     * Clears the list and rebinds it first, so old rows disappear while the request is pending.
     */
    private void getData() {
        homeworkList.clear();
        recyclerView.setDataSource(homeworkList);
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", report_id);
        params.addBodyParameter("user_id", SpfHelper.getInstance(this).getMyUserId() + "");
        params.addBodyParameter("user_type", SpfHelper.getInstance(this).getUserType() + "");
        params.addBodyParameter("submit_state", "1");
        params.addBodyParameter("report_id", report_id + "");
        params.addBodyParameter("course_id",course_id);
        params.addBodyParameter("user_type","40");
        HttpUtil.post(this, UrlConfig.HOME_WORK_LIST, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // A non-empty array is copied into homeworkList and also bound directly, so
                // adapter positions match homeworkList; a null or empty result hides the list.
                JSONArray list = JSON.parseArray(result);
                if (list != null && list.size() > 0) {
                    homeworkList.addAll(list);
                    recyclerView.setDataSource(list);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setDataSource(list);
                    recyclerView.setVisibility(View.GONE);
                }


            }

            @Override
            public void complete(String result) {

            }
        });
    }


    /**
     * Holds the views of one submission row, including the nested picture grid and the reply
     * section; its onClick and onLongClick do nothing, so taps are handled only by the listeners
     * set in onBindData.
     */
    public class MyViewHolder extends BaseViewHolder {
        private ImageView head;
        private TextView name,submit_time, content, teacherName,replayTime,txtMark;
        private ImageView teacherHead;
        private View  replayView;
        private RecyclerView rec;
        private TextView replay;

        public MyViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            name = (TextView) itemView.findViewById(R.id.name);
            submit_time=(TextView) itemView.findViewById(R.id.submit_time);
            content = (TextView) itemView.findViewById(R.id.content);
            rec = (RecyclerView) itemView.findViewById(R.id.rec);
            teacherHead = (ImageView) itemView.findViewById(R.id.teacherHead);
            teacherName = (TextView) itemView.findViewById(R.id.teacherName);
            replayTime=(TextView) itemView.findViewById(R.id.replayTime);
            txtMark = (TextView) itemView.findViewById(R.id.txtMark);
            replayView = itemView.findViewById(R.id.replayView);
            replay = (TextView) itemView.findViewById(R.id.replay);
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
     * Holds the single image view of one thumbnail in a row's picture grid.
     */
    private class MyViewHolderPic extends BaseViewHolder {
        private ImageView pic;

        public MyViewHolderPic(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.pic);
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
