package com.dordator.android.happystudy.im.bean;

/**
 * 聊天键盘里的一个表情图片（OnOperationListener.selectedFace 的参数）。
 */
public class Faceicon {
}
