/*
 * Checks three small pieces that extend or plug into support and Glide library code. They are a
 * checkbox preference's binding, a RecyclerView that lets go of its adapter when taken out of the
 * window, and the Glide module declared in the manifest. Each test builds the smallest real setup
 * the piece needs under Robolectric and checks one observable result.
 */
package com.ixlerel.dev291430.app1199512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void checkboxPreferenceTitleWrapsOntoSeveralLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(android.R.id.title);
        // The title starts as a single line, so a max-lines value of Integer.MAX_VALUE after
        // binding can only come from the preference's own onBindViewHolder.
        title.setSingleLine(true);
        row.addView(title);

        // createInstanceForTests wraps the bare row, so binding finds the title through its
        // android.R.id.title id.
        new CustomCheckboxPreference(activity).onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));

        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }

    @Test
    public void detachedListDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        // Setting the list as content attaches it to the window first; without that, removing it
        // would not be a detach.
        activity.setContentView(list);

        ((ViewGroup) list.getParent()).removeView(list);

        // The adapter is null once the view has left the window, where a plain RecyclerView keeps
        // its adapter.
        assertNull(list.getAdapter());
    }

    @Test
    public void glideReadsTheModuleFromTheManifest() {
        boolean found = false;
        // parse reads the GlideModule meta-data entries of the app's manifest and instantiates
        // them, so the loop passes only if one entry names GlideConfiguration.
        for (GlideModule module : new ManifestParser(RuntimeEnvironment.getApplication()).parse()) {
            // OR-ing keeps found true once any module matched, so order and other modules do not
            // matter.
            found |= module instanceof GlideConfiguration;
        }
        assertTrue(found);
    }
}
