/*
 * Hosts the main screen: a FragmentTabHost with four tabs whose fragment, icon and label come from
 * three parallel arrays indexed by tab position. onCreate styles the toolbar and starts a version
 * check, while init builds the tabs and selects the first. The toolbar's tb_ss item opens an
 * AddPopWindow anchored to that item. The back key needs two presses within 800 ms, tracked in
 * firstTime, before the app exits.
 */
package com.dordator.android.happystudy.activitys.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.android.core.App;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.UrlConfig;
import com.dordator.android.happystudy.base.utils.LocationHelper;
import com.dordator.android.happystudy.fragments.Fragment1;
import com.dordator.android.happystudy.fragments.Fragment2;
import com.dordator.android.happystudy.fragments.Fragment3;
import com.dordator.android.happystudy.fragments.Fragment4;
import com.dordator.android.happystudy.utils.UpdateManager;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseAppActivity {
    /**
     * TabHost
     */
    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost mTabHost;
    /**
     * LayoutInflater
     */
    private LayoutInflater layoutInflater;

    /**
     * Fragment数组界面
     */
    private Class fragmentArray[] = {Fragment1.class, Fragment2.class, Fragment3.class, Fragment4.class};

    /**
     * 定位帮助类
     */
    private LocationHelper locationHelper;

    /**
     * 存放图片数组
     */
    private int mImageViewArray[] = {R.drawable.index_tab1,
            R.drawable.index_tab2, R.drawable.index_tab3,
            R.drawable.index_tab4};

    @ViewInject(R.id.realtabcontent)
    private View realtabcontent;
    /**
     * Tab文字数组
     */
    private String mTextviewArray[] = {"消息", "通讯录", "应用", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTopBorderColor(R.color.color_border_top);

        toolbar.setNavigationIcon(R.drawable.icon_top_left);
        setTitle(getResources().getString(R.string.app_name));

        UpdateManager updateManager = new UpdateManager(this);
        // The version check runs every time this activity is created, against the fixed
        // VERSION_CHECK address.
        updateManager.CheckVersion(this, UrlConfig.VERSION_CHECK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        /*使用ToolbarManager类在Toolbar中创建菜单*/
        mToolbarManager.createMenu(R.menu.menu_main);
        // Returning true lets the menu built by the toolbar manager be shown.
        return true;
    }

    @Override
    protected void init() {

        layoutInflater = LayoutInflater.from(this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab; tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // count comes from the label array, so fragmentArray and mImageViewArray must hold at
        // least as many entries, or the loop throws ArrayIndexOutOfBoundsException.
        int count = mTextviewArray.length;

        // Each tab's tag is its label, which setCurrentTabByTag uses below, so labels must be
        // unique. getChildAt(i) finds the indicator just added because tabs are appended in order.
        for (int i = 0; i < count; i++) {
            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
                    .setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.color.white);
        }

        //设置默认
        mTabHost.setCurrentTabByTag(mTextviewArray[0]);

        //clear line
        TabWidget tabWidget = mTabHost.getTabWidget();
        // A null divider removes the lines between tab indicators.
        tabWidget.setDividerDrawable(null);
    }


    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.tb_ss://弹出菜单

                // A new popup is built on every tap, so showPopupWindow always takes its show
                // branch for this instance.
                AddPopWindow addPopWindow = new AddPopWindow(this);
                addPopWindow.showPopupWindow(findViewById(R.id.tb_ss));

                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.view_home_tab_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(mTextviewArray[index]);

        return view;
    }

    /**
     * Time of the last back press in milliseconds. Starting at 0 makes the first press always show
     * the toast, since the current time is far above 800.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // Example: a press at 10000 ms stores 10000. A second press at 10500 gives 500, not
            // above 800, so the app exits. A second press at 11000 instead gives 1000, so the
            // toast shows again and 11000 becomes the new reference.
            if (secondTime - firstTime > 800) {//如果两次按键时间间隔大于800毫秒，则不退出
                Toast.makeText(MainActivity.this, "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                firstTime = secondTime;// 更新firstTime
                // Consuming the key stops the default back handling from closing the activity on
                // the first press.
                return true;
            } else {// 两次按键小于800毫秒则退出应用程序
                App.app().exit();
            }
        }
        // Other keys, and the back press that called exit, still reach the superclass.
        return super.onKeyUp(keyCode, event);
    }
}
