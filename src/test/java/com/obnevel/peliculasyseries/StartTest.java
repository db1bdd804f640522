/*
 * Robolectric checks of the start sequence: the intro's storage request, how the share gate
 * handles each result, Splash's offline dialog and retry, and the support button from home. Each
 * test opens an activity through AppTest and drives it by a click or a handed-back result. It then
 * checks the next started activity, the latest dialog, whether the activity finishes and the
 * isShared preference.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.obnevel.peliculasyseries.util.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void firstStartAsksStorageThenShareGateThenSplash() {
        Activity intro = open(IntroActivity.class);
        Activity gate = next(intro);
        assertEquals(WsCheckerActivity.class, gate.getClass());

        ((Button) gate.findViewById(R.id.btn_share)).performClick();
        Intent share = shadowOf(gate).getNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the share can target this package
        // without the app being installed.
        assertEquals("com.whatsapp", share.getPackage());
        // the send action sets no result: back from it, the gate has a cancel
        shadowOf(gate).receiveResult(share, Activity.RESULT_CANCELED, null);

        // The cancel sends the gate on: it starts Splash, finishes, and stores isShared as true.
        assertEquals(SplashActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
        assertTrue(app.getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, 0).getBoolean("isShared", false));
    }

    @Test
    public void aShareAnsweredWithAnotherResultShowsTheNoShareDialog() {
        Activity gate = open(WsCheckerActivity.class);
        ((Button) gate.findViewById(R.id.btn_share)).performClick();
        Intent share = shadowOf(gate).getNextStartedActivityForResult().intent;
        // neither the cancel that the send action leaves nor OK
        shadowOf(gate).receiveResult(share, Activity.RESULT_FIRST_USER, null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_continue));
        assertFalse(gate.isFinishing());
        // With true as the default, this passes only if false is actually stored, so the gate must
        // write isShared as false rather than leave it unset.
        assertFalse(app.getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, 0).getBoolean("isShared", true));
    }

    @Test
    public void withoutStorageTheIntroAsksForIt() {
        shadowOf(app).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity intro = open(IntroActivity.class);
        assertFalse(intro.isFinishing());
        // Code 1 is the same code that StartApp replays in onRequestPermissionsResult.
        assertEquals(1, shadowOf(intro).getLastRequestedPermission().requestCode);
    }

    @Test
    public void offlineSplashOffersToContinueToHome() throws Exception {
        // A null active network is how this test makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = open(SplashActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.btn_continue)).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void retryOnceOnlineAsksTheLicenceServerAgain() throws Exception {
        startServer();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept before it is cleared, so the same one can be restored just before
        // Retry is clicked.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(SplashActivity.class);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry)).performClick();

        // The refusal that the content server always gives should show up as an ACTION_VIEW
        // intent, which is checked next.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent refused = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, refused.getAction());
        // Two more seconds of main looper time start nothing further, so the refusal opens the
        // link only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void supportUsFromHomeShowsTheAdsDialog() throws Exception {
        Activity main = open(MainActivity.class);
        main.findViewById(R.id.navigation_support).performClick();

        // The support button starts an intent carrying apoyanos set to true, which is then handed
        // to Splash to open it in that mode.
        Intent support = shadowOf(main).getNextStartedActivity();
        assertTrue(support.getBooleanExtra("apoyanos", false));
        open(SplashActivity.class, support);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The scroll area turns visible only later, so the test waits for it rather than checking
        // at once.
        assertTrue(waitFor(() -> dialog.findViewById(R.id.nested_scroll).getVisibility() == android.view.View.VISIBLE));
    }
}
