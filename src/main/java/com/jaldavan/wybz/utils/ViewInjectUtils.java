/*
 * Wires up an activity from its annotations through reflection. The layout is set first so that
 * findViewById can resolve the injected ids. The first pass over the class and its superclasses,
 * up to Activity, fills the fields; a second pass binds the @OnClick methods. inject has to run
 * before the activity uses those views.
 */
package com.jaldavan.wybz.utils;

import android.app.Activity;
import android.view.View;

import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.OnClick;
import com.jaldavan.wybz.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Applies the annotations of an activity's class: @ContentView sets the layout, @ViewInject fills
 * the fields with their views, @OnClick makes the method (of the class or a superclass) the click
 * listener of the listed views.
 */
public class ViewInjectUtils {

    public static void inject(final Activity activity) {
        Class<?> clazz = activity.getClass();
        ContentView contentView = clazz.getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        try {
            // Walking up to Activity also picks up fields declared in base activities; a field
            // whose id matches no view is set to null.
            for (Class<?> c = clazz; c != Activity.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(viewInject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c = clazz; c != Activity.class; c = c.getSuperclass())
        for (final Method method : c.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                // Each listed id must resolve to a view, because setOnClickListener is called on
                // the result of findViewById.
                activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The method receives the clicked view as its only argument, and any
                            // failure is rethrown as an unchecked exception.
                            method.invoke(activity, v);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }
}
