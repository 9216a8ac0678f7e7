/*
 * Callback contract for the chat input panel: emoji, face, backspace and send events, plus
 * selectedFunction, which ChatFunctionFragment calls with index 0 or 1.
 */
package com.dordator.android.happystudy.im;

import com.dordator.android.happystudy.im.bean.Emojicon;
import com.dordator.android.happystudy.im.bean.Faceicon;

/**
 * 底部菜单栏操作
 */
public interface OnOperationListener {

    public void selectedEmoji(Emojicon emojicon);
    
    public void selectedFace(Faceicon faceicon);

    public void selectedFunction(int index);

    public void selectedBackSpace(Emojicon back);

    public void send(String content);
}
