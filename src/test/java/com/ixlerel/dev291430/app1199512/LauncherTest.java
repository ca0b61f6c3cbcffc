/*
 * Checks the launcher list and the store-link helper Googleplay_1613938870_e2ba1596e0 under
 * Robolectric. The static tap helper builds MainActivity, clicks the list entry whose adapter item
 * equals a title, and returns the intent the click started. These tests read that intent's data
 * string, and ScreenTest calls tap to open each player screen the way a user would. Which link
 * comes out depends on device fields set through ShadowBuild and on which activities the shadow
 * package manager can resolve, so each test sets those before it taps or calls runIntent.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Compared with equals against the adapter items, so it must match the entry text exactly,
     * case included.
     */
    private static final String PLAY_TITLE = "Google Play";

    /** Opens the launcher, taps the entry with the given title and returns the intent it starts. */
    static Intent tap(String title) {
        // setup() drives the activity through create, start and resume, so the list exists and is
        // filled before it is searched.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is taken as the first child of the content frame, so this cast holds only while
        // the launcher's content view is a ListView at the top level.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is compared with equals, so items must be strings or objects equal
            // to one. A title listed twice is tapped at its first position.
            if (title.equals(list.getAdapter().getItem(i))) {
                // No row view is passed, and position and id are both the index, which is enough
                // for a click listener that reads only the position.
                list.performItemClick(null, i, i);
                // Gives null when the click started no activity, so a caller reading the data
                // string then fails with a NullPointerException rather than an assertion.
                return shadowOf(launcher).getNextStartedActivity();
            }
        }
        // Reached only when no item matched, so a renamed entry fails here with its title in the
        // message.
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void googlePlayEntryOpensTheMarketLink() {
        Intent opened = tap(PLAY_TITLE);
        // The default device gets a market: link carrying the app's package name.
        assertEquals("market://details?id=com.ixlerel.dev291430.app1199512", opened.getDataString());
    }

    @Test
    public void webLinkWhenNoMarketAppAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, the shadow application throws ActivityNotFoundException for an
        // intent no registered activity resolves. The market: intent therefore cannot be started,
        // and the test expects the http link instead.
        shadowOf(app).checkActivities(true);
        // Only http VIEW intents with the default category resolve, so a browser exists but no
        // market handler.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        // runIntent is called directly with the application as its context, not through the
        // launcher.
        new Googleplay_1613938870_e2ba1596e0().runIntent(app);

        assertEquals("http://play.google.com/store/apps/details?id=com.ixlerel.dev291430.app1199512",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void amazonDevicesGetAmazonLinksAndAToastWithoutAnId() {
        // The manufacturer field alone switches the tapped entry to an amzn: link.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amzn://apps/android?p=com.ixlerel.dev291430.app1199512", tap(PLAY_TITLE).getDataString());

        final Application app = RuntimeEnvironment.getApplication();
        // Returns one fixed string for every resource id, whatever id is asked for.
        final Resources collectionLink = new Resources(app.getAssets(), null, null) {
            @Override
            public String getString(int id) {
                return "collection/topselling_free";
            }
        };
        // Only what getApplicationContext() returns is replaced; the caller's own resources stay
        // the application's. The toast text and the absence of a started activity are what the
        // test checks.
        ContextWrapper caller = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return collectionLink;
                    }
                };
            }
        };
        new Googleplay_1613938870_e2ba1596e0().runIntent(caller);
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the shadow's queue of started activities is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void kindleDevicesOpenTheAmazonWebLink() {
        // Setting only the model, with the default manufacturer, gives the http web link of the
        // same store.
        ShadowBuild.setModel("Kindle Fire");
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.ixlerel.dev291430.app1199512",
                tap(PLAY_TITLE).getDataString());
    }
}
