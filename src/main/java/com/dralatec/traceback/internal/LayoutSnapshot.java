package com.dralatec.traceback.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class LayoutSnapshot {
    private int width;
    private int height;
    private long firstSeen;
    private long lastSeen;

    public static <E extends View> void findViews(Activity activity, Class<E> clazz, boolean deep, List<Integer> ids, List<E> found) {
        findViews(activity, clazz, -1, null, false, deep, ids, found);
    }

    private static <E extends View> void findFromRoot(View view, Class<E> clazz, String classPrefix, boolean firstOnly, boolean deep, List<Integer> ids, List<E> found) {
        View view2 = view;
        while (view2.getParent() != null && (view2.getParent() instanceof ViewGroup)) {
            view2 = (View) view2.getParent();
        }
        findViews(view2, clazz, classPrefix, firstOnly, deep, ids, found);
    }

    public final int getWidth() {
        return this.width;
    }

    public final long getFirstSeen() {
        return this.firstSeen;
    }

    public static <E extends View> void findViews(Activity activity, Class<E> clazz, int viewId, String classPrefix, boolean firstOnly, boolean deep, List<Integer> ids, List<E> found) {
        if (viewId != -1) {
            View findViewById = activity.findViewById(viewId);
            if (clazz.isInstance(findViewById)) {
                found.add((E) findViewById);
                if (firstOnly) {
                    return;
                }
            }
            findViews(findViewById, clazz, classPrefix, firstOnly, deep, ids, found);
            if (found.size() > 0) {
                return;
            }
        }
        View findViewById2 = activity.findViewById(android.R.id.content);
        if (findViewById2 != null) {
            findFromRoot(findViewById2, clazz, classPrefix, firstOnly, deep, ids, found);
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public LayoutSnapshot(int width, int height, long firstSeen, long lastSeen) {
        this.width = width;
        this.height = height;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
    }

    public static <E extends View> void findViews(View view, Class<E> clazz, boolean firstOnly, boolean deep, List<Integer> ids, List<E> found) {
        findViews(view, clazz, null, firstOnly, deep, ids, found);
    }

    public static <E extends View> void findViews(View view, Class<E> clazz, String classPrefix, boolean firstOnly, boolean deep, List<Integer> ids, List<E> found) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (matches(childAt, clazz, classPrefix, ids)) {
                    found.add((E) childAt);
                    if (firstOnly) {
                        return;
                    }
                    if (deep) {
                        findViews(childAt, clazz, classPrefix, firstOnly, deep, ids, found);
                    }
                } else {
                    findViews(childAt, clazz, classPrefix, firstOnly, deep, ids, found);
                    if (found != null && found.size() > 0 && firstOnly) {
                        return;
                    }
                }
            }
        }
    }

    public static <E extends View> boolean matches(View view, Class<E> clazz, String classPrefix, List<Integer> ids) {
        return clazz.isInstance(view) && (ids == null || ids.isEmpty() || ids.contains(view.getId())) && (classPrefix == null || view.getClass().getName().startsWith(classPrefix));
    }

    public static Activity activityOf(View view) {
        Context context;
        View view2 = view;
        if (view2 == null) {
            return null;
        }
        while (view2.getId() != android.R.id.content && (view2.getParent() instanceof View)) {
            view2 = (View) view2.getParent();
        }
        for (context = view2.getContext(); context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    public final long getLastSeen() {
        return this.lastSeen;
    }
}
