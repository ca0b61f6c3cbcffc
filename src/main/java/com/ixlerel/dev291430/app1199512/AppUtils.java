/*
 * Reads the app's label from its ApplicationInfo, either as a resource id or as loaded text.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the app itself that the screens show, such as its name in share texts.
 */
final class AppUtils {

    private AppUtils() {
    }

    /**
     * The resource id of the app's label (the manifest's application label); 0 when the label is
     * plain text. The screens keep it once resolved and hand it to getAppName.
     */
    static int getAppLabelId(Context context) {
        // labelRes is 0 when the manifest gives the label as a literal string rather than a
        // resource.
        return context.getApplicationInfo().labelRes;
    }

    /**
     * The app's name as the launcher shows it (the application label), which labelId names.
     */
    static String getAppName(Context context, int labelId) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel resolves the label through the PackageManager; a null label falls back to an
        // empty string.
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }
}
