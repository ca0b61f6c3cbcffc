/*
 * Checks ColumnGridLayoutManager's span count on a RecyclerView of a chosen pixel width under
 * device qualifiers. A phone configuration keeps the 2 spans it was given, while a landscape
 * tablet derives the count from the list's width.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /** Attaches a manager of 2 spans to a list laid out at the given width; returns its span count. */
    private static int spansAtWidth(int width) {
        return spansAtWidth(width, 1);
    }

    /**
     * Each call builds a fresh activity, list and manager, so no result carries over; attaches
     * above 1 repeats onAttachedToWindow on the same manager.
     */
    private static int spansAtWidth(int width, int attaches) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Exact measure and layout give the list its width before the manager attaches; at mdpi
        // one dp is one pixel, so 1200 here is also 1200dp.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 100);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        for (int i = 0; i < attaches; i++) {
            manager.onAttachedToWindow(list);
        }
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-mdpi")
    public void phoneKeepsItsSpanCount() {
        // Even a list 1200 wide, more than the 360dp screen, keeps its 2 spans.
        assertEquals(2, spansAtWidth(1200));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tabletInLandscapeMakesSquareCells() {
        // display height 800 over 2 spans: cells 400 high; 1200 wide gives 3 columns of 400
        assertEquals(3, spansAtWidth(1200));
        // 2000 wide: 5 columns of 400
        assertEquals(5, spansAtWidth(2000));
        // attached again, it starts from its 2 spans again
        assertEquals(3, spansAtWidth(1200, 2));
    }
}
