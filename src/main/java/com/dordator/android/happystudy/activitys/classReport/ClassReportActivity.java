/*
 * Lists the class reports ("课报") of one course in a two-column grid, with a teacher view when the
 * stored user type is 30 and a parent view otherwise. init reads the course id and info_state from
 * the intent, and onResume clears both lists and refetches, so the grid reloads each time the
 * screen returns. The list delegate methods getItemViewHolder and onBindData pick the row layout
 * and data by the same userType test. Teachers can add, publish and delete reports from here, and
 * each action that changes the server list clears and refetches the same lists. Tapping a row
 * opens ClassReportDetailActivity with the report fields in a Bundle.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.study.StudentDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.weight.MyDatePickerDialog;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 班课报告界面
 */
@ContentView(R.layout.activity_class_report)
public class ClassReportActivity extends BaseAppActivity implements UITableViewDelegate {
    /**
     * The grid of report cards; its data source is teaList or parList, chosen by userType, and
     * this activity is its delegate.
     */
    @ViewInject(R.id.listView)
    private RecyclerView recyclerView;
    private ListView mListView;
    /**
     * Course status from the intent extras (0 when absent); 1 is the only value that shows the add
     * menu and allows deleting, and it is passed on to every detail screen.
     */
    private int info_state = 0;
    /**
     * Created once with the activity, so the add dialog's starting date is the moment the activity
     * was built, not the moment the menu is tapped.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * y, m and d hold the add dialog's date; m is 1-based (January is 1) because it is set from
     * Calendar.MONTH + 1.
     */
    private int y;
    private int m;
    private int d;

    @Override
    protected void init() {
        // Without extras, id stays 0 and info_state stays 0, so the requests send course id 0 and
        // the teacher add menu is hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getInt("id");
            info_state = bundle.getInt("info_state");
        }
        // userType is read once here; every later branch (request, layout, binding, menu) uses
        // this value, so a role change needs a new activity.
        userType = SpfHelper.getInstance(this).getUserType();
        // Both lists always exist, even though only one is shown, because onResume and the refresh
        // callbacks clear both unconditionally.
        teaList = new JSONArray();
        parList = new JSONArray();
        // This three-column manager is always replaced by the two-column one in the branches
        // below; both roles end up with two columns.
        recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 3));
        if (userType == 30) {
            recyclerView.setDataSource(teaList);
            recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setDataSource(parList);
            recyclerView.getRecyclerView().setLayoutManager(new GridLayoutManager(this, 2));
        }
        recyclerView.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before getData keeps rows from being duplicated, since the success callbacks
        // append with addAll rather than replace.
        teaList.clear();
        parList.clear();
        getData();
    }

    /**
     * Course id from the intent; it is sent as "id" or "course_id" in every request and passed as
     * "id" to detail screens.
     */
    private int id;
    /**
     * 30 selects the teacher behaviour everywhere in this class; any other value is treated as a
     * parent.
     */
    int userType;
    private JSONArray teaList;
    private JSONArray parList;

    /**
     * Teachers get a bare JSON array from TEACHER_REPORT_LIST; parents go through getParKebao.
     * Both paths append to a list that onResume or a caller has just cleared.
     */
    private void getData() {

        EGRequestParams params = new EGRequestParams();
        if (userType == 30) {
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("teacher_id", "" + SpfHelper.getInstance(this).getMyUserId());
            HttpUtil.post(this, UrlConfig.TEACHER_REPORT_LIST, params, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // The teacher response must be a JSON array at its top level; each element
                    // becomes one teacher row read in onBindData.
                    JSONArray list = JSON.parseArray(response);
                    teaList.addAll(list);
                    // Setting the data source again after addAll is what makes the grid show the
                    // new rows.
                    recyclerView.setDataSource(teaList);
                }

                @Override
                public void complete(String response) {
                }
            });
        } else {
            getParKebao();
        }

    }

    /**
     * Fetches the parent's reports for this course; the response is an object whose "reportList"
     * field holds the array, unlike the bare array of the teacher endpoint.
     */
    private void getParKebao() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("parent_id", "" + SpfHelper.getInstance(this).getMyUserId());
        para.addBodyParameter("course_id", "" + id);
        HttpUtil.post(ClassReportActivity.this, UrlConfig.PARENT_REPORT_LIST, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject json = JSON.parseObject(response);
                // reportList is read as a string and parsed again, so the field may come back
                // either as an embedded array or as a JSON text.
                JSONArray parts = JSON.parseArray(json.getString("reportList"));
                parList.addAll(parts);
                recyclerView.setDataSource(parList);
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    /**
     * Parent row holder: a head image, title and name, plus four ok or wrong icons for attendance,
     * signing, homework submission and review.
     */
    public class MyViewHolder extends BaseViewHolder {
        private TextView title;
        private TextView add_user_name;
        private View linContent;
        private ImageView head;
        private ImageView iv_kq;
        private ImageView iv_qs;
        private ImageView iv_zy;
        private ImageView iv_pf;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            add_user_name = (TextView) itemView.findViewById(R.id.add_user_name);
            linContent = itemView.findViewById(R.id.linContent);
            head = (ImageView) itemView.findViewById(R.id.head);
            iv_kq = (ImageView) itemView.findViewById(R.id.iv_kq);
            iv_qs = (ImageView) itemView.findViewById(R.id.iv_qs);
            iv_zy = (ImageView) itemView.findViewById(R.id.iv_zy);
            iv_pf = (ImageView) itemView.findViewById(R.id.iv_pf);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder holder;
        if (userType == 30) {
            view = LayoutInflater.from(this).inflate(R.layout.list_item_teacher_report, null, false);
            holder = new MyViewHolder2(view);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.list_item_class_report, null, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    /**
     * Parent rows whose position is below this value are bound as child cards instead of report
     * cards; as a field it starts at 0.
     */
    private int childCount;

    @Override
    public void onBindData(BaseViewHolder viewHolder, final int position) {
        if (userType == 30) {
            //老师
            MyViewHolder2 holder = (MyViewHolder2) viewHolder;
            holder.linContent.setVisibility(View.VISIBLE);
            final JSONObject jsonObject = (JSONObject) teaList.get(position);
            // Each label is "done/total", for example real_number 18 and all_number 20 show
            // "18/20". A missing key reads as 0 through getIntValue.
            holder.kqstate.setText(jsonObject.getIntValue("real_number") + "/" + jsonObject.getIntValue("all_number"));
            holder.qsstate.setText(jsonObject.getIntValue("sign_number") + "/" + jsonObject.getIntValue("all_sign_number"));
            holder.zystate.setText(jsonObject.getIntValue("sub_homework_number") + "/" + jsonObject.getIntValue("homework_number"));
            // The review ratio uses submitted homework as its total, so reviewed homework is
            // counted out of submitted, not out of assigned.
            holder.pfstate.setText(jsonObject.getIntValue("replay_homework_number") + "/" + jsonObject.getIntValue("sub_homework_number"));
            holder.add_user_name.setText(jsonObject.getString("add_user_name"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
            try {
                // Converts the server's yyyy-MM-dd date into a month-and-day label. If parsing
                // fails, only the stack trace is printed and content is not set, so it keeps
                // whatever text the recycled view had.
                holder.content.setText(simpleDateFormat.format(format.parse(jsonObject.getString("report_date"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String user_id = "" + SpfHelper.getInstance(this).getMyUserId();
            ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + jsonObject.getString("add_user_logo"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putInt("report_id", jsonObject.getIntValue("id"));
                    bundle.putInt("state", jsonObject.getIntValue("course_state"));
                    bundle.putInt("info_state", info_state);
                    bundle.putString("report_date", jsonObject.getString("report_date"));
                    bundle.putString("add_date", jsonObject.getString("add_date"));
                    bundle.putString("add_user_logo", jsonObject.getString("add_user_logo"));
                    bundle.putString("add_user_name", jsonObject.getString("add_user_name"));
                    // The ids are compared as strings, so the detail screen gets is_creater true
                    // only when the report's add_user_id equals the logged-in user id.
                    bundle.putBoolean("is_creater", (jsonObject.getIntValue("add_user_id") + "").equals((SpfHelper.getInstance(ClassReportActivity.this).getMyUserId() + "")));
                    startActivity(ClassReportDetailActivity.class, "", bundle);
                }
            });
            // course_state 0 marks an unpublished report; it shows the "new" tag and is the only
            // case in which the long-press menu offers publishing.
            if (jsonObject.getIntValue("course_state") == 0) {
                holder.icon_new_tag.setVisibility(View.VISIBLE);
            } else {
                holder.icon_new_tag.setVisibility(View.GONE);
            }

            // Only the report's creator gets the long-press menu.
            if ((jsonObject.getIntValue("add_user_id") + "").equals(user_id)) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // The menu has three entries (view, publish, delete) when course_state is
                        // 0, and two (view, delete) otherwise, so the same index means different
                        // actions.
                        List<String> listItems = new ArrayList<String>();
                        listItems.add("查看课报");
                        if (jsonObject.getIntValue("course_state") == 0)
                            listItems.add("发布课报");
                        listItems.add("删除课报");
                        CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

                        new AlertDialog.Builder(ClassReportActivity.this)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (which == 0) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("id", id);
                                            bundle.putInt("report_id", jsonObject.getIntValue("id"));
                                            bundle.putInt("state", jsonObject.getIntValue("course_state"));
                                            bundle.putString("report_date", jsonObject.getString("report_date"));
                                            bundle.putString("add_date", jsonObject.getString("add_date"));
                                            bundle.putString("add_user_logo", jsonObject.getString("add_user_logo"));
                                            bundle.putInt("info_state", info_state);
                                            bundle.putString("add_user_name", jsonObject.getString("add_user_name"));
                                            bundle.putBoolean("is_creater", (jsonObject.getIntValue("add_user_id") + "").equals((SpfHelper.getInstance(ClassReportActivity.this).getMyUserId() + "")));
                                            startActivity(ClassReportDetailActivity.class, "课报", bundle);
                                        }
                                        // Index 1 is "publish" in the three-entry menu and
                                        // "delete" in the two-entry one, so course_state is
                                        // checked again to pick the action.
                                        if (which == 1) {
                                            if (jsonObject.getIntValue("course_state") == 0) {
                                                publish(jsonObject.getIntValue("id"));
                                            } else {
                                                deleteReport(jsonObject.getIntValue("id"));
                                            }

                                        }
                                        // Index 2 exists only in the three-entry menu, where it is
                                        // "delete".
                                        if (which == 2) {
                                            deleteReport(jsonObject.getIntValue("id"));
                                        }
                                    }
                                }).show();
                        // Returning true consumes the long press, so the item's click listener
                        // does not also open the detail screen.
                        return true;
                    }
                });
            } else {
                // Holders are recycled, so the listener is cleared explicitly; otherwise a row
                // bound earlier for the creator would keep its menu on someone else's report.
                holder.itemView.setOnLongClickListener(null);
            }
        } else {
            //家长
            MyViewHolder holder = (MyViewHolder) viewHolder;
            final JSONObject object = (JSONObject) parList.get(position);
            // Positions below childCount show a child card: details hidden, child's photo and
            // name, and a tap opens StudentDetailActivity for that child id.
            if (position < childCount) {
                holder.linContent.setVisibility(View.GONE);
                String strHead = UrlConfig.BASE_IMAGE_PATH + object.getString("logo_path");
                ImageUtil.ShowHeader(holder.head, strHead);
                holder.title.setText(object.getString("real_name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", object.getIntValue("id"));
                        startActivity(StudentDetailActivity.class, object.getString("real_name"), bundle);
                    }
                });
            } else {
                ImageUtil.ShowHeader(holder.head, UrlConfig.BASE_IMAGE_PATH + object.getString("children_logo"));
                holder.linContent.setVisibility(View.VISIBLE);
                holder.add_user_name.setText(object.getString("children_name"));
                // Sets the raw date first so the row still shows a date if the reformat below
                // throws ParseException.
                holder.title.setText(object.getString("report_date"));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
                try {
                    holder.title.setText(simpleDateFormat.format(format.parse(object.getString("report_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only the value 1 shows the ok icon; 0, any other value and a missing key (read
                // as 0) all show the wrong icon.
                if (1 == object.getIntValue("kq_state")) {
                    holder.iv_kq.setImageResource(R.drawable.icon_kb_ok);
                } else {
                    holder.iv_kq.setImageResource(R.drawable.icon_kb_wrong);
                }
                if (1 == object.getIntValue("sign_state")) {
                    holder.iv_qs.setImageResource(R.drawable.icon_kb_ok);
                } else {
                    holder.iv_qs.setImageResource(R.drawable.icon_kb_wrong);
                }
                if (1 == object.getIntValue("submit_state")) {
                    holder.iv_zy.setImageResource(R.drawable.icon_kb_ok);
                } else {
                    holder.iv_zy.setImageResource(R.drawable.icon_kb_wrong);
                }
                if (1 == object.getIntValue("replay_state")) {
                    holder.iv_pf.setImageResource(R.drawable.icon_kb_ok);
                } else {
                    holder.iv_pf.setImageResource(R.drawable.icon_kb_wrong);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        bundle.putInt("report_id", object.getIntValue("id"));
                        // Parents pass sign_state as "state" and submit_state as "zy", while
                        // teacher rows pass course_state as "state", so the detail screen receives
                        // different meanings for the same key.
                        bundle.putInt("state", object.getIntValue("sign_state"));
                        bundle.putInt("children_id", object.getIntValue("children_id"));
                        bundle.putString("report_date", object.getString("report_date"));
                        bundle.putInt("zy", object.getIntValue("submit_state"));
                        bundle.putInt("info_state", info_state);
                        startActivity(ClassReportDetailActivity.class, "课报", bundle);
                    }
                });
            }
        }
    }

    /**
     * Deleting is allowed only while info_state is 1; otherwise a toast says the class has ended.
     * After the user confirms, the report is deleted on the server, and on success both lists are
     * cleared and refetched.
     */
    private void deleteReport(final int report_id) {
        if (info_state == 1) {
            new AlertDialog.Builder(ClassReportActivity.this)
                    .setMessage("删除之后不可恢复，确定要删除课报内容？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            EGRequestParams para = new EGRequestParams();
                            para.addBodyParameter("course_id", "" + id);
                            para.addBodyParameter("id", "" + report_id);
                            HttpUtil.post(ClassReportActivity.this, UrlConfig.DELETE_REPORT, para, new HttpUtil.Ok() {
                                @Override
                                public void success(String response) {
                                    showCustomToast("删除成功 ！");
                                    teaList.clear();
                                    parList.clear();
                                    getData();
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
        } else {
            showCustomToast("该班级已结课，不能删除课报！");
        }
    }

    /**
     * Teacher row holder: creator head and name, a date label, four ratio labels and the "new" tag
     * for unpublished reports.
     */
    public class MyViewHolder2 extends BaseViewHolder {
        private View linContent;
        private ImageView head;
        private TextView content;
        private TextView kqstate;
        private TextView qsstate;
        private TextView zystate;
        private TextView pfstate;
        private ImageView icon_new_tag;
        private TextView add_user_name;

        public MyViewHolder2(View itemView) {
            super(itemView);
            linContent = itemView.findViewById(R.id.linContent);
            head = (ImageView) itemView.findViewById(R.id.head);
            content = (TextView) itemView.findViewById(R.id.content);
            kqstate = (TextView) itemView.findViewById(R.id.kqstate);
            qsstate = (TextView) itemView.findViewById(R.id.qsstate);
            zystate = (TextView) itemView.findViewById(R.id.zystate);
            pfstate = (TextView) itemView.findViewById(R.id.pfstate);
            icon_new_tag = (ImageView) itemView.findViewById(R.id.icon_new_tag);
            add_user_name = (TextView) itemView.findViewById(R.id.add_user_name);
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    //    创建一个 课报
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add menu appears only for a teacher (type 30) on a course whose info_state is 1;
        // returning true still shows the toolbar menu when it is empty.
        if (userType == 30 && info_state == 1)//老师
            mToolbarManager.createMenu(R.menu.menu_add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itme) {
        // Matches on the item's group id, not its item id, so every item in tb_group_add opens the
        // date dialog.
        switch (itme.getGroupId()) {
            case R.id.tb_group_add://添加按钮
                y = calendar.get(Calendar.YEAR);
                // Calendar.MONTH starts at 0, so 1 is added to give the 1-based month the dialog's
                // setDate receives.
                m = calendar.get(Calendar.MONTH) + 1;
                d = calendar.get(Calendar.DAY_OF_MONTH);
                Date date = new Date();
                MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true, date, 2);
                mDialog.setDate(y, m, d);
                mDialog.show();
                mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        y = Integer.parseInt(year);
                        m = Integer.parseInt(month);
                        d = Integer.parseInt(day);
                        // The date string is joined from the dialog's strings as given, so any
                        // zero padding comes from the dialog, not from this code.
                        commitMessage(year + "-" + month + "-" + day);
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(itme);
    }

    /**
     * Creates an empty-titled report for the chosen date, owned by the current user. On success
     * the response body must be the new report's integer id, and the detail screen opens as
     * creator in unpublished state 0.
     */
    private void commitMessage(final String report_date) {
        int teacher_id = SpfHelper.getInstance(this).getMyUserId();
        String teacher_logo_path = SpfHelper.getInstance(this).getLogoPath();
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("course_id", "" + id);
        para.addBodyParameter("title", "");
        para.addBodyParameter("report_date", report_date);
        para.addBodyParameter("add_user_id", "" + teacher_id);
        para.addBodyParameter("add_user_logo", teacher_logo_path);
        HttpUtil.post(ClassReportActivity.this, UrlConfig.ADD_REPORT, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                // Integer.parseInt throws NumberFormatException if the server returns anything
                // other than a plain integer.
                bundle.putInt("report_id", Integer.parseInt(response));
                bundle.putInt("state", 0);
                bundle.putInt("info_state", info_state);
                bundle.putString("report_date", report_date);
                // add_date is sent as epoch milliseconds in a string, unlike the add_date strings
                // taken from server rows.
                bundle.putString("add_date", new Date().getTime() + "");
                bundle.putString("add_user_logo", SpfHelper.getInstance(ClassReportActivity.this).getLogoPath());
                bundle.putString("add_user_name", SpfHelper.getInstance(ClassReportActivity.this).getRealName());
                bundle.putBoolean("is_creater", true);
                startActivity(ClassReportDetailActivity.class, "课报", bundle);
            }

            @Override
            public void complete(String response) {
            }
        });

    }

    // 发布课报
    private void publish(final int report_id) {
        // Asks for confirmation before publishing, because a published report can no longer be
        // edited. On success it shows a toast and refreshes both lists so the "new" tag and the
        // publish menu entry disappear.
        AlertDialog show = new AlertDialog.Builder(ClassReportActivity.this)
                .setMessage("确定要发布课报，发布之后不能修改？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        EGRequestParams para = new EGRequestParams();
                        para.addBodyParameter("id", "" + report_id);
                        HttpUtil.post(ClassReportActivity.this, UrlConfig.REPORT_KEBAO, para, new HttpUtil.Ok() {
                            @Override
                            public void success(String response) {
                                showCustomToast("课报发布成功！", R.drawable.ico_success);
                                teaList.clear();
                                parList.clear();
                                getData();
                            }

                            @Override
                            public void complete(String response) {
                            }
                        });
                        // The dialog is dismissed right after the request is started, without
                        // waiting for its callbacks.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // The message view exists only once show() has built the dialog, so the text size is set
        // after show and not on the builder.
        TextView textView = (TextView) show.findViewById(android.R.id.message);
        textView.setTextSize(14);
    }

}
