package com.ixlerel.dev291430.app1199512;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

@SuppressWarnings("unused")
public class Googleplay_1613938870_e2ba1596e0 {

    public void runIntent(final Context context) {

        String param1;
        String sublink;
        Resources resources;

        resources = context.getApplicationContext().getResources();
        sublink = resources.getString(R.string.Googleplay_1613938870_e2ba1596e0_sublink);
        if (MarketLauncher.isAmazonDevice()) {
            param1 = MarketLauncher.toAmazonId(sublink);
            // An empty converted id shows a toast instead of opening anything.
            if (param1.length() > 0) {
                MarketLauncher.openUrl(context, "amzn://apps/" + param1, "http://www.amazon.com/gp/mas/dl/" + param1);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketLauncher.isKindleDevice()) {
            param1 = MarketLauncher.getStoreLink(context, sublink);
            // A null or empty link opens nothing and shows no message.
            if (param1 != null && !param1.equals("")) {
                MarketLauncher.openUrl(context, param1, param1);
            }
        } else {
            String marketUrl = "market://";
            String storeUrl = "http://play.google.com/store/";
            if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
                storeUrl += "apps/";
            } else if (sublink.startsWith("dev?")) {
                storeUrl = "https://play.google.com/store/apps/";
            }
            marketUrl += sublink;
            storeUrl += sublink;
            MarketLauncher.openUrl(context, marketUrl, storeUrl);
        }
    }
    
}
