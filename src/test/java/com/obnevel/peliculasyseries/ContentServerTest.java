/*
 * Robolectric tests that run screens against the local content server, which is started before
 * each test. They cover the splash screen being refused and stopping, a list update for two chosen
 * types that fetches only missing or changed lists, an update whose only download fails but still
 * ends, and the description dialog filled from the movie lookup or from its fallback text.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContentServerTest extends AppTest {

    @Before
    public void server() throws Exception {
        startServer();
    }

    @Test
    public void splashIsRefusedByTheLicenceServerAndGoesNoFurther() throws Exception {
        Activity splash = open(SplashActivity.class);
        // The refusal makes the splash screen finish itself; waitFor must report true for the test
        // to go on.
        assertTrue(waitFor(splash::isFinishing));
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The refused splash screen opens the server's app page in a viewer instead of the home
        // screen.
        assertEquals(Constant.SERVER_URL + "/app", link.getDataString());
        assertEquals(app.getString(R.string.something_blocked), ShadowToast.getTextOfLatestToast());
        // Advancing two seconds of main-looper time lets any delayed start fire, so the null below
        // shows the splash screen never moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anUpdateOfTwoPickedTypesDownloadsTheMissingAndChangedLists() throws Exception {
        Activity main = open(MainActivity.class);
        File lists = lists();
        File unchanged = new File(lists, "series").listFiles()[0];
        // Backdating by ten seconds gives the file a known time, e.g. T becomes T-10000 ms; if the
        // update rewrote it, lastModified would no longer equal that value.
        long unchangedTime = unchanged.lastModified() - 10000;
        unchanged.setLastModified(unchangedTime);

        main.findViewById(R.id.btn_update_list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no type ticked, the update button only shows a toast.
        dialog.findViewById(R.id.btn_update_content).performClick();
        assertEquals(app.getString(R.string.no_content_for_update), ShadowToast.getTextOfLatestToast());

        // Only movies and series are ticked, so the novelas folder must keep its two seeded files.
        dialog.findViewById(R.id.ch_movies).performClick();
        dialog.findViewById(R.id.ch_series).performClick();
        dialog.findViewById(R.id.btn_update_content).performClick();
        // The progress section is shown while the downloads run.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_2).getVisibility());
        assertTrue(waitFor(main::isFinishing));
        // When it is done, the home screen finishes and starts itself again.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        File served = new File("stubs/content/lists");
        assertTrue(Files.readString(new File(lists, "movies/movies.m3u").toPath()).contains("Sombras del Norte"));
        // Equal lengths show the movies list was replaced by the whole served copy, not partly
        // written.
        assertEquals(new File(served, "movies/movies.m3u").length(), new File(lists, "movies/movies.m3u").length());
        // Series ends with three lists, one of them the backdated file that was left alone.
        assertEquals(3, new File(lists, "series").list().length);
        assertEquals(unchangedTime, unchanged.lastModified());
        assertEquals(2, new File(lists, "novelas").list().length);
    }

    @Test
    public void anUpdateWhoseLastDownloadFailsStillEnds() throws Exception {
        Activity main = open(MainActivity.class);
        // a file where the movies folder should be: the one movies list cannot be written
        File movies = new File(lists(), "movies");
        // The folder is removed first so that createNewFile can put a plain file at the same path;
        // the assert checks that it did.
        Constant.deleteDirectory(movies);
        assertTrue(movies.createNewFile());

        main.findViewById(R.id.btn_update_list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ch_movies).performClick();
        dialog.findViewById(R.id.btn_update_content).performClick();
        assertTrue(waitFor(main::isFinishing));
        // Even after the failed write, the progress section is hidden again once the home screen
        // finishes.
        assertEquals(View.GONE, main.findViewById(R.id.ln_2).getVisibility());
    }

    /**
     * Opens home first so the lists are seeded, then the movie browser, taps the entry at
     * position, follows two activity hops to the details screen and opens its description dialog.
     */
    private AlertDialog description(int position) throws Exception {
        Intent movies = new Intent().setClassName(app, LoadMoviesActivity.class.getName()).putExtra("file_type", "movies");
        open(MainActivity.class);
        Activity browser = open(LoadMoviesActivity.class, movies);
        androidx.recyclerview.widget.RecyclerView grid = browser.findViewById(R.id.playlist_recycler);
        // A row's view holder exists only once the grid has laid out children, so the tap waits
        // for them.
        waitFor(() -> grid.getChildCount() > 0);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity details = next(next(browser));
        // The description button is tapped only after its section becomes visible.
        waitFor(() -> details.findViewById(R.id.ln_description).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_description).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDescriptionComesFromTheMovieLookup() throws Exception {
        AlertDialog dialog = description(0);
        // Position 0's text comes from the lookup served for that movie.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_description)).getText().toString().startsWith("Dos hermanos cruzan"));

        // "Mar Abierto" has an id that the lookup does not know
        dialog = description(4);
        assertEquals(app.getString(R.string.no_description), ((TextView) dialog.findViewById(R.id.txt_description)).getText().toString());
    }
}
