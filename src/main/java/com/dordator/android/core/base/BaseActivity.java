package com.dordator.android.core.base;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dordator.android.core.App;
import com.dordator.android.core.R;
import com.dordator.android.core.injector.ViewInjector;
import com.dordator.android.core.injector.annotation.ContentView;

/**
 * Activity基类: 设置 @ContentView 布局, 注入 @ViewInject 字段和 @Event 点击方法
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentView contentView = getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            setContentView(contentView.value());
        }
        // 先在页面自己的布局 (linBox) 里找, 页面的 id 与工具栏的 (如 txtTitle) 重名时绑定页面的
        final View content = findViewById(R.id.linBox);
        ViewInjector.inject(this, id -> {
            View view = content != null ? content.findViewById(id) : null;
            return view != null ? view : findViewById(id);
        });
        Application app = getApplication();
        if (app instanceof App) {
            ((App) app).getAppManager().addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        Application app = getApplication();
        if (app instanceof App) {
            ((App) app).getAppManager().removeActivity(this);
        }
        super.onDestroy();
    }
}
