/*
 * Subclass of the library DividerItemDecoration that always passes drawLast as true, so a divider
 * follows every item, including the last one.
 */
package com.dordator.android.happystudy.weight;

import android.content.Context;

import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

/**
 * 列表分割线：与库的 DividerItemDecoration 同为一物，每项之后都画（含最后一项）
 */
public class DividerLineDecoration extends DividerItemDecoration {

    /** 纵向列表 */
    public DividerLineDecoration(Context context) {
        this(context, 1);
    }

    /** orientation：1 纵向列表（画在每行下方），0 横向列表（画在每项右侧） */
    public DividerLineDecoration(Context context, int orientation) {
        // Orientation 1 is the value the base class checks for vertical lists; any other value is
        // drawn as horizontal.
        super(context, orientation, true);
    }
}
