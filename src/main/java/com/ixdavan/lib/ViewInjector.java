/*
 * Reflection-based view binding, called by SimpleBaseActivity after setContentView and by
 * BaseFragment after inflate. inject walks from the target's own class up through its superclasses
 * and stops at the first library base or android.* class. For each class it visits, it assigns
 * every @ViewInject field the view found under root. It then wraps each @OnClick method in one
 * listener and sets that listener on each listed id.
 */
package com.ixdavan.lib;

import android.view.View;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills @ViewInject fields and binds @OnClick methods of a screen (and of its superclasses up to
 * the library bases) with views found under root.
 */
final class ViewInjector {

    private ViewInjector() {
    }

    static void inject(Object target, View root) {
        // Members declared in a stop class or above it are never bound. Private members at each
        // level are still found, because getDeclaredFields and getDeclaredMethods include them.
        for (Class<?> c = target.getClass(); c != null && !isBaseClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // An id that is not under root assigns null to the field without raising an
                    // error.
                    field.set(target, root.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                // One listener per method is shared by every id in its annotation, and ids with no
                // view under root are skipped.
                View.OnClickListener listener = new MethodClickListener(target, method);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    private static boolean isBaseClass(Class<?> c) {
        return c == SimpleBaseActivity.class || c == BaseFragment.class
                || c.getName().startsWith("android.");
    }

    /**
     * Calls method(View) on target, or method() when it takes no parameter.
     */
    private static class MethodClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        MethodClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                // A method with no parameters is called without the view; any other method is
                // passed the clicked view.
                if (method.getParameterTypes().length == 0) {
                    method.invoke(target);
                } else {
                    method.invoke(target, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // An unchecked exception from the method is rethrown unwrapped, so crash traces
                // show the real cause. A checked one is wrapped in IllegalStateException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
