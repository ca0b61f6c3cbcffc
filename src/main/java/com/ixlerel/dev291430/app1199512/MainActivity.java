/*
 * Builds a list of launcher titles and, on a tap, starts the class named at the same index of a
 * second resource array.
 */
package com.ixlerel.dev291430.app1199512;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's entries (R.array.launcher_titles) and opens the class that
 * R.array.launcher_classes names for the one tapped.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two arrays are matched by position, so they must have the same length and order.
        final String[] classes = getResources().getStringArray(R.array.launcher_classes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries naming this class are handed to its runIntent instead of being started
                // as an activity.
                if (Googleplay_1613938870_e2ba1596e0.class.getName().equals(classes[position])) {
                    new Googleplay_1613938870_e2ba1596e0().runIntent(MainActivity.this);
                } else {
                    // setClassName uses this app's package, so the named class must be an activity
                    // declared in this app, or startActivity throws ActivityNotFoundException.
                    startActivity(new Intent().setClassName(MainActivity.this, classes[position]));
                }
            }
        });
        setContentView(list);
    }
}
