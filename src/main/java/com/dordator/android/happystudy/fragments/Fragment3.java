/*
 * Builds the study-circle hub screen. init runs once the fragment's view is injected and wires six
 * layout entries so that each launches its own screen through the base fragment's startActivity,
 * passing a Chinese label with the target class. The only stored state it reads is the user type,
 * which decides whether the growth-archive entry is made visible.
 */
package com.dordator.android.happystudy.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.study.BabyDoc;
import com.dordator.android.happystudy.activitys.study.CourseListActivity;
import com.dordator.android.happystudy.activitys.study.StudyCircleActivity;
import com.dordator.android.happystudy.activitys.study.WhereGoLearnActivity;
import com.dordator.android.happystudy.activitys.study.WhoLearnActivity;
import com.dordator.android.happystudy.activitys.study.WhoTeachActivity;
import com.dordator.android.happystudy.base.BaseAppFragment;
import com.dordator.android.happystudy.im.util.SpfHelper;

/**
 * 学习圈界面
 */
@ContentView(R.layout.fragment3)
public class Fragment3 extends BaseAppFragment {
    //去哪学
    @ViewInject(R.id.wheregolearn)
    private LinearLayout whereGoLearn;
    //谁在教
    @ViewInject(R.id.whoteach)
    private LinearLayout whoTeach;

    //谁在学
    @ViewInject(R.id.wholearn)
    private LinearLayout whoLearn;
    //学习圈
    @ViewInject(R.id.study)
    private RelativeLayout study;
    //课程表
    @ViewInject(R.id.courseList)
    private LinearLayout courseList;

    //成长档案
    @ViewInject(R.id.babyDoc)
    private LinearLayout babyDoc;
    @Override
    protected void init(View mainView) {

        // Only user type 40 makes the growth-archive entry visible. For any other type its
        // visibility is left as the layout sets it.
        if (SpfHelper.getInstance(getActivity()).getUserType()==40){
            babyDoc.setVisibility(View.VISIBLE);
        }

        /**
         * 去哪学
         */
        whereGoLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry follows this pattern: one anonymous listener per entry, calling
                // startActivity with the target class and the same label as the entry's comment.
                startActivity(WhereGoLearnActivity.class, "去哪学");
            }
        });

        /**
         * 谁在教
         */
        whoTeach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WhoTeachActivity.class, "谁在教");
            }
        });


        /**
         * 谁在学
         */
        whoLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WhoLearnActivity.class, "谁在学");
            }
        });


        /**
         * 学习圈
         */
        study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(StudyCircleActivity.class, "学习圈");
            }
        });

        /**
         * 课程表
         */
        courseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CourseListActivity.class, "课程表");
            }
        });


        /**
         * 成长档案
         */
        babyDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is attached whatever the user type, independently of the
                // visibility check at the top of init.
                startActivity(BabyDoc.class, "成长档案");
            }
        });
    }
}
