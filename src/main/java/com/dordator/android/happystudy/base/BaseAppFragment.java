/*
 * Base class for the app's fragments. onCreateView inflates the layout named by the subclass's
 * @ContentView annotation and binds fields by looking views up in that root. It then calls init
 * with the root view. Loading dialogs are handed to the host activity when that host is a
 * BaseAppActivity. Toasts and activity launches work like the activity versions, with the title
 * added through BaseAppActivity.buildIntent.
 */
package com.dordator.android.happystudy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dordator.android.core.injector.ViewInjector;
import com.dordator.android.core.injector.annotation.ContentView;

/**
 * App 的 Fragment 基类：onCreateView 填充 @ContentView 布局、绑定控件和点击后调用 init(View)；
 * 加载框交给所在的 BaseAppActivity。
 */
public abstract class BaseAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every subclass must carry @ContentView, or getAnnotation returns null and this line
        // throws; attachToRoot is false because the fragment manager adds the view itself.
        final View root = inflater.inflate(getClass().getAnnotation(ContentView.class).value(), container, false);
        // Views are looked up under this fragment's root, not the whole activity, so ids shared
        // with other fragments resolve to this layout.
        ViewInjector.inject(this, root::findViewById);
        init(root);
        return root;
    }

    /** 每次创建视图时调用 */
    protected abstract void init(View view);

    public void showLoadingDialog(String msg) {
        // When the fragment is detached, getActivity is null and the instanceof test fails, so the
        // call does nothing instead of throwing.
        if (getActivity() instanceof BaseAppActivity) {
            ((BaseAppActivity) getActivity()).showLoadingDialog(msg);
        }
    }

    public void dismissLoadingDialog() {
        if (getActivity() instanceof BaseAppActivity) {
            ((BaseAppActivity) getActivity()).dismissLoadingDialog();
        }
    }

    public void showCustomToast(String msg) {
        // getContext is null while the fragment is not attached, so the toast is skipped.
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void startActivity(Class<?> cls, String title) {
        startActivity(cls, title, null);
    }

    /**
     * Opens the activity with extras only; buildIntent then adds no title.
     */
    public void startActivity(Class<?> cls, Bundle extras) {
        startActivity(cls, null, extras);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras) {
        // The host activity is the Intent's context, and the Fragment's own startActivity launches
        // it.
        startActivity(BaseAppActivity.buildIntent(getActivity(), cls, title, extras));
    }

    /** 经由 Fragment 启动，结果回到本 Fragment 的 onActivityResult */
    public void startActivityForResult(Class<?> cls, String title, Bundle extras) {
        startActivityForResult(BaseAppActivity.buildIntent(getActivity(), cls, title, extras), BaseAppActivity.REQUEST_CODE);
    }
}
