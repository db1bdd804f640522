/*
 * Hosts the movie list screen by placing MoviesFragment into the single container layout.
 */
package com.obnevel.peliculasyseries;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevel.peliculasyseries.ui.premium.MoviesFragment;

// MoviesFragment reads file_type, file_name and serie_name from this activity's intent
public class LoadMoviesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // On recreation the fragment manager has already restored the fragment, and adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MoviesFragment()).commit();
        }
    }
}
