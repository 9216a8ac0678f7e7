package com.dordator.android.core.injector;

import android.view.View;

import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注入 @ViewInject 字段和 @Event 点击方法; Activity 和 Fragment 共用
 */
public class ViewInjector {

    /** 按id查找View, 如 Activity::findViewById 或 rootView::findViewById */
    public interface Finder {
        View findViewById(int id);
    }

    public static void inject(final Object target, Finder finder) {
        for (Class<?> cls = target.getClass(); cls != null && !isFramework(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(target, finder.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (final Method method : cls.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) continue;
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = finder.findViewById(id);
                    if (view == null) {
                        LogUtil.e("@Event: no view " + id + " for " + method.getName());
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target, v);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFramework(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
