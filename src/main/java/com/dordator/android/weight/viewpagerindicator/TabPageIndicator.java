/*
 * Horizontal strip of tabs for a ViewPager. setViewPager builds one TextView per adapter page and
 * registers the indicator as the pager's listener. Tab clicks move the pager, and every pager
 * event is forwarded to the listener set through setOnPageChangeListener. onPageSelected first
 * marks and centres the matching tab. Tabs are built once per setViewPager call, so the pager
 * needs its adapter beforehand, and a later change in page count needs another call.
 */
package com.dordator.android.weight.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，文字取适配器的 getPageTitle；点击标签切换页面。
 * ViewPager 的页面变化会转给 setOnPageChangeListener 设置的监听。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	/**
	 * Selected tabs take the first color and all others the second; select() switches between them
	 * through setSelected.
	 */
	private static final ColorStateList TAB_COLORS = new ColorStateList(
			new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF3F51B5, 0xFF666666});

	private final LinearLayout tabs;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// With fillViewport and weight 1, a few tabs stretch to share the width, while many tabs
		// scroll.
		setFillViewport(true);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			// Unregisters from the previous pager so that events are not received twice.
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(TAB_COLORS);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// The width wraps the text, and weight 1 shares out any spare width.
			tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page straight away, because registering the listener does not
		// deliver onPageSelected for it.
		select(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setSelected(i == position);
			// The selected tab is also shown in bold.
			tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
		final View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Posted so that the scroll reads the tab's position after any pending layout.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: with a 1000 px view and a 200 px tab at left 900, the
					// scroll goes to 900 - 400 = 500.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
