/*
 * Drives the list screens under Robolectric: movie and series grids, their tabs, search, the
 * viewed mark kept in DatabaseHelper, and odd list names or folders. Every test first opens
 * MainActivity, and later steps read and write list files under lists() without creating those
 * folders themselves. Clicks are checked through the intent they start, read back from the shadow
 * activity and opened by hand where a test goes further.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.obnevel.peliculasyseries.db.DatabaseHelper;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BrowseTest extends AppTest {

    @Before
    public void seedFromHome() {
        open(MainActivity.class);
    }

    /**
     * An explicit intent, addressed by package and class name, that carries file_type, the extra
     * the list fragments read; tests add file_name and serie_name to it where needed.
     */
    private static Intent list(Class<? extends Activity> activity, String type) {
        return new Intent().setClassName("com.obnevel.peliculasyseries", activity.getName()).putExtra("file_type", type);
    }

    /**
     * Waits until an adapter is set and at least one row is laid out. The wait's result is not
     * checked, so a grid that never fills is still returned and the caller's assertions fail
     * instead.
     */
    private static RecyclerView grid(Activity activity, int id) throws InterruptedException {
        RecyclerView grid = activity.findViewById(id);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Filtering is not immediate, so this polls the adapter's count until it equals found, and
     * fails once waitFor gives up.
     */
    private static void search(Activity activity, String text, RecyclerView grid, int found) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_input)).setText(text);
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == found));
    }

    @Test
    public void moviesShowAllAndOneTabPerGroupAndSearchNarrowsTheGrid() throws Exception {
        Activity movies = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "movies"));
        TabLayout tabs = movies.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Todo", tabs.getTabAt(0).getText());
        assertEquals("accion", tabs.getTabAt(1).getText());

        RecyclerView grid = grid(movies, R.id.playlist_recycler);
        assertEquals(5, grid.getAdapter().getItemCount());
        // The lowercase "viaje" finds "El Gran Viaje", so the search ignores case; 5 entries
        // narrow to 1.
        search(movies, "viaje", grid, 1);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent entry = shadowOf(movies).getNextStartedActivity();
        assertEquals(ContinueActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("El Gran Viaje", entry.getStringExtra("Name"));
        assertEquals("http://127.0.0.1:8089/media/sample.mp4", entry.getStringExtra("Url"));
        // episode_name joins the list type, "All" and the entry name with '/'.
        assertEquals("movies/All/El Gran Viaje", entry.getStringExtra("episode_name"));
        assertEquals("101", entry.getStringExtra("imdb_id"));
    }

    @Test
    public void seriesShowTheirListsSearchAndOpenSeasonsAsTabs() throws Exception {
        Activity series = open(LoadSeriesActivity.class, list(LoadSeriesActivity.class, "series"));
        RecyclerView grid = grid(series, R.id.recyclerview_file_list);
        assertEquals(2, grid.getAdapter().getItemCount());
        search(series, "vecinos", grid, 1);

        // The click goes to the view_adapter child inside the row, not to the row itself; a series
        // opens its seasons rather than an entry.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_adapter).performClick();
        Intent seasons = shadowOf(series).getNextStartedActivity();
        assertEquals("Los Vecinos", seasons.getStringExtra("serie_name"));
        // The seasons intent is opened by hand as LoadMoviesActivity, where each season becomes a
        // tab.
        Activity serie = open(LoadMoviesActivity.class, seasons);
        TabLayout tabs = serie.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("temporada 1", tabs.getTabAt(0).getText());

        RecyclerView episodes = grid(serie, R.id.playlist_recycler);
        assertEquals(3, episodes.getAdapter().getItemCount());
        // Position 1 is the second episode, so its episode_name ends in "capitulo 2".
        episodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent entry = shadowOf(serie).getNextStartedActivity();
        assertEquals("Los Vecinos/temporada 1/capitulo 2", entry.getStringExtra("episode_name"));
        assertEquals("series", entry.getStringExtra("folder_type"));
    }

    @Test
    public void seriesSearchBoxStaysAboveTheGrid() throws Exception {
        Activity series = open(LoadSeriesActivity.class, list(LoadSeriesActivity.class, "series"));
        RecyclerView grid = grid(series, R.id.recyclerview_file_list);
        View box = series.findViewById(R.id.search_input);
        int[] boxAt = new int[2];
        int[] gridAt = new int[2];
        box.getLocationOnScreen(boxAt);
        grid.getLocationOnScreen(gridAt);
        assertTrue(box.getHeight() > 0);
        // In screen coordinates, the box's bottom edge (top plus height) must not pass the grid's
        // top; a positive height shows the box was laid out at all.
        assertTrue(boxAt[1] + box.getHeight() <= gridAt[1]);
    }

    @Test
    public void everyEpisodeOfALongSeasonHasARow() throws Exception {
        // Builds 23 entries in one season; each #s-1 line names the group, and the line after it
        // is the stream URL behind the u-- tag.
        StringBuilder season = new StringBuilder("#EXTM3U\n");
        for (int i = 1; i <= 23; i++) {
            season.append("#s-1:cat=\"temporada 1\",Episodio ").append(i).append("\nu--http://127.0.0.1:8089/media/sample.mp4\n");
        }
        // our own copy of a seeded series, its one season 23 episodes long
        String name = "aHR0cDovLzEyNy4wLjAuMTo4MDg5L21lZGlhL3Bvc3RlcjEucG5nLWlwdHYtTG9zIFZlY2lub3M=";
        File lists = new File(lists(), "series");
        // Writing under an existing name replaces that file's content; the activity is then opened
        // with this file_name, without the .m3u ending.
        Files.write(new File(lists, name + ".m3u").toPath(), season.toString().getBytes());
        Activity serie = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "series")
                .putExtra("file_name", name).putExtra("serie_name", "Los Vecinos"));

        RecyclerView episodes = grid(serie, R.id.playlist_recycler);
        episodes.scrollToPosition(episodes.getAdapter().getItemCount() - 1);
        // A condition that is always true runs the looper for one 100 ms step, which lets the
        // scroll lay out.
        waitFor(() -> true);
        // In a staggered grid the first span's last visible position is read; it must show
        // "Episodio 23", so no row is lost at the end.
        int lastShown = ((StaggeredGridLayoutManager) episodes.getLayoutManager()).findLastVisibleItemPositions(null)[0];
        TextView title = episodes.findViewHolderForAdapterPosition(lastShown).itemView.findViewById(R.id.item_name);
        assertEquals("Episodio 23", title.getText().toString());
    }

    /**
     * The filter a row is expected to carry: the color resource applied with SRC_IN, compared
     * against the eye's own filter.
     */
    private ColorFilter tint(int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(app, color), PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void aSearchShowsEachRowItsOwnViewedMark() throws Exception {
        Activity movies = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "movies"));
        RecyclerView grid = grid(movies, R.id.playlist_recycler);
        search(movies, "viaje", grid, 1);
        // The only row, "El Gran Viaje", is marked through its eye; the next search then binds
        // position 0 to a different entry.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_viewed).performClick();
        search(movies, "tormenta", grid, 1);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null));
        ImageView eye = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_viewed);
        // That entry must show the unmarked tint, so the mark follows the entry and not the reused
        // row at position 0.
        assertEquals(tint(R.color.bar_icon_tint_color), eye.getColorFilter());
    }

    @Test
    public void viewedMarkSurvivesANewShowingAndItsToggleClearsIt() throws Exception {
        Activity movies = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "movies"));
        ImageView eye = grid(movies, R.id.playlist_recycler).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_viewed);
        // bar_icon_tint_color means unmarked and colorAccent means marked; the stored key is the
        // episode path with spaces in place of slashes, stored with the type.
        assertEquals(tint(R.color.bar_icon_tint_color), eye.getColorFilter());
        eye.performClick();
        DatabaseHelper db = new DatabaseHelper(app);
        assertTrue(db.getViewedContent("movies All El Gran Viaje", "movies"));

        // A new activity reads the mark back from the database, not from the old screen.
        Activity again = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "movies"));
        ImageView shown = grid(again, R.id.playlist_recycler).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_viewed);
        assertEquals(tint(R.color.colorAccent), shown.getColorFilter());
        shown.performClick();
        assertFalse(db.getViewedContent("movies All El Gran Viaje", "movies"));

        // opening an entry marks it
        grid(again, R.id.playlist_recycler).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(db.getViewedContent("movies All Noche de Tormenta", "movies"));
    }

    @Test
    public void aFeaturedEntryOpenedKeepsItsViewedMarkWhenShownAgain() throws Exception {
        Activity featured = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "featured"));
        RecyclerView grid = grid(featured, R.id.playlist_recycler);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A featured entry is recorded with folder_type "movies", and the later search shows that
        // its mark is found again under that type.
        assertEquals("movies", shadowOf(featured).getNextStartedActivity().getStringExtra("folder_type"));

        search(featured, "viaje", grid, 1);
        assertTrue(waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null));
        ImageView eye = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_viewed);
        assertEquals(tint(R.color.colorAccent), eye.getColorFilter());
    }

    @Test
    public void aListNameWithoutTheSeparatorOpensFromHomeAndIsFound() throws Exception {
        File lists = new File(lists(), "series");
        String vecinos = "aHR0cDovLzEyNy4wLjAuMTo4MDg5L21lZGlhL3Bvc3RlcjEucG5nLWlwdHYtTG9zIFZlY2lub3M=.m3u";
        // A Base64 name of "Sin Separador" alone, with NO_WRAP keeping any newline out of the file
        // name; the copied content gives it two seasons.
        String name = Base64.encodeToString("Sin Separador".getBytes(), Base64.NO_WRAP);
        Files.copy(new File(lists, vecinos).toPath(), new File(lists, name + ".m3u").toPath());

        Activity main = open(MainActivity.class);
        List<String> names = Arrays.asList(lists.list());
        // The test expects the home row to list series files in case-insensitive name order, so
        // the index found here is the row position to click.
        names.sort(String::compareToIgnoreCase);
        RecyclerView row = main.findViewById(R.id.rv_latest_serie);
        int at = names.indexOf(name + ".m3u");
        row.scrollToPosition(at);
        assertTrue(waitFor(() -> row.findViewHolderForAdapterPosition(at) != null));
        row.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.view_adapter).performClick();
        Intent seasons = shadowOf(main).getNextStartedActivity();
        assertEquals("Sin Separador", seasons.getStringExtra("serie_name"));
        assertEquals(2, ((TabLayout) open(LoadMoviesActivity.class, seasons).findViewById(R.id.tab_layout)).getTabCount());

        Activity series = open(LoadSeriesActivity.class, list(LoadSeriesActivity.class, "series"));
        search(series, "separador", grid(series, R.id.recyclerview_file_list), 1);
    }

    @Test
    public void aListFolderThatCannotBeReadOpensEmpty() throws Exception {
        for (String type : new String[]{"animes", "featured"}) {
            // Each folder is replaced by a plain file of the same name, so listing it gives null
            // rather than entries; createNewFile returning true shows the folder was gone.
            Constant.deleteDirectory(new File(lists(), type));
            assertTrue(new File(lists(), type).createNewFile());
        }
        Activity animes = open(LoadSeriesActivity.class, list(LoadSeriesActivity.class, "animes"));
        // An unreadable series folder hides the grid, and an unreadable featured folder yields no
        // tabs, instead of either screen failing.
        assertEquals(View.GONE, animes.findViewById(R.id.recyclerview_file_list).getVisibility());
        Activity featured = open(LoadMoviesActivity.class, list(LoadMoviesActivity.class, "featured"));
        assertEquals(0, ((TabLayout) featured.findViewById(R.id.tab_layout)).getTabCount());
    }
}
