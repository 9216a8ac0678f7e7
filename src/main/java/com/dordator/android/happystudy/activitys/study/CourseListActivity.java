/*
 * Shows a month calendar with the courses of one day listed beneath it. On start and after each
 * month arrow, getData posts for a month of courses, keeps the reply in courseList, hands it to
 * the calendar and copies today's entries into courseSchedule for the list. Tapping a calendar day
 * filters courseList again into a new courseSchedule for that day. The list always binds rows from
 * courseSchedule; when it is empty the list is hidden and noticetext is shown instead.
 */
package com.dordator.android.happystudy.activitys.study;

import android.graphics.Canvas;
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
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.HttpUtil;
import com.dordator.android.happystudy.base.utils.ImageUtil;
import com.dordator.android.happystudy.calendar.CalendarView;
import com.dordator.android.happystudy.im.util.SpfHelper;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;
import com.dordator.android.weight.listViews.manager.FullyLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_date)
public class CourseListActivity extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.monthDateView)
    private CalendarView monthDateView;

    @ViewInject(R.id.iv_left)
    private ImageView iv_left;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.date_text)
    private TextView tv_date;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.noticetext)
    private TextView noticetext;
    private List<Integer> dateList;

    /**
     * Whole reply for the requested month; each entry is matched on its "course_date" string. It
     * is null if the reply parsed to no array.
     */
    private JSONArray courseList;
    /**
     * Entries of the chosen day and the array the list binds from, so onBindData reads positions
     * from it; each filter builds a new array and passes it to setDataSource.
     */
    private JSONArray courseSchedule;
    /**
     * Taken from the "classId" extra; it stays 0 without extras, which makes getData use the
     * per-user query.
     */
    private int classId;

    @Override
    protected void init() {
        dateList=new ArrayList<>();
        dateList.add(10);
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){

            classId=bundle.getInt("classId");
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        // The list starts on this empty array; courseSchedule stays null until a reply or a day
        // tap, so no row can bind before then.
        courseList=new JSONArray();
        recyclerView.setDataSource(courseList);
        recyclerView.setDelegate(this);
        recyclerView.getRecyclerView().setLayoutManager(new FullyLinearLayoutManager(this,1,true));
        recyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));//添加分割线
        initEvent();
        // First load is the current month in "yyyy-MM" form.
        getData(formatter.format(new Date()));
    }
    private void initEvent(){
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickLeftMonth returns a "year-month" string; the two parts build the header as
                // year 年 month 月.
                String[] yearMonth=monthDateView.clickLeftMonth().split("-");
                tv_date.setText(yearMonth[0]+"年"+yearMonth[1]+"月");

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Moves the calendar to day 1 of that month. A parse failure jumps to the
                    // empty catch, so neither the calendar nor the data changes.
                    monthDateView.setCalendarData(dateFormat.parse(yearMonth[0]+"-"+yearMonth[1]+"-1"));
                    // Parsing then formatting with "yyyy-MM" pads the month, so a month part "3"
                    // is sent as "03".
                    getData(formatter.format(formatter.parse(yearMonth[0]+"-"+yearMonth[1])));
                }catch (Exception ex){

                }
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] yearMonth=monthDateView.clickRightMonth().split("-");
                tv_date.setText(yearMonth[0]+"年"+yearMonth[1]+"月");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {

                    // Here the request goes out before the calendar moves. Both calls share one
                    // try, so a parse error on this line also skips setCalendarData.
                    getData(formatter.format(formatter.parse(yearMonth[0]+"-"+yearMonth[1])));
                    monthDateView.setCalendarData(dateFormat.parse(yearMonth[0]+"-"+yearMonth[1]+"-1"));
                }catch (Exception ex){

                }
            }
        });
        monthDateView.setOnItemClickListener(new CalendarView.OnCalenderItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // A fresh array per tap, so the list gets a new source instead of a changed one.
                courseSchedule=new JSONArray();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if(courseList!=null&&courseList.size()>0){
                    for (int i = 0; i < courseList.size(); i++) {
                        JSONObject obj=courseList.getJSONObject(i);
                        // Plain string equality, so course_date must use the same zero-padded
                        // "yyyy-MM-dd" form as the tapped day.
                        if(obj.getString("course_date").equals(format.format(downDate))){
                            courseSchedule.add(obj);
                        }

                    }
                }
                if(courseSchedule.size()==0){
                    recyclerView.setVisibility(View.GONE);
                    noticetext.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    noticetext.setVisibility(View.GONE);
                }
                recyclerView.setDataSource(courseSchedule);
            }
        });
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent; one layout serves every row.
        View convertView= LayoutInflater.from(this).inflate(R.layout.list_item_course, null, false);
        return new MyViewHolder(convertView);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int position) {
        MyViewHolder holder=(MyViewHolder)baseViewHolder;
        JSONObject obj = courseSchedule.getJSONObject(position);
        // Rows carrying a "noData" key show only name and date. Visibility is set in both branches
        // because holders are reused between row kinds.
        if(obj.containsKey("noData")){
            holder.pic.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.teacher.setVisibility(View.GONE);
            holder.name.setText(obj.getString("course_name"));
            holder.course_date.setText(obj.getString("course_date"));
        }else {
            holder.pic.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.teacher.setVisibility(View.VISIBLE);
            holder.name.setText(obj.getString("course_name"));

            String strContent="";
            // Builds e.g. "title 8:00至9:30" from title, starttime, "至" and endtime.
            strContent=obj.getString("title")+" "+obj.getString("starttime")+"至"+obj.getString("endtime");
            holder.content.setText(strContent);
            holder.teacher.setText(obj.getString("teacher_name"));
            holder.course_date.setText(obj.getString("course_date"));
            // logo_path is relative and gets BASE_IMAGE_PATH in front.
            ImageUtil.ShowHeader(holder.pic, UrlConfig.BASE_IMAGE_PATH + obj.getString("logo_path"));
        }
    }

    /**
     * Caches the five views of list_item_course; its click handlers do nothing.
     */
    public class MyViewHolder extends BaseViewHolder{
        private TextView name;
        private TextView content;
        private TextView teacher;
        private ImageView pic;

        private TextView course_date;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            teacher = (TextView) itemView.findViewById(R.id.teacher);
            pic = (ImageView) itemView.findViewById(R.id.pic);
            course_date=(TextView) itemView.findViewById(R.id.course_date);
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
     * With classId above 0 it posts course_id to COURSE_CLASS_BY_DATE and formatDate is not sent.
     * Otherwise it posts the stored user id, user type and month to APP_CLASS_BY_DATE.
     */
    private void getData(String formatDate){
        // Empties the current array at once, so a day tapped before the response arrives matches
        // nothing. A reply that parsed to no array left courseList null.
        if(courseList!=null)courseList.clear();
        EGRequestParams para = new EGRequestParams();
        String url="";
        if(classId>0){
            para.addBodyParameter("course_id",classId+"");
            url=UrlConfig.COURSE_CLASS_BY_DATE;
        }else {
            url=UrlConfig.APP_CLASS_BY_DATE;
            para.addBodyParameter("id", SpfHelper.getInstance(this).getMyUserId()+"");
            para.addBodyParameter("user_type",SpfHelper.getInstance(this).getUserType()+"");
            para.addBodyParameter("course_month", formatDate);
        }

        HttpUtil.post(this,url,
                para, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        // Replaces the field with the new array; the calendar and day taps use
                        // this one from now on.
                        courseList= JSON.parseArray(response);
                        courseSchedule=new JSONArray();
                        //默认有个当前日期
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        if(courseList!=null&&courseList.size()>0){
                            for (int i = 0; i < courseList.size(); i++) {
                                JSONObject obj=courseList.getJSONObject(i);
                                // Filters on today's date whatever month was requested, so a past
                                // or future month lists nothing at first.
                                if(obj.getString("course_date").equals(format.format(new Date()))){
                                    courseSchedule.add(obj);
                                }

                            }
                        }
                        // The list gets the new array before its visibility is decided.
                        recyclerView.setDataSource(courseSchedule);
                        if(courseSchedule==null||courseSchedule.size()==0){
                            recyclerView.setVisibility(View.GONE);
                            noticetext.setVisibility(View.VISIBLE);
                        }else{
                            recyclerView.setVisibility(View.VISIBLE);
                            noticetext.setVisibility(View.GONE);
                        }
                        // The calendar gets the full month array, not just today's entries.
                        monthDateView.setCourseSchedulelist(courseList);

                        // After each load the calendar is set to today and the header is rebuilt
                        // from the calendar's own "year-month" string.
                        monthDateView.setCalendarData(new Date());
                        String[] yearMonth=monthDateView.getYearAndmonth().split("-");
                        tv_date.setText(yearMonth[0]+"年"+yearMonth[1]+"月");
                        //刷新重绘
                        monthDateView.draw(new Canvas());

                    }

                    @Override
                    public void complete(String response) {

                    }
                });
    }

}
