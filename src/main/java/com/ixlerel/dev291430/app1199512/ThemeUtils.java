/*
 * Static helpers over a Context. Attributes that point to resources are resolved with
 * resolveAttribute; colours are read with obtainStyledAttributes, and the TypedArray is recycled
 * in finally once the value has been taken. The screen helpers read the Configuration and the
 * default display. Every lookup uses the context's current theme, so a caller that needs another
 * theme wraps the context with createThemedContext first.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

/**
 * Reads colours and resources from the current theme, and tells the screen kind and size.
 */
final class ThemeUtils {

    /** Smallest width, in dp, from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private ThemeUtils() {
    }

    /**
     * The resource id that a theme attribute points to (for example the style named by
     * R.attr.toolbar_theme), or 0 when the theme does not set it.
     */
    static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references to the final value. A false return means the theme
        // lacks the attribute, and 0 is returned.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /** The colour a theme attribute holds (for example R.attr.colorPrimary), 0 when unset. */
    static int getAttrColor(Context context, int attr) {
        // A one-element array puts the attribute at index 0. The default 0 is also the value of
        // fully transparent black, so the result does not tell an unset attribute from a
        // transparent one.
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            // After recycle the array must not be used, which is why the colour is read inside
            // try.
            a.recycle();
        }
    }

    /** A context that reads its theme attributes from the given theme (style) on top of the context's own. */
    static Context createThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The theme's primary text colour (android:textColorPrimary). */
    static int getTextColor(Context context) {
        // With fallback 0, a theme without the attribute gives transparent black.
        return getThemeTextColor(context, android.R.attr.textColorPrimary, 0);
    }

    /** The theme's secondary text colour (android:textColorSecondary), or fallback when it sets none. */
    static int getSecondaryTextColor(Context context, int fallback) {
        return getThemeTextColor(context, android.R.attr.textColorSecondary, fallback);
    }

    private static int getThemeTextColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Text colours are usually colour state lists; their default colour is the one shown.
            return a.hasValue(0) ? a.getColor(0, fallback) : fallback;
        } finally {
            a.recycle();
        }
    }

    /** True on a tablet (smallest width at least 600dp) held in landscape. */
    static boolean isTabletLandscape(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so the orientation is checked
        // separately. A 600dp tablet held upright gives false.
        return config.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The height of the default display, in pixels. */
    static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The metrics follow the current orientation, so in landscape this is the shorter side.
        return metrics.heightPixels;
    }
}
