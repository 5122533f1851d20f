/*
 * Shows a list of gallery titles read from one string array and, on a tap, starts the activity
 * whose class name sits at the same index of a second array. The two arrays must stay aligned and
 * be the same length, since the tapped position indexes both.
 */
package com.mivorio.dev397326.app1035927;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The home screen: lists the galleries of activity_000_titles and opens the screen named at the
 * same position of activity_000_classes.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The array is read again on each tap rather than kept, and setClassName with this context
        // looks the name up in this app's package, so each entry must be a fully qualified
        // activity class that the manifest declares.
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        ActivityLauncher.start(this, new Intent().setClassName(this, className));
    }
}
