// Replacement for xUtils 2's ViewUtils (not served by any registry): binds @ViewInject fields and
// @OnClick / @OnItemClick methods of an Activity (and its app base classes) to the activity's views.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    public static void inject(Activity activity) {
        // Only @ViewInject, @OnClick and @OnItemClick are handled here, while xUtils 2 also
        // handles other annotations such as @ResInject and @OnLongClick.
        for (Class<?> c = activity.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = activity.findViewById(vi.value());
                if (v == null) continue;
                if (!f.getType().isInstance(v)) {
                    Log.e(TAG, c.getSimpleName() + "." + f.getName() + ": " + v.getClass().getName() + " is no " + f.getType().getName());
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(activity, v);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "inject " + f.getName(), e);
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                OnItemClick oi = m.getAnnotation(OnItemClick.class);
                if (oc == null && oi == null) continue;
                m.setAccessible(true);
                if (oc != null) {
                    for (int id : oc.value()) {
                        View v = activity.findViewById(id);
                        if (v != null) v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                call(m, activity, view);
                            }
                        });
                    }
                }
                if (oi != null) {
                    for (int id : oi.value()) {
                        View v = activity.findViewById(id);
                        if (v instanceof AdapterView) ((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                call(m, activity, parent, view, position, rowId);
                            }
                        });
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("androidx.");
    }

    private static void call(Method m, Object target, Object... args) {
        try {
            m.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        }
    }
}
