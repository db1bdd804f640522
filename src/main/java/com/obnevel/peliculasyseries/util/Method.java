/*
 * Downloads into the app's folder on external storage. download builds the target file, shows a
 * start toast and runs an AsyncTask that copies the URL into that file. A second toast then
 * reports success or failure.
 */
package com.obnevel.peliculasyseries.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obnevel.peliculasyseries.R;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class Method {

    // A movie lands as movies/<name>, an episode as <series>/<season>/<episode>
    public void download(Activity activity, String url, String foldername, String filename) {
        // For movies only the part after the last '/' is kept, so "A/B/Film" becomes movies/Film;
        // a name without '/' gives -1 + 1 = 0 and is kept whole.
        String path = foldername.equals("movies")
                ? foldername + "/" + filename.substring(filename.lastIndexOf('/') + 1)
                : foldername + "/" + filename;
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(activity) + " DL/"
                + path + " - " + activity.getString(R.string.app_name) + ".mp4");
        Toast.makeText(activity, activity.getString(R.string.download_started, file.getName()), Toast.LENGTH_SHORT).show();
        // The task holds the application context, not the activity, so the final toast can still
        // show after the activity is gone.
        new DownloadFile(activity.getApplicationContext(), file).execute(url);
    }

    private static class DownloadFile extends AsyncTask<String, Void, Boolean> {
        private final Context context;
        private final File file;

        DownloadFile(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                FileUtils.copyURLToFile(new URL(urls[0]), file);
                return true;
            } catch (Exception e) {
                Log.d("DOWNLOAD", e.toString());
                // A failed copy deletes whatever partial file was written, so no half file remains
                // under that name.
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            Toast.makeText(context, context.getString(done ? R.string.download_done : R.string.download_failed, file.getName()), Toast.LENGTH_LONG).show();
        }
    }
}
