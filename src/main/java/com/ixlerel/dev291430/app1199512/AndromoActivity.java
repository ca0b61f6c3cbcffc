/*
 * Gives every screen a shared lifecycle. onCreate sets the layout, makes the toolbar the support
 * action bar and colours the status bar, and onPostCreate then reports the toolbar's colour to the
 * screen. onResume and onPause arm and disarm the delayed ad hook. The Up button follows
 * isParentReachable, and pressing it opens the first parent class named by the screen that
 * findParent can find among this package's activities.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of every screen: an AppCompat activity with a toolbar (title, colours, the Up button
 * when a parent screen can be reached) and a delayed hook for loading ads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Time after the screen shows before onDelayedAdLoad runs. */
    static final long AD_LOAD_DELAY_MILLIS = 1000L;

    private Toolbar toolbar;
    /**
     * Created on the thread that builds the activity, so delayedAdLoad runs on the main thread.
     */
    private final Handler adHandler = new Handler();
    /**
     * The same Runnable object is both posted and removed, which is what lets onPause cancel a
     * pending run.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Finds if a screen has a parent screen to go up to, from the class names the screen names
     * (getParentClassNamesArray): the first that is an activity of this app. One checker is
     * shared by all instances of a screen, so the answer is looked up once per kind of Up
     * button asked for (the screens ask for "material").
     */
    public static class ParentChecker {

        /**
         * Keyed by kind only: the first activity asked about a kind decides the answer for every
         * later call with that kind, even from another instance.
         */
        private final Map<String, Boolean> answers = new HashMap<String, Boolean>();

        public boolean isReachable(AndromoActivity activity, String kind) {
            Boolean reachable = answers.get(kind);
            if (reachable == null) {
                reachable = findParent(activity) != null;
                answers.put(kind, reachable);
            }
            return reachable;
        }
    }

    /** The first of the screen's parent class names that is an activity of this app, or null. */
    static ComponentName findParent(AndromoActivity activity) {
        String[] names = activity.getParentClassNamesArray();
        if (names == null) {
            return null;
        }
        PackageManager pm = activity.getPackageManager();
        for (String name : names) {
            // Empty names and the screen's own class are skipped, so a screen never goes up to
            // itself.
            if (name == null || name.length() == 0 || name.equals(activity.getClass().getName())) {
                continue;
            }
            // Only activities of this package are tried, named by class within getPackageName().
            ComponentName parent = new ComponentName(activity.getPackageName(), name);
            try {
                // getActivityInfo throws NameNotFoundException when no such activity is declared,
                // so the earliest declared name wins; with names {"", "a.Missing", "a.Home"} the
                // result is a.Home.
                pm.getActivityInfo(parent, 0);
                return parent;
            } catch (PackageManager.NameNotFoundException e) {
                // not a screen of this app, try the next
            }
        }
        return null;
    }

    /** Sets the screen's layout, which holds the toolbar (R.id.toolbar) when it has one. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** True to colour the status bar with the theme's colorPrimaryDark. */
    protected abstract boolean getHandleCustomWindowColor();

    /** Class names of the screens this one is reached from. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    /** True when the Up button is shown (a parent screen exists). */
    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the toolbar lookup finds nothing.
        setContentView();
        if (isToolbarEnabled()) {
            // A layout without R.id.toolbar leaves toolbar null, and onPostCreate then reports -1.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                }
            }
        }
        // setStatusBarColor exists only from API 21, hence the version check.
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ThemeUtils.getAttrColor(this, R.attr.colorPrimaryDark));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar's colour is handed to the screen so its other bars can match it. -1 means
        // no colour is known, and the title colour is always left to the screen's theme.
        int background = -1;
        // Only a plain ColorDrawable yields a single colour; any other background leaves -1.
        if (toolbar != null && toolbar.getBackground() instanceof ColorDrawable) {
            background = ((ColorDrawable) toolbar.getBackground()).getColor();
        }
        onToolbarSwatchReady(background, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adHandler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    protected void onPause() {
        // Removing the callback here means a screen left within the delay never calls
        // onDelayedAdLoad; each resume posts a fresh run.
        adHandler.removeCallbacks(delayedAdLoad);
        super.onPause();
    }

    /**
     * Tells the screen the toolbar's background colour and title colour; -1 for a colour that is
     * not known.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int titleColor) {
    }

    /** Runs a while after the screen shows, when ads may be loaded. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
        // The activity title is set too, so it follows the same resource as the action bar.
        setTitle(titleResId);
    }

    /**
     * Finishes the options menu the screen inflated: its icons take the toolbar theme's text
     * colour, like the title. Returns showMenu: whether the menu is shown.
     */
    protected boolean onCreateOptionsMenu(MenuInflater menuInflater, Menu menu, boolean showMenu) {
        // 0 means the theme sets no toolbar_theme, and the icons are left as inflated.
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            int color = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            for (int i = 0; i < menu.size(); i++) {
                Drawable icon = menu.getItem(i).getIcon();
                if (icon != null) {
                    // mutate keeps the tint from changing the same icon drawn elsewhere from the
                    // shared resource; wrap lets DrawableCompat tint it on older API levels.
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, color);
                    menu.getItem(i).setIcon(icon);
                }
            }
        }
        return showMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, and only when a parent is reachable; other items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            ComponentName parent = findParent(this);
            if (parent != null) {
                Intent up = new Intent().setComponent(parent);
                // CLEAR_TOP with SINGLE_TOP brings an existing parent instance forward and removes
                // the screens above it, rather than stacking a new copy.
                up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(up);
            }
            // The screen finishes even when findParent returns null, so Up still closes it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
