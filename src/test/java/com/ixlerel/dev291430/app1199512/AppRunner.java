/*
 * A single JUnit test driven by the entry system property. It builds MainActivity, prints every
 * item of its list and, if an entry is named, clicks the first item whose text matches. A click
 * that starts an activity with no component only prints the intent's action and data. Otherwise it
 * builds that activity with the intent inside an AppHost, runs the started services, and prints
 * the text of every visible text view.
 */
package com.ixlerel.dev291430.app1199512;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as README.md shows: prints the launcher's entries and,
 * given -Dentry=TITLE, taps that entry and prints what the screen it opens shows.
 * Left out of the test suite by pom.xml; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's content view must have a ListView as its first child; any other layout
        // fails with a ClassCastException.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Launcher lists:");
        String entry = System.getProperty("entry", "");
        // Stays -1 when no item matches. With duplicate titles the last match wins, because the
        // loop keeps overwriting it.
        int tapped = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
            // The entry string is compared with the item object, so items that are not equal
            // strings never match.
            if (entry.equals(list.getAdapter().getItem(i))) {
                tapped = i;
            }
        }
        // Without an entry, only the list is printed.
        if (entry.isEmpty()) {
            return;
        }
        if (tapped < 0) {
            System.out.println("No entry titled " + entry);
            return;
        }
        // No view is passed; the position is also used as the id.
        list.performItemClick(null, tapped, tapped);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        // An intent without a component is meant for whatever app handles it, so it is only
        // printed.
        if (opened.getComponent() == null) {
            System.out.println("Opens " + opened.getAction() + " " + opened.getDataString());
            return;
        }
        // Built before the activity so that its binds find the registered services.
        AppHost host = new AppHost();
        Class<? extends Activity> screen = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, opened).setup().get();
        // Runs the services the activity started, so their results reach the screen before it is
        // printed.
        host.pump();
        System.out.println(entry + " shows (title: " + activity.getTitle() + "):");
        print(activity.getWindow().getDecorView());
        // Destroys the services only after the screen has been printed.
        host.stop();
    }

    private static void print(View view) {
        // A view that is not visible is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints before the children are visited, so the output follows the view tree depth first,
        // top to bottom.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
