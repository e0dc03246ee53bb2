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

    public static <E extends View> void findViews(Activity activity, Class<E> clazz, boolean z, List<Integer> list, List<E> list2) {
        findViews(activity, clazz, -1, null, false, z, list, list2);
    }

    private static <E extends View> void findFromRoot(View view, Class<E> clazz, String str, boolean z, boolean z2, List<Integer> list, List<E> list2) {
        View view2 = view;
        while (view2.getParent() != null && (view2.getParent() instanceof ViewGroup)) {
            view2 = (View) view2.getParent();
        }
        findViews(view2, clazz, str, z, z2, list, list2);
    }

    public final int getWidth() {
        return this.width;
    }

    public final long getFirstSeen() {
        return this.firstSeen;
    }

    public static <E extends View> void findViews(Activity activity, Class<E> clazz, int i, String str, boolean z, boolean z2, List<Integer> list, List<E> list2) {
        if (i != -1) {
            View findViewById = activity.findViewById(i);
            if (clazz.isInstance(findViewById)) {
                list2.add((E) findViewById);
                if (z) {
                    return;
                }
            }
            findViews(findViewById, clazz, str, z, z2, list, list2);
            if (list2.size() > 0) {
                return;
            }
        }
        View findViewById2 = activity.findViewById(android.R.id.content);
        if (findViewById2 != null) {
            findFromRoot(findViewById2, clazz, str, z, z2, list, list2);
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public LayoutSnapshot(int i, int i2, long j, long j2) {
        this.width = i;
        this.height = i2;
        this.firstSeen = j;
        this.lastSeen = j2;
    }

    public static <E extends View> void findViews(View view, Class<E> clazz, boolean z, boolean z2, List<Integer> list, List<E> list2) {
        findViews(view, clazz, null, z, z2, list, list2);
    }

    public static <E extends View> void findViews(View view, Class<E> clazz, String str, boolean z, boolean z2, List<Integer> list, List<E> list2) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (matches(childAt, clazz, str, list)) {
                    list2.add((E) childAt);
                    if (z) {
                        return;
                    }
                    if (z2) {
                        findViews(childAt, clazz, str, z, z2, list, list2);
                    }
                } else {
                    findViews(childAt, clazz, str, z, z2, list, list2);
                    if (list2 != null && list2.size() > 0 && z) {
                        return;
                    }
                }
            }
        }
    }

    public static <E extends View> boolean matches(View view, Class<E> clazz, String str, List<Integer> list) {
        return clazz.isInstance(view) && (list == null || list.isEmpty() || list.contains(view.getId())) && (str == null || view.getClass().getName().startsWith(str));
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
