/*
 * Grid divider that reserves space on the right and bottom of each item in getItemOffsets, then
 * paints the theme divider into exactly those offsets in onDraw. With drawEdge false, items in the
 * last column or the last row get no offset on that side, so no line is drawn there.
 */
package com.dordator.android.weight.listViews.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每项下方和右侧各画一条（取主题的 listDivider）。
 * drawEdge 为 false 时最后一列右侧与最后一行下方不画。
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private final Drawable divider;
	private final boolean drawEdge;

	public DividerGridItemDecoration(Context context, boolean drawEdge) {
		this.divider = DividerItemDecoration.listDivider(context);
		this.drawEdge = drawEdge;
	}

	private static int spanCount(RecyclerView parent) {
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		// Any non-grid layout counts as one column.
		return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spans = spanCount(parent);
		int position = parent.getChildAdapterPosition(view);
		int count = parent.getAdapter().getItemCount();
		// Column and row are derived from the adapter position alone, as if each item fills one
		// span.
		boolean lastColumn = (position + 1) % spans == 0;
		// The last row holds count % spans items, or a full row when that is zero: 7 items in 3
		// columns put the last row at position 6 onward, while 6 items start it at 3.
		boolean lastRow = position >= count - (count % spans == 0 ? spans : count % spans);
		outRect.set(0, 0, !drawEdge && lastColumn ? 0 : divider.getIntrinsicWidth(),
				!drawEdge && lastRow ? 0 : divider.getIntrinsicHeight());
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		Rect offsets = new Rect();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Reuses getItemOffsets so that each line matches the space reserved for its child.
			getItemOffsets(offsets, child, parent, state);
			int bottom = child.getBottom() + params.bottomMargin;
			int right = child.getRight() + params.rightMargin;
			if (offsets.bottom > 0) {
				// The bottom line extends by the right offset to fill the corner where the two
				// lines meet.
				divider.setBounds(child.getLeft() - params.leftMargin, bottom, right + offsets.right, bottom + offsets.bottom);
				divider.draw(c);
			}
			if (offsets.right > 0) {
				divider.setBounds(right, child.getTop() - params.topMargin, right + offsets.right, bottom);
				divider.draw(c);
			}
		}
	}
}
