/*
 * Routes an entry onward: with a "path" extra it plays that local file in playerExo, titled by the
 * file's last path component; otherwise it passes every extra it received on to DetailsActivity.
 */
package com.obnevel.peliculasyseries;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

// An entry goes on to its details; a downloaded file ("path") is played at once
public class ContinueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent next;
        if (intent.hasExtra("path")) {
            String path = intent.getStringExtra("path");
            next = new Intent(this, playerExo.class);
            next.putExtra("Name", new File(path).getName());
            next.putExtra("Url", path);
        } else {
            next = new Intent(this, DetailsActivity.class);
            next.putExtras(intent);
        }
        startActivity(next);
        // finish() keeps this pass-through screen off the back stack, so Back from the next screen
        // skips it.
        finish();
    }
}
