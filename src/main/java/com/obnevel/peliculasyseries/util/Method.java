package com.obnevel.peliculasyseries.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obnevel.peliculasyseries.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Method {

    // A movie lands as movies/<name>, an episode as <series>/<season>/<episode>
    public void download(Activity activity, String url, String foldername, String filename) {
        String path = foldername.equals("movies")
                ? foldername + "/" + filename.substring(filename.lastIndexOf('/') + 1)
                : foldername + "/" + filename;
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(activity) + " DL/"
                + path + " - " + activity.getString(R.string.app_name) + ".mp4");
        Toast.makeText(activity, activity.getString(R.string.download_started, file.getName()), Toast.LENGTH_SHORT).show();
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
            file.getParentFile().mkdirs();
            try (InputStream input = new URL(urls[0]).openStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                return true;
            } catch (Exception e) {
                Log.d("DOWNLOAD", e.toString());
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
