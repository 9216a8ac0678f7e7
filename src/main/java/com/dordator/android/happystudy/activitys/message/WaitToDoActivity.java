/*
 * Hosts two WaitToDoFragment pages, told apart by an "index" argument of 0 and 1, in a ViewPager
 * kept in step with a two-segment control. Swiping a page moves the segment through the
 * page-change listener registered on the indicator. Tapping a segment parses its value ("0" or
 * "1") back into a page index. mItems sets the page count, the segment labels and the page titles,
 * so fragments and the segment value strings must keep the same length and order as it.
 */
package com.dordator.android.happystudy.activitys.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.fragments.WaitToDoFragment;
import com.dordator.android.happystudy.weight.AndroidSegmentedControlView;
import com.dordator.android.weight.viewpagerindicator.TabPageIndicator;

@ContentView(R.layout.activity_wait_to_do)
public class WaitToDoActivity extends BaseAppActivity {
    @ViewInject(R.id.pager)
    private ViewPager pager;

    private AndroidSegmentedControlView controlView;
    private TabPageIndicator indicator;

    private MyPageAdapter adapter;

    /**
     * The surrounding spaces are part of the text shown both in the segment control and as page
     * titles.
     */
    private String mItems[] = {"        消息        ","        通知        "};


    /**
     * Filled once in init; getItem hands out these same instances by position, so the length must
     * equal getCount, which is mItems.length (2).
     */
    private WaitToDoFragment fragments[]=new WaitToDoFragment[2];
    @Override
    protected void init() {
        controlView = (AndroidSegmentedControlView) this.findViewById(R.id.controlView);
        indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
        WaitToDoFragment fragment1=new WaitToDoFragment();
        Bundle bundle=new Bundle();
        // The "index" argument is the only thing that makes the two fragment instances differ.
        bundle.putInt("index",0);
        fragment1.setArguments(bundle);
        fragments[0]=fragment1;

        WaitToDoFragment fragment2=new WaitToDoFragment();
        Bundle bundle2=new Bundle();
        bundle2.putInt("index",1);
        fragment2.setArguments(bundle2);
        fragments[1]=fragment2;

        adapter = new MyPageAdapter(getSupportFragmentManager());

        pager.setPadding(0, 5, 0, 5);
        pager.setAdapter(adapter);

        // The page-change listener is registered through the indicator, which is bound to the
        // pager on this line.
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // position % mItems.length keeps the segment index in 0..1; with two pages,
                    // page 1 selects segment 1.
                    controlView.setSelection(position % mItems.length);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        try {
            // The identifiers "0" and "1" are the values newSelection parses as page indices, so
            // their order must match the fragments array.
            controlView.setItems(mItems,new String[]{"0","1"});
            controlView.setDefaultSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        controlView.setOnSelectionChangedListener(new AndroidSegmentedControlView.OnSelectionChangedListener() {
            @Override
            public void newSelection(String identifier, String value) {
                // For example, tapping the second segment gives value "1", so parseInt yields 1
                // and the pager moves to the second page.
                int index=Integer.parseInt(value);
                pager.setCurrentItem(index);
            }
        });
    }

    class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems[position % mItems.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return mItems.length;
        }
    }
}
