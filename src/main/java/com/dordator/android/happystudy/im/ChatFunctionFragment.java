/*
 * Shows the chat function menu layout and turns taps on its two items into index callbacks:
 * tvMenu1 reports 0 and tvMenu2 reports 1, through selectedFunction on the listener given to
 * setOnOperationListener.
 */
package com.dordator.android.happystudy.im;

import android.view.View;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.base.BaseAppFragment;

/**
 * 功能菜单列表
 *
 */
@ContentView(R.layout.chat_item_menu)
public class ChatFunctionFragment extends BaseAppFragment {
    private OnOperationListener listener;

    protected void init(View view) {
    }

    @Event(R.id.tvMenu1)
    private void onClick1(View view) {
        clickMenu(0);
    }

    @Event(R.id.tvMenu2)
    private void onClick2(View view) {
        clickMenu(1);
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        listener = onOperationListener;
    }

    private void clickMenu(int which) {
        // Taps made before a listener is set are dropped without effect.
        if (listener != null) {
            listener.selectedFunction(which);
        }
    }
}
