/*
 * Robolectric tests of the cast actions on a movie's details screen, which is reached by handing
 * ContinueActivity the extras a movie entry carries. One test checks that, with no cast device,
 * the media-route item is in the toolbar menu, the cast-play item is hidden and the cast button
 * only shows a toast. The other checks the web-video cast button twice: first without the cast app
 * installed, when it offers the store, and then with the app installed, when it hands over the
 * media URL.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CastTest extends AppTest {

    /**
     * Package id of the web-video cast app, used both as the store query id and as the package the
     * cast intent must target.
     */
    private static final String WEB_CAST = "com.instantbits.cast.webvideo";

    // A movie's details, as its adapter opens them
    private Activity details() {
        // The Url extra is the value the second test expects to reach the cast app unchanged.
        Intent entry = new Intent().setClassName("com.obnevel.peliculasyseries", ContinueActivity.class.getName())
                .putExtra("Name", "El Gran Viaje")
                .putExtra("Url", "http://127.0.0.1:8089/media/sample.mp4")
                .putExtra("imageUrl", "")
                .putExtra("episode_name", "movies/All/El Gran Viaje")
                .putExtra("folder_type", "movies")
                .putExtra("file_name", "movies")
                .putExtra("imdb_id", "");
        // next(...) returns the activity that ContinueActivity moves on to, which the tests treat
        // as the details screen.
        return next(open(ContinueActivity.class, entry));
    }

    @Test
    public void withoutPlayServicesDetailsOpenAndCastSaysNothingIsConnected() {
        Activity details = details();
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.casty_media_route_menu_item));
        // With no cast session the play-on-cast item stays hidden, even though the route item
        // itself is present.
        assertFalse(menu.findItem(R.id.menu_cast_play).isVisible());

        details.findViewById(R.id.imageWatchChromecast).performClick();
        // With no device found, the cast button only raises a toast and starts nothing.
        assertEquals(app.getString(R.string.casty_no_chromecast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webCastGetsTheUrlWhenInstalledAndOffersTheStoreWhenMissing() {
        Activity details = details();
        details.findViewById(R.id.imageWatchTV).performClick();
        // The cast app is not installed yet, so the click must open an offer dialog rather than
        // start an activity.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's listener runs through a posted message, so the looper must be idled
        // before the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + WEB_CAST, shadowOf(details).getNextStartedActivity().getDataString());

        PackageInfo webCast = new PackageInfo();
        webCast.packageName = WEB_CAST;
        // Registering the package with the shadow package manager makes the same click now find
        // the app and skip the dialog.
        shadowOf(app.getPackageManager()).installPackage(webCast);
        details.findViewById(R.id.imageWatchTV).performClick();
        Intent cast = shadowOf(details).getNextStartedActivity();
        assertEquals(WEB_CAST, cast.getPackage());
        assertEquals("http://127.0.0.1:8089/media/sample.mp4", cast.getDataString());
    }
}
