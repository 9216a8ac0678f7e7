/*
 * Shows a drop-down list of four search types for a SearchActivity and writes the choice straight
 * into that activity. Each entry sets the label in its txtSearchType view and a code in its
 * searchType field, then dismisses the popup. The context must be a SearchActivity, or the cast
 * throws ClassCastException while the popup is built. showPopupWindow toggles between showing
 * under an anchor and dismissing.
 */
package com.dordator.android.happystudy.activitys.main;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.comm.SearchActivity;

/**
 * 搜索类型选择弹出框
 */
public class SearchPopWindow extends PopupWindow {

    private View conentView;
    LinearLayout orgLayout = null;
    LinearLayout classLayout = null;
    LinearLayout teacherLayout = null;
    LinearLayout childrenLayout = null;

    public SearchPopWindow(final Activity context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.search_dialog, null);
        // The popup is half the display width minus 100 pixels, so a 1080-pixel display gives 440.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w /2-100);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);

        /**
         * 设置布局里控件的点击事件
         */

        final SearchActivity sa=(SearchActivity)context;
        // Codes set by the listeners below: menu_org 0, menu_class 1, menu_teacher 2,
        // menu_children 3. Each label is written together with its code, so the shown text and the
        // stored type stay matched.
        orgLayout = (LinearLayout) conentView.findViewById(R.id.menu_org);
        classLayout = (LinearLayout) conentView.findViewById(R.id.menu_class);
        teacherLayout = (LinearLayout) conentView.findViewById(R.id.menu_teacher);
        childrenLayout = (LinearLayout) conentView.findViewById(R.id.menu_children);

        // 设置每个子布局的事件监听器
        orgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               sa.txtSearchType.setText("机构");
                sa.searchType=0;
                dismiss();
            }
        });
        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sa.txtSearchType.setText("班级");
                sa.searchType=1;
                dismiss();
            }
        });
        teacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sa.txtSearchType.setText("老师");
                sa.searchType=2;
                dismiss();

            }
        });
        childrenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sa.txtSearchType.setText("孩子");
                sa.searchType=3;
                dismiss();
            }
        });

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Same offsets as AddPopWindow: half the anchor's layout-param width across and 18 pixels
        // down. A call while the popup is showing closes it instead.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 18);

        } else {
            this.dismiss();
        }
    }
}
