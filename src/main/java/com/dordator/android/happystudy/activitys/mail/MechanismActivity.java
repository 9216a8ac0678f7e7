package com.dordator.android.happystudy.activitys.mail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.organization.OrganizationDetailActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.fragments.MechanismFragment1;
import com.dordator.android.happystudy.fragments.MechanismFragment2;
import com.dordator.android.happystudy.fragments.MechanismFragment3;
import com.dordator.android.happystudy.fragments.MechanismFragment4;
import com.dordator.android.happystudy.fragments.MechanismFragment5;
import com.dordator.android.happystudy.fragments.MechanismFragment6;
import com.dordator.android.weight.viewpagerindicator.TabPageIndicator;

/**
 * 机构主页：标题为机构名（activityTitle），六个分页，每页的参数是本页 extras（id, orgName, grade）的副本，
 * 因为 MechanismFragment5 会改写自己的参数。工具栏的“详情”打开机构名片（关注、电话、简介、二维码），参数同本页。
 */
@ContentView(R.layout.activity_mechanism)
public class MechanismActivity extends BaseAppActivity {
    @ViewInject(R.id.indicator)
    private TabPageIndicator indicator;
    @ViewInject(R.id.pager)
    private ViewPager pager;

    private final String[] titles = {"老师", "班级", "活动", "相册", "评价", "动态"};

    @Override
    protected void init() {
        final Fragment[] fragments = {new MechanismFragment1(), new MechanismFragment2(), new MechanismFragment3(),
                new MechanismFragment4(), new MechanismFragment5(), new MechanismFragment6()};
        for (Fragment fragment : fragments) {
            fragment.setArguments(new Bundle(getIntent().getExtras()));
        }
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        indicator.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mToolbarManager.createMenu(R.menu.menu_org_look_detail);
        toolbar.getMenu().findItem(R.id.tb_ok).setTitle("详情");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_ok) {
            startActivity(OrganizationDetailActivity.class, null, getIntent().getExtras());
        }
        return super.onOptionsItemSelected(item);
    }
}
