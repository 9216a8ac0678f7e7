/*
 * A minimal BaseToolBarActivity subclass whose fields record what the base class bound, so
 * BaseActivityTest can check when view injection and click binding happen.
 */
package com.dordator.android.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.base.BaseToolBarActivity;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;

/** A screen as the app writes them, on a framework layout. */
@ContentView(android.R.layout.simple_list_item_1)
public class TestToolBarActivity extends BaseToolBarActivity {

    @ViewInject(android.R.id.text1)
    private TextView text;

    TextView boundInOnCreate;
    View clicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied as soon as super.onCreate returns, so it is non-null only if injection ran inside
        // it.
        boundInOnCreate = text;
    }

    @Event({android.R.id.text1})
    private void onTextClick(View v) {
        clicked = v;
    }
}
