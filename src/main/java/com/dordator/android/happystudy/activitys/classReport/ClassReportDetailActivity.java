/*
 * Shows one class report as swipeable pages and lets the user act on it from a toolbar button.
 * init reads the report fields from the launching intent, then picks the tab labels and the button
 * text by user type: type 30 gets five pages and publish or delete, other types get four pages and
 * sign. Two listeners keep the segmented control and the pager on the same page. A button tap goes
 * to deleteReport when state is 1 and to publish otherwise; both post to the server and then
 * update state, the button, observers or the screen. MyPageAdapter builds each page's fragment
 * from the same fields, so they are read before the adapter is set.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.Interface.Get;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.fragments.ReportFragment1;
import com.dordator.android.happystudy.fragments.ReportFragment2;
import com.dordator.android.happystudy.fragments.ReportFragment3;
import com.dordator.android.happystudy.fragments.ReportFragment4;
import com.dordator.android.happystudy.fragments.ReportFragment5;
import com.dordator.android.happystudy.fragments.ReportParentFragment1;
import com.dordator.android.happystudy.fragments.ReportParentFragment2;
import com.dordator.android.happystudy.fragments.ReportParentFragment3;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.happystudy.utils.ReportObsover;
import com.dordator.android.happystudy.weight.AndroidSegmentedControlView;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;

@ContentView(R.layout.activity_class_report_detail)
public class ClassReportDetailActivity extends BaseAppActivity {

    @ViewInject(R.id.controlView)
    private AndroidSegmentedControlView controlView;
    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    private MyPageAdapter adapter;
    /**
     * Tab labels; their length sets the page count and the modulo used for page positions.
     */
    private String[] mItems;

    /**
     * Toolbar action button; its text and visibility depend on user type, info_state, is_creater
     * and state.
     */
    private TextView addmenuoption;
    private int id;//课程id,
    /**
     * A value of 2 hides the toolbar button, and no later code shows it again.
     */
    private int info_state = 0;//课程状态,
    private int report_id;
    /**
     * Read on every button tap to choose between delete and publish; a successful publish sets it
     * to 1, so the next tap deletes.
     */
    public int state ;//:状态 0未发布，1已发布
    //家长端用的参数
    private int children_id;//孩子ID
    /**
     * Only handed on to the page fragments.
     */
    private int zy; //作业
    //老师端用的参数
    private String report_date;
    private String add_date;
    private String add_user_logo;
    private String add_user_name;
    /**
     * For type 30, false hides the toolbar button.
     */
    private boolean is_creater;
    /**
     * Registers the callback that publish runs after a sign-off request succeeds.
     */
    public void onGet(Get get){
        this.get = get;
    }
    private Get get;



    /**
     * Read once in init; 30 selects the teacher pages and actions, 40 selects the sign-off request
     * in publish, and other values get the parent pages.
     */
    private int userType;
    @Override
    protected void init() {
        // Read first, because the button text, the tab set and the page fragments all depend on
        // it.
        userType = SpfHelper.getInstance(ClassReportDetailActivity.this).getUserType();
        setCustomView(R.layout.menu_course);
        addmenuoption = (TextView)toolbar.findViewById(R.id.addmenuoption);
        TextView addmenutitle = (TextView)toolbar.findViewById(R.id.addmenutitle);
        addmenuoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when the tap happens, not the value at setup, so a report
                // published on this screen is deleted on the next tap.
                if(ClassReportDetailActivity.this.state==1){
                    deleteReport(report_id);
                }else {
                    publish();
                }
            }
        });
        // Without extras state stays 0, so a tap goes to publish.
        state=0;
        Bundle bundle = getIntent().getExtras();
        // report_date arrives as yyyy-MM-dd and is shown in the title as month and day only.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日");
        if(bundle!=null){
            id = bundle.getInt("id");
            info_state = bundle.getInt("info_state");
            report_id = bundle.getInt("report_id");
            state = bundle.getInt("state");
            children_id = bundle.getInt("children_id");
            zy = bundle.getInt("zy");

            report_date = bundle.getString("report_date");
            add_date = bundle.getString("add_date");
            add_user_logo = bundle.getString("add_user_logo");
            add_user_name = bundle.getString("add_user_name");
            is_creater = bundle.getBoolean("is_creater");
            if(info_state == 2 ){
                addmenuoption.setVisibility(View.GONE);
            }
            // A missing or malformed date throws inside parse and is swallowed, leaving the title
            // unchanged.
            try {
                addmenutitle.setText(sdf1.format(sdf.parse(report_date))+"课报");
            }catch (Exception e){
            }


            if(userType==30){//教师端显示“删除”/“发布”按钮，家长端显示“签收”按钮
                // Only the creator may publish or delete; other teachers get no button.
                if(is_creater ==false){
                    addmenuoption.setVisibility(View.GONE);
                }
                if(state==1){
                    addmenuoption.setText("删除");
                }else {
                    addmenuoption.setText("发布");
                }


            }else{
                // Other user types see a sign button, which also goes to publish.
                addmenuoption.setText("签收");
            }
        }
        //初始化一些信息

        try{

            // Identifiers "1" to "5" are one-based page numbers that newSelection turns into pager
            // indexes.
            if(userType==30){
                mItems = new String[]{ "学习内容", "学生考勤", "课堂表现", "家庭作业","课报反馈"};
                controlView.setItems(mItems, new String[]{ "1", "2", "3", "4","5"});
            }else{
                // When state is 1 the report is already signed or final for this role, so the sign
                // button is hidden.
                if(state==1) {
                    addmenuoption.setVisibility(View.GONE);
                }
                // The parent set has no attendance page, so it has four pages and the feedback
                // page moves to index 3.
                mItems = new String[]{ "学习内容", "课堂表现", "家庭作业","课报反馈"};
                controlView.setItems(mItems, new String[]{ "1", "2", "3", "4"});
            }

            // Matches the pager, which starts on page 0.
            controlView.setDefaultSelection(0);
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // Created after mItems is set, since getCount, getItem and getPageTitle all read it.
        adapter = new MyPageAdapter(getSupportFragmentManager());
        pager.setPadding(0,5,0,5);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Keeps the segmented control in step when the user swipes.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The modulo keeps the index inside mItems; because getCount equals
                    // mItems.length, the position is already in range.
                    controlView.setSelection(position % mItems.length);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The reverse direction: a segment tap moves the pager.
        controlView.setOnSelectionChangedListener(new AndroidSegmentedControlView.OnSelectionChangedListener() {
            @Override
            public void newSelection(String identifier, String value) {
                int position=Integer.parseInt(value);
                // Identifiers are one-based, so the segment with value "3" selects page index 2.
                pager.setCurrentItem(position - 1);
            }
        });

    }

    /**
     * Type 30 with state 0 confirms first and then publishes; type 40 signs at once with no
     * dialog; any other case does nothing.
     */
    private void publish(){
        if(userType==30){//老师端发布课报
            if (state==0){
                // The dialog's message view can only be found after show(), and it is looked up to
                // set its text size to 14.
                TextView message = (TextView) new AlertDialog.Builder(this)
                        .setMessage("确定要发布课报，发布之后不能修改？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EGRequestParams para = new EGRequestParams();
                                // The publish request carries only the report id.
                                para.addBodyParameter("id",report_id+"");
                                HttpUtil.post(ClassReportDetailActivity.this, UrlConfig.REPORT_KEBAO, para, new HttpUtil.Ok() {
                                    @Override
                                    public void success(String str) {
                                        showCustomToast("课报发布成功！", R.drawable.ico_success);
                                        // Switches this screen to the published state and tells
                                        // ReportObsover listeners the report changed; the button
                                        // becomes delete.
                                        state=1;
                                        ReportObsover.getInstances().sendChage();
                                        addmenuoption.setText("删除");
                                    }

                                    @Override
                                    public void complete(String str) {

                                    }
                                });
                                // The dialog closes as soon as the request is sent, without
                                // waiting for the reply.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }

                        }).show()
                        .findViewById(android.R.id.message);
                message.setTextSize(14);
            }
        }else if(userType==40){
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("course_id",id+"");
            para.addBodyParameter("report_id",report_id+"");
            // The signer is the logged-in user from SpfHelper; the child comes from the intent
            // extras.
            para.addBodyParameter("sign_user_id",SpfHelper.getInstance(ClassReportDetailActivity.this).getMyUserId()+"");
            para.addBodyParameter("children_id",children_id+"");
            HttpUtil.post(ClassReportDetailActivity.this, UrlConfig.REPORT_SAVE, para, new HttpUtil.Ok() {
                @Override
                public void success(String str) {
                    showCustomToast("签收成功！", R.drawable.ico_success);
                    // Hides the button so the report cannot be signed again, then runs the
                    // callback registered with onGet.
                    addmenuoption.setVisibility(View.GONE);
                    get.get();
                }

                @Override
                public void complete(String str) {

                }
            });
        }
    }

    /**
     * The parameter has the same name as the field and receives the field's value from the button
     * tap.
     */
    private void deleteReport(int report_id){
        new AlertDialog.Builder(this)
                .setMessage("删除之后不可恢复，确定要删除课报？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog before the request is sent.
                        dialog.dismiss();
                        EGRequestParams para = new EGRequestParams();
                        para.addBodyParameter("course_id",id+"");
                        para.addBodyParameter("id",report_id+"");
                        HttpUtil.post(ClassReportDetailActivity.this, UrlConfig.DELETE_REPORT, para, new HttpUtil.Ok() {
                            @Override
                            public void success(String str) {
                                showCustomToast("删除成功！");
                                // The list screen needs only the course id and info_state.
                                Bundle bundle = new Bundle();
                                bundle.putInt("id",id);
                                bundle.putInt("info_state",info_state);
                                // Opens the report list for the same course after deletion, in
                                // place of the deleted report.
                                startActivity(ClassReportActivity.class,"学习课报",bundle);
                                // Closes this screen so Back does not return to the deleted
                                // report.
                                finish();

                            }
                            @Override
                            public void complete(String str) {

                            }
                        });

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }


    /**
     * Builds page fragments from the activity's fields. FragmentPagerAdapter keeps fragments it
     * has already created, so a fragment keeps the arguments it was first given even after state
     * changes.
     */
    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            Fragment f = null;
            // A fresh bundle for each page, holding the field values at the moment the page is
            // built.
            Bundle bundle = new Bundle();
            bundle.putInt("id",id);
            bundle.putInt("report_id",report_id);
            bundle.putInt("state",state);
            bundle.putInt("info_state",info_state);
            bundle.putInt("children_id",children_id);
            bundle.putInt("zy",zy);
            // The author and date strings go only to teacher pages.
            if(userType==30){
                bundle.putString("report_date",report_date);
                bundle.putString("add_date",add_date);
                bundle.putString("add_user_logo",add_user_logo);
                bundle.putString("add_user_name",add_user_name);
            }
            // Teacher pages 0 to 4 map to ReportFragment1 to ReportFragment5. Parent pages 0 to 2
            // use the parent fragments, and page 3 reuses ReportFragment5 for feedback.
            switch (position % mItems.length) {
                case 0:
                    if(userType==30) {
                        f = new ReportFragment1();
                        f.setArguments(bundle);
                    }else{
                        f = new ReportParentFragment1();
                        bundle.putInt("state",state);
                        f.setArguments(bundle);
                    }
                    break;
                case 1:
                    if(userType==30){
                        f = new ReportFragment2();
                        f.setArguments(bundle);
                    }else{
                        f=new ReportParentFragment2();
                        f.setArguments(bundle);
                    }
                    break;
                case 2:
                    if(userType==30){
                        f = new ReportFragment3();
                        f.setArguments(bundle);
                    }else{
                        f=new ReportParentFragment3();
                        f.setArguments(bundle);
                    }
                    break;
                case 3:
                    if(userType==30){
                        f =new ReportFragment4();
                        f.setArguments(bundle);
                    }else{
                        f = new ReportFragment5();
                        f.setArguments(bundle);
                    }
                    break;
                // Reached only with five tabs, that is, for type 30.
                case 4:
                    if(userType==30){
                        f = new ReportFragment5();
                        f.setArguments(bundle);
                    }
                    break;
                default: break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems[position % mItems.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // 5 pages for type 30, 4 for the others.
            return mItems.length;
        }
    }
    /**
     * Holds the head, select and name views found in an item view; its click and long-click
     * handlers do nothing.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView head;
        private ImageView select;
        private TextView name;
        /**
         * item的view
         *
         * @param itemView
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.head);
            select = (ImageView) itemView.findViewById(R.id.select);
            name = (TextView) itemView.findViewById(R.id.name);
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
