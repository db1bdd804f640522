package com.obnevel.peliculasyseries;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


import com.obnevel.peliculasyseries.util.Constant;

import contentserver.ContentServer;

import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// What the tests share: the app as a user who granted storage, the content server, waiting
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ContentServer server;

    protected Application app;

    @Before
    public void grantStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Where the app keeps its playlists, one folder a type
    protected File lists() {
        return new File(Environment.getExternalStorageDirectory(), Constant.appFolder(app) + "/Premium Lists");
    }

    protected static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new ContentServer(URI.create(Constant.SERVER_URL).getPort(), new File("stubs/content")).start();
        }
    }

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, null);
    }

    // Opens the activity that the given one started last
    protected static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        try {
            return open((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // Runs the main looper, with time going on, until the condition holds or 10 s have passed
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
