/*
 * Walks the first start as a user meets it, from IntroActivity to the share gate to
 * SplashActivity, then opens MainActivity and saves each screen as a PNG. Storage is denied first
 * so the intro asks for it, then granted, and the answer is fed back by hand. Each screen comes
 * from next on the one before, so the steps must keep this order.
 */
package com.obnevel.peliculasyseries;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Not a test: the app started from its launcher as a user would, each screen saved as a
// PNG under target/screens. Run it with: mvn -B test -Dtest=StartApp
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    @Test
    public void startFromTheLauncher() throws Exception {
        startServer();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity intro = open(IntroActivity.class);
        save(intro, "1-intro");

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 matches the code the intro asks with, as withoutStorageTheIntroAsksForIt
        // checks.
        intro.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Activity gate = next(intro);
        save(gate, "2-share-gate");

        gate.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(gate).getNextStartedActivityForResult().intent;
        // The share is answered with a cancel, as the send action leaves it, and that sends the
        // gate on to Splash.
        shadowOf(gate).receiveResult(share, Activity.RESULT_CANCELED, null);
        Activity splash = next(gate);
        save(splash, "3-splash");

        // The licence server refuses: Splash opens its link, says so and closes
        assertTrue(waitFor(splash::isFinishing));
        System.out.println("Splash: " + ShadowToast.getTextOfLatestToast());

        // Tries begin behind the licence check
        Activity main = open(MainActivity.class);
        // The condition never holds, so the call can end only at waitFor's own limit, and its
        // result is ignored.
        waitFor(() -> false);
        save(main, "4-home");
    }

    private static void save(Activity activity, String name) throws Exception {
        waitFor(() -> true);
        View decor = activity.getWindow().getDecorView();
        // A decor view with zero width or height would make createBitmap throw; the w360dp-h640dp
        // qualifier gives the window its size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
