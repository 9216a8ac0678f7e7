/*
 * Bottom sheet dialog built entirely in code. The constructor lays out a rounded box for the items
 * and a separate rounded Cancel row. setSheetItems fills the box with one row per SheetItem,
 * separated by thin lines. Clicking any row dismisses the dialog; item rows then report their
 * SheetItem id to the listener, while Cancel and outside touches only dismiss.
 */
package com.dordator.android.weight.dialogs.iosDialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.weight.dialogs.iosDialogs.bean.SheetItem;

import java.util.List;

/**
 * iOS 风格的底部菜单：一组选项加一个“取消”。点击选项后关闭并回传该项的 id。
 */
public class IosDialog extends Dialog {
	/**
	 * Container that setSheetItems clears and refills; Cancel sits outside it and survives
	 * refills.
	 */
	private final LinearLayout items;
	private final float density;

	public IosDialog(Context context) {
		super(context);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = context.getResources().getDisplayMetrics().density;
		// An 8 dp gap, used for the outer padding and for the space above Cancel.
		int margin = dp(8);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin, margin, margin, margin);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		items.setBackground(rounded());
		root.addView(items);
		TextView cancel = item("取消");
		cancel.setBackground(rounded());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		root.addView(cancel, params);
		setContentView(root);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Transparent window background, so only the two rounded white boxes show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Full width at the bottom of the screen, with the height wrapping the content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void setSheetItems(List<SheetItem> sheetItems, final OnSheetMyItemClickListner listener) {
		items.removeAllViews();
		for (int i = 0; i < sheetItems.size(); i++) {
			final SheetItem sheetItem = sheetItems.get(i);
			// Separators go only between rows, so n items get n-1 lines, each 1 px tall.
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(0xFFDDDDDD);
				items.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			}
			TextView text = item(sheetItem.getTitle());
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before calling back, so the listener runs with the sheet already
					// closing; a null listener only dismisses.
					dismiss();
					if (listener != null) {
						listener.onClickItem(sheetItem.getId());
					}
				}
			});
			items.addView(text);
		}
	}

	private TextView item(String title) {
		TextView text = new TextView(getContext());
		text.setText(title);
		// The size is in sp, the default unit of setTextSize.
		text.setTextSize(18);
		text.setTextColor(0xFF037BFF);
		text.setGravity(Gravity.CENTER);
		text.setMinHeight(dp(48));
		return text;
	}

	/**
	 * Creates a new drawable on each call, so the item box and the Cancel row each get their own
	 * instance.
	 */
	private GradientDrawable rounded() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(10));
		return background;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, dp(8) is 12 and dp(10) is 15; at 2.75,
		// dp(10) is 28.
		return (int) (value * density + 0.5f);
	}
}
