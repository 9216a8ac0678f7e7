/*
 * RadioGroup that builds one borderless RadioButton per item in setItems, styled with state-list
 * backgrounds and text colours, and turns RadioGroup's check callbacks into one newSelection
 * report per change. items and values are parallel arrays indexed by child position, and
 * reportedId suppresses a second report of the segment already reported. setItems must run before
 * setSelection, because selection is by child index.
 */
package com.dordator.android.happystudy.weight;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 分段选择控件：一排相连的单选段，每段有显示文字（identifier）和值（value）。
 * 选中的段变化时（用户点或代码选）把该段的文字和值交给 OnSelectionChangedListener。
 */
public class AndroidSegmentedControlView extends RadioGroup {

    public interface OnSelectionChangedListener {
        void newSelection(String identifier, String value);
    }

    private static final int COLOR = Color.parseColor("#2E9E5B");

    /**
     * Empty until setItems, matching a group with no segments.
     */
    private String[] items = new String[0];
    private String[] values = new String[0];
    private OnSelectionChangedListener listener;
    /**
     * Id of the last reported segment; NO_ID before any report and after each setItems.
     */
    private int reportedId = NO_ID;

    public AndroidSegmentedControlView(Context context) {
        this(context, null);
    }

    public AndroidSegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup 在一次换选中里会多次回调（含刚取消的那段），只报新选中的段一次
                View button = findViewById(checkedId);
                // clearCheck passes NO_ID, for which findViewById finds nothing, so clearing is
                // never reported; checking the segment already reported is ignored too.
                if (button == null || !((RadioButton) button).isChecked() || checkedId == reportedId) {
                    return;
                }
                reportedId = checkedId;
                // The child position matches the array index because setItems adds one button per
                // item in array order.
                int index = indexOfChild(button);
                if (listener != null) {
                    listener.newSelection(items[index], values[index]);
                }
            }
        });
    }

    /** 用文字和对应的值重建各段（两者个数须相同），不选中任何段 */
    public void setItems(String[] items, String[] values) {
        if (items.length != values.length) {
            throw new IllegalArgumentException("items and values differ in length");
        }
        // Clearing before removing the buttons leaves the group no checked id pointing at a
        // removed view, and resetting reportedId lets the next pick be reported.
        clearCheck();
        removeAllViews();
        reportedId = NO_ID;
        this.items = items;
        this.values = values;
        float density = getResources().getDisplayMetrics().density;
        // 6 dp of padding, e.g. 12 px at density 2.
        int pad = (int) (6 * density);
        ColorStateList textColor = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.WHITE, COLOR});
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(getContext());
            // Unique ids are needed because RadioGroup checks and reports buttons by id.
            button.setId(generateViewId());
            // Removes the radio circle so only the segment background shows.
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            button.setText(items[i]);
            button.setTextColor(textColor);
            button.setPadding(pad, pad, pad, pad);
            button.setBackground(segment(i == 0, i == items.length - 1, density));
            // Equal weight 1 shares the row width across all segments.
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** 选中前的默认段 */
    public void setDefaultSelection(int index) {
        // Same as setSelection, so the listener hears about this choice as well.
        setSelection(index);
    }

    /** 选中第 index 段（与翻页同步） */
    public void setSelection(int index) {
        // The index must be one of the current segments, i.e. setItems must already have built
        // them.
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("no segment " + index);
        }
        // check triggers the internal listener, which reports the segment unless it was the last
        // one reported.
        check(getChildAt(index).getId());
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /** 一段的底：选中时实心，否则描边；首段左侧圆角、末段右侧圆角 */
    private static StateListDrawable segment(boolean first, boolean last, float density) {
        float r = 4 * density;
        // Corners go in x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
        // first segment rounds its left side, the last its right, and a single segment all four.
        float[] radii = {first ? r : 0, first ? r : 0, last ? r : 0, last ? r : 0,
                last ? r : 0, last ? r : 0, first ? r : 0, first ? r : 0};
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_checked}, shape(radii, COLOR, density));
        // The empty state set matches everything, so it must be added after the checked state or
        // it would always win.
        bg.addState(new int[]{}, shape(radii, Color.WHITE, density));
        return bg;
    }

    private static GradientDrawable shape(float[] radii, int fill, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(radii);
        d.setColor(fill);
        // The stroke is at least 1 px, e.g. 1 px at density 1.5 and 3 px at density 3.
        d.setStroke(Math.max(1, (int) density), COLOR);
        return d;
    }
}
