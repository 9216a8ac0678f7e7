package com.dordator.android.weight.dialogs.iosDialogs;

/**
 * 底部菜单点击回调，which 为所点 SheetItem 的 id
 */
public interface OnSheetMyItemClickListner {

	void onClickItem(int which);
}
