package com.dordator.android.happystudy.im.bean;

/**
 * 聊天键盘里的一个表情字符（OnOperationListener.selectedEmoji / selectedBackSpace 的参数）。
 */
public class Emojicon {
}
