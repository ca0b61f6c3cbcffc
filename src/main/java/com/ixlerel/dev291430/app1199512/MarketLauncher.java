/*
 * Maps Google Play sublinks such as "details?id=..." to the other store's web link, and launches
 * view intents. toAmazonId reads the id query value through queryValue and picks the product or
 * search form; getStoreLink puts the web base in front of it. openUrl tries a store-app URL first
 * and falls back to a web URL. The two device checks read only Build fields and keep no state.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens store links: Google Play's market links, or Amazon's Appstore on Amazon and Kindle devices.
 */
public class MarketLauncher {

    /**
     * Base that getStoreLink puts in front of toAmazonId's result; it ends with a slash, so the id
     * is appended as is.
     */
    private static final String AMAZON_WEB_URL = "http://www.amazon.com/gp/mas/dl/";

    static boolean isAmazonDevice() {
        // The literal sits on the left, so a null manufacturer gives false; the match ignores
        // case.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    static boolean isKindleDevice() {
        // Case-sensitive prefix match on the model name.
        return Build.MODEL != null && Build.MODEL.startsWith("Kindle");
    }

    /**
     * Turns a Google Play sublink into Amazon's form: an app's details become "android?p=package",
     * a developer's page a search "android?s=name"; anything else gives "".
     */
    static String toAmazonId(String sublink) {
        // Example: "details?id=a.b&hl=en" gives id "a.b" and so "android?p=a.b"; "dev?id=Name"
        // gives "android?s=Name"; a sublink without "?" or without an id gives "".
        String id = queryValue(sublink, "id");
        if (id.length() == 0) {
            return "";
        }
        if (sublink.startsWith("details?")) {
            return "android?p=" + id;
        }
        if (sublink.startsWith("developer?") || sublink.startsWith("dev?")) {
            return "android?s=" + id;
        }
        return "";
    }

    /**
     * The Amazon web link for a sublink, or null when it has no Amazon form.
     */
    static String getStoreLink(Context context, String sublink) {
        String id = toAmazonId(sublink);
        // An empty id becomes null; context is not read.
        return id.length() > 0 ? AMAZON_WEB_URL + id : null;
    }

    /**
     * Opens marketUrl; when no app answers it, opens webUrl instead.
     */
    static void openUrl(Context context, String marketUrl, String webUrl) {
        try {
            context.startActivity(viewIntent(marketUrl));
        } catch (ActivityNotFoundException e) {
            // A failure of this second start is not caught here and reaches the caller.
            context.startActivity(viewIntent(webUrl));
        }
    }

    private static Intent viewIntent(String url) {
        // NEW_TASK lets the intent start from a context that is not an Activity.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static String queryValue(String sublink, String key) {
        int start = sublink.indexOf('?');
        if (start < 0) {
            return "";
        }
        // Pairs are split on "&" and the first one that matches wins; the value is returned as
        // written, not URL-decoded.
        for (String pair : sublink.substring(start + 1).split("&")) {
            // The prefix includes "=", so a key such as "pid" does not match "id".
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }
}
