/*
 * Robolectric tests that open an entry from the movie or series browser and follow it through to
 * the details screen. Each test first opens home so the lists are seeded, then checks one part of
 * the details screen: its title, embedded player and related row; the seasons link for an episode;
 * full screen on a phone and on a TV; sharing; and the report sheet online and offline.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnevel.peliculasyseries.ui.player.ExoPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DetailsTest extends AppTest {

    @Before
    public void seedFromHome() {
        // Opening the home screen first seeds the list files that the browser reads.
        open(MainActivity.class);
    }

    // Opens the entry at the given position of a list, on through ContinueActivity
    private static AppCompatActivity details(Intent list, int position) throws InterruptedException {
        Activity browser = open(LoadMoviesActivity.class, list);
        RecyclerView grid = browser.findViewById(R.id.playlist_recycler);
        // findViewHolderForAdapterPosition returns null until rows are laid out, so the wait must
        // come before the tap.
        waitFor(() -> grid.getChildCount() > 0);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap leads to ContinueActivity, which then starts the details screen; hence two hops.
        Activity details = next(next(browser));
        waitFor(() -> true);
        return (AppCompatActivity) details;
    }

    private static Intent movies() {
        return new Intent().setClassName("com.obnevel.peliculasyseries", LoadMoviesActivity.class.getName()).putExtra("file_type", "movies");
    }

    private static Intent episodes() {
        // putExtra replaces the file_type set by movies(), and file_name picks one series list;
        // the seasons test expects that same value back.
        return movies().putExtra("file_type", "series")
                .putExtra("file_name", "aHR0cDovLzEyNy4wLjAuMTo4MDg5L21lZGlhL3Bvc3RlcjEucG5nLWlwdHYtTG9zIFZlY2lub3M=");
    }

    @Test
    public void anEntryReachesDetailsWithItsTitleAndPlayer() throws Exception {
        // Position 4 of the movies list is the entry titled Mar Abierto.
        AppCompatActivity details = details(movies(), 4);
        assertEquals(DetailsActivity.class, details.getClass());
        assertEquals("Mar Abierto", details.getSupportActionBar().getTitle());
        Fragment player = details.getSupportFragmentManager().findFragmentById(R.id.playerSection);
        assertTrue(player instanceof ExoPlayerFragment);
        // The embedded player fragment gets the entry's media URL through its url argument.
        assertEquals("http://127.0.0.1:8089/media/sample.mp4", player.getArguments().getString("url"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lytRelated).getVisibility());

        details.findViewById(R.id.img_play).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        // The play button starts the full-screen player activity and passes the same URL in its
        // Url extra.
        assertEquals(playerExo.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/media/sample.mp4", play.getStringExtra("Url"));
        playerExo playing = open(playerExo.class, play);
        assertTrue(playing.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ExoPlayerFragment);
        // Inside that player the full-screen button is hidden, since the player already fills the
        // screen.
        assertEquals(View.GONE, playing.findViewById(R.id.btn_full_screen).getVisibility());
    }

    @Test
    public void anEpisodeShowsRelatedListsAndItsSeasons() throws Exception {
        // Position 1 of the chosen series list is the show Los Vecinos.
        AppCompatActivity details = details(episodes(), 1);
        assertEquals("Los Vecinos", details.getSupportActionBar().getTitle());
        RecyclerView related = details.findViewById(R.id.rv_related);
        // The related row for this episode holds two lists.
        assertEquals(2, related.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ln_episodes).getVisibility());

        details.findViewById(R.id.lytSeason).performClick();
        Intent seasons = shadowOf(details).getNextStartedActivity();
        assertEquals(LoadMoviesActivity.class.getName(), seasons.getComponent().getClassName());
        assertEquals("series", seasons.getStringExtra("file_type"));
        // The seasons link reopens the browser on the very list the episode came from.
        assertEquals(episodes().getStringExtra("file_name"), seasons.getStringExtra("file_name"));
    }

    @Test
    public void fullScreenHidesTheSectionsAndBackRestoresThem() throws Exception {
        AppCompatActivity details = details(movies(), 0);
        details.findViewById(R.id.btn_full_screen).performClick();
        // Full screen hides both the scrolling sections and the toolbar.
        assertEquals(View.GONE, details.findViewById(R.id.nestedScrollView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.toolbar).getVisibility());

        // The first back press only leaves full screen and keeps the activity; the second finishes
        // it.
        details.onBackPressed();
        assertEquals(View.VISIBLE, details.findViewById(R.id.nestedScrollView).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.toolbar).getVisibility());
        assertFalse(details.isFinishing());
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void onATvFullScreenComesAndGoes() throws Exception {
        // The TV mode is set before the details screen opens, so that screen sees it from the
        // start.
        shadowOf((android.app.UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
        AppCompatActivity details = details(movies(), 0);
        details.findViewById(R.id.btn_full_screen).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.toolbar).getVisibility());
        // On a TV, full screen also forces landscape, and leaving it forces portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());
        details.onBackPressed();
        assertEquals(View.VISIBLE, details.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, details.getRequestedOrientation());
    }

    @Test
    public void shareGoesToWhatsappOnlyWhenItIsInstalled() throws Exception {
        AppCompatActivity details = details(movies(), 0);
        details.findViewById(R.id.imageShareContent).performClick();
        // Without the messaging package installed, sharing starts nothing.
        assertNull(shadowOf(details).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        details.findViewById(R.id.imageShareContent).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        // The shared text starts with the title followed by the app's name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("El Gran Viaje en Peliculas y Series"));
    }

    @Test
    public void reportOpensTheMessengerLinkOrSaysItIsOffline() throws Exception {
        AppCompatActivity details = details(movies(), 0);
        details.findViewById(R.id.imageReportContent).performClick();
        waitFor(() -> true);
        // The report sheet is looked up among the attached fragments; get() throws if no bottom
        // sheet was added.
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomSheetDialogFragment).findFirst().get();
        View submit = sheet.getView().findViewById(R.id.button_report_submit);
        submit.performClick();
        // While a network is present, submitting opens the messenger page.
        assertEquals("https://m.me/obnevel", shadowOf(details).getNextStartedActivity().getDataString());

        // A null active network makes the app treat the device as offline, so submit only shows a
        // toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit.performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
    }
}
