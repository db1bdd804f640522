/*
 * Robolectric tests that download a movie and a series episode from the content server through the
 * details screen's download button, then check the My list tab. They cover that both downloads are
 * listed, that one can be played from its local file and one deleted, and that a row left after a
 * delete keeps its buttons.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownloadTest extends AppTest {

    /**
     * Paths under the download folder where the finished files are expected; each file name ends
     * with the app's name suffix.
     */
    private static final String MOVIE = "movies/El Gran Viaje - Peliculas y Series.mp4";
    private static final String EPISODE = "Los Vecinos/temporada 1/capitulo 2 - Peliculas y Series.mp4";

    /**
     * Opens the details screen for one entry through ContinueActivity and taps download; the file
     * arrives asynchronously.
     */
    private void download(String name, String episode, String type, String list) throws Exception {
        Intent entry = new Intent().setClassName(app, ContinueActivity.class.getName())
                .putExtra("Name", name)
                .putExtra("Url", Constant.SERVER_URL + "/media/sample.mp4")
                .putExtra("episode_name", episode)
                .putExtra("folder_type", type)
                .putExtra("file_name", list);
        Activity details = next(open(ContinueActivity.class, entry));
        details.findViewById(R.id.imageDownloadContent).performClick();
    }

    /**
     * Searches only the rows attached to the list right now, not every adapter item, and throws
     * with the title if none matches.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    private File downloaded(String path) {
        // The download folder is the app folder name followed by " DL", under external storage.
        return new File(Environment.getExternalStorageDirectory(), Constant.appFolder(app) + " DL/" + path);
    }

    // Downloads a movie and a series episode from the content server, then opens My list
    private Activity myListAfterTwoDownloads() throws Exception {
        // The server is started here rather than in a @Before, since only these two tests need it.
        startServer();
        download("El Gran Viaje", "movies/All/El Gran Viaje", "movies", "movies");
        download("capitulo 2", "Los Vecinos/temporada 1/capitulo 2", "series",
                "aHR0cDovLzEyNy4wLjAuMTo4MDg5L21lZGlhL3Bvc3RlcjEucG5nLWlwdHYtTG9zIFZlY2lub3M=");
        // A download counts as complete when its length equals the served sample's length; waitFor
        // must see both finish.
        long size = new File("stubs/content/media/sample.mp4").length();
        assertTrue(waitFor(() -> downloaded(MOVIE).length() == size && downloaded(EPISODE).length() == size));

        Activity main = open(MainActivity.class);
        main.findViewById(R.id.navigation_my_list).performClick();
        // Idling runs the tab switch's posted work so the list is bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void downloadsAreListedAndCanBeDeletedOrPlayed() throws Exception {
        Activity main = myListAfterTwoDownloads();
        RecyclerView list = main.findViewById(R.id.recyclerview_file_list);
        int listed = list.getAdapter().getItemCount();
        // The episode is listed under its series' name; row throws if that row is missing.
        row(list, "Los Vecinos");

        row(list, "Capitulo 2").findViewById(R.id.img_check_list).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        // Passing the play intent through ContinueActivity leads to the player, which gets the
        // local file path as its Url.
        Activity player = next(open(ContinueActivity.class, play));
        assertEquals(playerExo.class, player.getClass());
        assertEquals(downloaded(EPISODE).getAbsolutePath(), player.getIntent().getStringExtra("Url"));

        row(list, "El Gran Viaje").findViewById(R.id.img_delete_list).performClick();
        // The delete needs a confirm in the dialog before the file is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_list).performClick();
        assertFalse(downloaded(MOVIE).exists());
        // Deleting removes the file and drops one item from the adapter.
        assertEquals(listed - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowLeftAfterADeleteKeepsItsActions() throws Exception {
        RecyclerView list = myListAfterTwoDownloads().findViewById(R.id.recyclerview_file_list);
        row(list, "Capitulo 2").findViewById(R.id.img_delete_list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the other row must not leave the remaining row with its delete or play buttons
        // hidden.
        assertEquals(View.VISIBLE, row(list, "El Gran Viaje").findViewById(R.id.img_delete_list).getVisibility());
        assertEquals(View.VISIBLE, row(list, "El Gran Viaje").findViewById(R.id.img_check_list).getVisibility());
    }
}
