/*
 * Hosts the series list screen by putting SeriesFragment into the container layout.
 */
package com.obnevel.peliculasyseries;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevel.peliculasyseries.ui.premium.SeriesFragment;

// SeriesFragment reads file_type from this activity's intent
public class LoadSeriesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // The fragment is added only on first creation; after recreation the restored one is kept,
        // which avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SeriesFragment()).commit();
        }
    }
}
