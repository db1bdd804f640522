/*
 * Full-screen activity that plays the "Url" extra in ExoPlayerFragment, with the "Name" extra as
 * its title.
 */
package com.obnevel.peliculasyseries;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevel.peliculasyseries.ui.player.ExoPlayerFragment;

public class playerExo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_container);
        setTitle(getIntent().getStringExtra("Name"));
        // Only on first creation; after recreation the restored fragment is kept, with its URL
        // still in its arguments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ExoPlayerFragment.newInstance(getIntent().getStringExtra("Url")))
                    .commit();
        }
    }
}
