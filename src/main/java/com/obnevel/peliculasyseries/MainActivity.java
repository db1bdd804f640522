/*
 * Runs the bottom-navigation home. Three tabs each swap a new fragment into nav_host_fragment when
 * picked, while the support item opens SplashActivity instead of switching tab. The home list is
 * shown only on first creation; after recreation the fragment manager brings back whichever tab
 * was showing.
 */
package com.obnevel.peliculasyseries;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obnevel.peliculasyseries.ui.list.MyListFragment;
import com.obnevel.peliculasyseries.ui.premium.PremiumListFragment;
import com.obnevel.peliculasyseries.ui.setting.SettingsFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each pick builds a fresh fragment, so reselecting a tab rebuilds its screen
                // rather than reusing the old one.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        show(new PremiumListFragment());
                        return true;
                    case R.id.navigation_my_list:
                        show(new MyListFragment());
                        return true;
                    case R.id.navigation_settings:
                        show(new SettingsFragment());
                        return true;
                    case R.id.navigation_support:
                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                        intent.putExtra("apoyanos", true);
                        startActivity(intent);
                        // Returning false keeps the support item unselected, so the bar still
                        // marks the tab that was showing before.
                        return false;
                }
                return false;
            }
        });
        if (savedInstanceState == null) {
            show(new PremiumListFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
    }
}
