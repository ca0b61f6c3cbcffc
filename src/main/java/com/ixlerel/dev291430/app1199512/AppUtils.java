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
     * The resource id of the app's default theme (the manifest's application theme), whose
     * colours the screens start from; 0 when the app sets none. The screens keep it once
     * resolved and hand it to getAppName.
     */
    static int getDefaultColor(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * The app's name as the launcher shows it (the application label). themeId is the value the
     * screens keep from getDefaultColor; the label is the same under every theme.
     */
    static String getAppName(Context context, int themeId) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : "";
    }
}
