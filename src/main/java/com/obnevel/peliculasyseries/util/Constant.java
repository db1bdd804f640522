/*
 * Shared settings and helpers: the server and lookup URLs, each of which a system property can
 * override, an HTTP client factory, device checks, a storage folder name, and a dialog that sends
 * the user to the store for a missing app. Every member is static, so the class holds no state
 * beyond the URLs fixed when it loads.
 */
package com.obnevel.peliculasyseries.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.obnevel.peliculasyseries.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class Constant {

    public static final String MY_DEFAULT_LIST_PREF = "MyDefaultListPref";

    // The content server's address: this machine unless the "content.server" setting names another
    public static final String SERVER_URL = System.getProperty("content.server", "http://127.0.0.1:8089");
    /**
     * Built from SERVER_URL when the class loads, so a content.server property must be set before
     * Constant is first used.
     */
    public static final String APP_SETTINGS_URL = SERVER_URL + "/api/app_settings.json";
    public static final String FILES_API = SERVER_URL + "/api/files.json";
    // The movie lookup; the "movie.api" setting points it at another server
    public static final String MOVIE_API = System.getProperty("movie.api", "https://api.themoviedb.org/3/movie/");

    public static AsyncHttpClient getHttpsClient(Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        // A new client on each call, with a 10-second timeout.
        client.setTimeout(10000);
        return client;
    }

    // Test devices of the store's pre-launch checks report this setting
    public static boolean isNotBot(Context context) {
        return !"true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    public static boolean isNotBotLicence(Context context) {
        return isNotBot(context);
    }

    public static boolean isSmartTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as not a TV.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String appFolder(Context context) {
        // The app name doubles as the top folder on external storage, so renaming the app changes
        // where lists and downloads are looked for.
        return context.getString(R.string.app_name);
    }

    public static boolean deleteDirectory(File dir) {
        // deleteQuietly removes a folder with its contents, or a single file, and returns false
        // instead of throwing on failure or on null.
        return FileUtils.deleteQuietly(dir);
    }

    public static boolean isPackageExisted(String packageName, PackageManager packageManager) {
        try {
            // Only a lookup; a NameNotFoundException is the sole sign that the package is not
            // installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void appNotInstalledDownload(final Activity activity, String appName, final String packageName) {
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(activity.getString(R.string.app_not_installed, appName))
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The store app's market: link is tried first; when no activity
                            // handles it, the same package page opens over https instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
