/*
 * Full-screen photo pager that builds its ViewPager and a bottom "current/total" label in code and
 * pages through a caller's ImageInfo list. PhotoAdapter asks LoadImageCallBack for each page's
 * ImageView and adds or removes it as the pager needs. Auto-cycling is a Runnable that reposts
 * itself, turning one page every three seconds and wrapping to the first; it stops when switched
 * off, when the list has fewer than two images, or when the view leaves the window. loadData must
 * run before the list is read by the adapter or the label, and before setAutoCycle(true), since a
 * cycle that finds no list ends itself.
 */
package com.dordator.android.happystudy.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 全屏图片翻页：每页一张图（由 LoadImageCallBack 给出 ImageView），底部显示“当前/总数”，
 * 点图片回调 OnPageClickListener；setAutoCycle(true) 时自动轮播。
 */
public class ViewPhotos extends FrameLayout {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager pager;
    private final TextView indicator;
    private List<ImageInfo> list;
    private LoadImageCallBack loader;
    private OnPageClickListener pageClickListener;
    private boolean autoCycle;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // Each run rechecks the flag and list, so a stale post ends itself; once it stops,
            // only another setAutoCycle(true) restarts it.
            if (autoCycle && list != null && list.size() > 1) {
                // Wraps around: with 4 images, page 3 goes to (3 + 1) % 4 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % list.size());
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ViewPhotos(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Raw pixels, not scaled by density.
        lp.bottomMargin = 40;
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label follows both swipes and automatic turns.
                showIndicator(position);
            }
        });
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        // Removing first keeps at most one chain of posts; two chains would turn pages twice as
        // often.
        removeCallbacks(cycle);
        if (autoCycle) {
            postDelayed(cycle, CYCLE_DELAY);
        }
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    public void loadData(List<ImageInfo> list, LoadImageCallBack loader) {
        this.list = list;
        this.loader = loader;
        pager.setAdapter(new PhotoAdapter());
        // Set directly because the first page is shown without onPageSelected firing.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        // An empty list gives a blank label; a null list is not handled, so loadData needs a real
        // list.
        indicator.setText(list.isEmpty() ? "" : (position + 1) + "/" + list.size());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending turns are dropped on detach, and reattaching does not restart them.
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageInfo info = list.get(position);
            // The loader must return a new ImageView with no parent on every call, since it is
            // added to the container here.
            ImageView view = loader.loadAndDisplay(info);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onClick(v, info);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is all the cleanup; the loader is not told when a page goes.
            container.removeView((View) object);
        }
    }

    /** 一张图：image 是图片地址，text 是说明，value 由调用方自用 */
    public static class ImageInfo {
        /**
         * Passed untouched to the loader, which decides how to show it.
         */
        public Object image;
        public String text;
        public Object value;

        public ImageInfo(Object image, String text, Object value) {
            this.image = image;
            this.text = text;
            this.value = value;
        }
    }

    public interface LoadImageCallBack {
        ImageView loadAndDisplay(ImageInfo imageInfo);
    }

    public interface OnPageClickListener {
        void onClick(View imageView, ImageInfo imageInfo);
    }
}
