/*
 * Robolectric tests of the home screen and its other tabs. The first open seeds every row from the
 * bundled lists, links each View all to the right browser and later shows the update dialog, while
 * leaving home before that keeps the first-run flag set. Settings tests cover the auto-update
 * switch, clearing the list files and the viewed data behind confirm dialogs, and the privacy page
 * from the assets. My list is checked for its empty state.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevel.peliculasyseries.db.DatabaseHelper;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    /**
     * Counts adapter items, not laid-out rows, so off-screen items are included.
     */
    private static int count(Activity activity, int recyclerId) {
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    @Test
    public void firstOpenSeedsTheRowsAndViewAllOpensEachType() throws Exception {
        Activity main = open(MainActivity.class);

        // These counts come from the bundled lists seeded on first open.
        assertEquals(2, count(main, R.id.playlist_recycler));
        assertEquals(5, count(main, R.id.rv_latest_movie));
        assertEquals(2, count(main, R.id.rv_latest_serie));
        assertEquals(2, count(main, R.id.rv_latest_Novela));
        assertEquals(2, count(main, R.id.rv_latest_Anime));
        // the seeded copy is the asset itself, so a server list of the same content is not "changed"
        assertEquals(app.getAssets().open("data/movies/movies.m3u").available(), new File(lists(), "movies/movies.m3u").length());

        // One-element rows, read as links[i][0], paired by index with types.
        int[][] links = {{R.id.textLatestFeaturedViewAll}, {R.id.textLatestMovieViewAll}, {R.id.textLatestSerieViewAll},
                {R.id.textLatestNovelaViewAll}, {R.id.textLatestAnimeViewAll}};
        String[] types = {"featured", "movies", "series", "novelas", "animes"};
        for (int i = 0; i < types.length; i++) {
            main.findViewById(links[i][0]).performClick();
            android.content.Intent started = shadowOf(main).getNextStartedActivity();
            // The first two types, featured and movies, open LoadMoviesActivity; the other three
            // open LoadSeriesActivity.
            assertEquals(i < 2 ? LoadMoviesActivity.class.getName() : LoadSeriesActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("file_type"));
        }

        // The first-run update dialog arrives after a delay; once it shows, the isFirst flag has
        // been cleared.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_content) != null);
        assertFalse(app.getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, 0).getBoolean("isFirst", true));
    }

    @Test
    public void leavingHomeBeforeTheFirstUpdateDialogShowsNone() {
        Activity main = open(MainActivity.class);
        main.findViewById(R.id.navigation_my_list).performClick();
        // Three seconds of looper time pass after leaving home, yet no dialog appears and isFirst
        // stays true.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(app.getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, 0).getBoolean("isFirst", true));
    }

    private Activity settings() {
        Activity main = open(MainActivity.class);
        main.findViewById(R.id.navigation_settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Taps the given settings action, then the confirm button of the dialog it opens; both clear
     * actions use btn_delete_list.
     */
    private void confirm(Activity main, int action) {
        main.findViewById(action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_list).performClick();
    }

    @Test
    public void autoUpdateSwitchIsKeptInThePrefs() {
        Activity main = settings();
        Switch autoUpdate = main.findViewById(R.id.switch_auto_update);
        // The switch starts checked.
        assertTrue(autoUpdate.isChecked());
        autoUpdate.performClick();
        // The read defaults to true, so false proves the click wrote the preference.
        assertFalse(app.getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, 0).getBoolean("autoUpdate", true));
    }

    @Test
    public void clearingContentAndViewedDataRemovesThem() {
        Activity main = settings();
        assertTrue(new File(lists(), "movies/movies.m3u").exists());
        confirm(main, R.id.img_clear_content);
        // Clearing content removes the whole lists folder, not just its files.
        assertFalse(lists().exists());

        DatabaseHelper db = new DatabaseHelper(app);
        ContentValues mark = new ContentValues();
        mark.put("content_title", "movies All El Gran Viaje");
        mark.put("content_type", "movies");
        // A viewed mark is written first, so the clear below is shown to remove something.
        db.addViewedContent(mark, null);
        assertTrue(db.getViewedContent("movies All El Gran Viaje", "movies"));
        confirm(main, R.id.img_clear_data);
        assertFalse(db.getViewedContent("movies All El Gran Viaje", "movies"));
    }

    @Test
    public void privacyPageOpensFromTheAssets() throws Exception {
        Activity main = settings();
        main.findViewById(R.id.img_privacy).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.privacy_webview);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
        // The assert on the asset's size shows the loaded page is not an empty file.
        assertTrue(app.getAssets().open("privacy.html").available() > 0);
    }

    @Test
    public void myListShowsItsEmptyState() {
        Activity main = open(MainActivity.class);
        main.findViewById(R.id.navigation_my_list).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_add_list).getVisibility());
        // With nothing downloaded, the add prompt is shown and the list is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.recyclerview_file_list).getVisibility());
    }
}
