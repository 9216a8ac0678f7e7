/*
 * Divider decoration that reserves room after each item in getItemOffsets and paints the theme
 * divider into it in onDraw. The line goes below the item for vertical lists and to its right
 * otherwise. Both methods consult skip(), so with drawLast false the last adapter item gets
 * neither space nor a line. listDivider is shared with DividerGridItemDecoration.
 */
package com.dordator.android.weight.listViews.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线，取主题的 listDivider。
 * orientation 为 1（纵向列表）时画在每行下方，为 0（横向列表）时画在每项右侧；两者叠加即网格线。
 * drawLast 为 false 时最后一项之后不画。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Any orientation other than 1 is drawn as horizontal.
	 */
	private static final int VERTICAL_LIST = 1;

	private final Drawable divider;
	private final int orientation;
	private final boolean drawLast;

	public DividerItemDecoration(Context context, int orientation, boolean drawLast) {
		this.divider = listDivider(context);
		this.orientation = orientation;
		this.drawLast = drawLast;
	}

	/** 主题的 listDivider，没有时为 1 像素的浅灰线 */
	static Drawable listDivider(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
		Drawable d = a.getDrawable(0);
		// The TypedArray must be recycled once the drawable has been taken from it.
		a.recycle();
		// A drawable without a positive intrinsic size would produce empty offsets, so it is
		// replaced as well.
		if (d != null && d.getIntrinsicHeight() > 0 && d.getIntrinsicWidth() > 0) {
			return d;
		}
		GradientDrawable line = new GradientDrawable();
		line.setColor(0xFFDDDDDD);
		// 1×1 px, so both intrinsic width and height are 1, which serves either orientation.
		line.setSize(1, 1);
		return line;
	}

	private boolean skip(View child, RecyclerView parent) {
		// Compares against the adapter's last index: with 10 items, only position 9 is skipped.
		return !drawLast && parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (skip(child, parent)) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == VERTICAL_LIST) {
				// Starts below the child's bottom margin, and the line spans the child's own
				// width.
				int top = child.getBottom() + params.bottomMargin;
				divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
			} else {
				int left = child.getRight() + params.rightMargin;
				divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
			}
			// One shared drawable is repositioned and drawn for each child.
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (skip(view, parent)) {
			outRect.set(0, 0, 0, 0);
		} else if (orientation == VERTICAL_LIST) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
}
