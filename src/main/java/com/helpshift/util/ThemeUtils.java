/*
 * Resolves a colour attribute against the context's current theme and uses it to tint drawables.
 */
package com.helpshift.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Colours from the current theme's attributes.
 */
public class ThemeUtils {
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The boolean result is not checked, so for a missing attribute the TypedValue's data is
        // returned as it stands.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static void tintDrawable(Context context, Drawable drawable, int attr) {
        // SRC_IN keeps the drawable's alpha and replaces its colour.
        drawable.setColorFilter(getThemeColor(context, attr), PorterDuff.Mode.SRC_IN);
    }
}
