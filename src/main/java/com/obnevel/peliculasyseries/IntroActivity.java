/*
 * Gates the app on storage write access. If access is already granted it moves straight on without
 * showing a layout; otherwise it shows the intro screen and asks at once. Only a grant reported
 * back in onRequestPermissionsResult lets it continue. A denial leaves the user on the screen,
 * where the button asks again.
 */
package com.obnevel.peliculasyseries;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

// Asks for the storage that the lists and downloads live on, then goes on to the share gate
public class IntroActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult so that results of any other request are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            goOn();
            return;
        }
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btn_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        requestPermission();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted, so the length is checked before
        // index 0 is read.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goOn();
        }
    }

    private void goOn() {
        startActivity(new Intent(this, WsCheckerActivity.class));
        finish();
    }
}
