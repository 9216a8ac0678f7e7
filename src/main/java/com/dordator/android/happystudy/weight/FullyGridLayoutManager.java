/*
 * Adds nothing to the library FullyGridLayoutManager; it only forwards the context and the column
 * count to that constructor.
 */
package com.dordator.android.happystudy.weight;

import android.content.Context;

/**
 * 应用里的网格布局管理器：与库的 FullyGridLayoutManager 同为一物，沿用其实现
 */
public class FullyGridLayoutManager extends com.dordator.android.weight.listViews.manager.FullyGridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
