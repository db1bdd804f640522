/*
 * Runs the launch gate before MainActivity. onCreate reads the "apoyanos" extra and the
 * auto-update preference, then calls detectPassedTime to refresh the once-a-day timestamp. Without
 * storage write permission it sends the user to IntroActivity; offline, it shows the network
 * dialog. Otherwise it shows a poster and runs checkLicense, first through the support dialog if
 * the extra was true. checkLicense reads the remote settings and either opens a given URL and
 * finishes, or calls splashScreen, which hands off to MainActivity through PopUpAds after a delay.
 * getList feeds a two-stage AsyncTask chain that probes and saves each listed file under the app
 * folder, moving progressBar until the last index hands off.
 */
package com.obnevel.peliculasyseries;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obnevel.peliculasyseries.util.Constant;
import com.obnevel.peliculasyseries.util.NetworkUtils;
import com.obnevel.peliculasyseries.util.PopUpAds;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Shares loading_text, progressBar and the static flags between the UI thread and the network
 * callbacks; the static flags outlive the instance, so each onCreate resets IS_FROM_HELP and
 * detectPassedTime resets IS_PASSED_TIME.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;
    MyApplication myApplication;

    /**
     * Set by onBackPressed and read by the delayed runnable in splashScreen, so leaving during the
     * wait skips the hand-off.
     */
    private boolean mIsBackButtonPressed;
    private static final int SPLASH_DURATION = 1500;
    /**
     * True only when the launching intent carries "apoyanos" set to true; it chooses the support
     * dialog before the licence check.
     */
    private static boolean IS_FROM_HELP = false;
    /**
     * Written by detectPassedTime and mirrored into the "isPassedTime" preference: true only when
     * a day has passed and auto-update is on.
     */
    private static boolean IS_PASSED_TIME = true;
    /**
     * Loaded from the "autoUpdate" preference, default true, before detectPassedTime runs, because
     * that method reads it.
     */
    private static boolean IS_AUTO_UPDATE = true;
    TextView loading_text;
    SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private int progressStatus = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so its font handling applies to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        myApplication = MyApplication.getInstance();
        loading_text = findViewById(R.id.loading_text);

        Intent intent = getIntent();
        // A missing extra and an extra set to false both clear the flag, so a value left from an
        // earlier launch never carries over.
        if (intent.hasExtra("apoyanos")) {
            if (intent.getBooleanExtra("apoyanos", false)) {
                IS_FROM_HELP = true;
            } else {
                IS_FROM_HELP = false;
            }
        } else {
            IS_FROM_HELP = false;
        }

        progressBar = findViewById(R.id.progressBar);
        sharedPreferences = getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
        // Must come before detectPassedTime, which copies this value into IS_PASSED_TIME.
        IS_AUTO_UPDATE = sharedPreferences.getBoolean("autoUpdate", true);
        detectPassedTime();

        PopUpAds.loadAds(this);

        if (checkPermission()) {
            if (NetworkUtils.isConnected(SplashActivity.this)) {

                if (Constant.isNotBot(this)) {
                    final ImageView imageView = findViewById(R.id.img_poster);
                    // The smart-TV check only chooses which poster image loads; the flow that
                    // follows is the same.
                    if (!Constant.isSmartTV(this)) {
                        Glide.with(this)
                                .load("https://storage.googleapis.com/pl-storage.appspot.com/iptv_app/featured_poster/featured.png")
                                .thumbnail(0.1f)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(imageView);
                    } else {
                        Glide.with(this)
                                .load("https://storage.googleapis.com/pl-storage.appspot.com/iptv_app/featured_poster/fondo.png")
                                .thumbnail(0.1f)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .into(imageView);
                    }
                }

                // The support dialog's continue button calls checkLicense, so both branches reach
                // the same licence check.
                if (IS_FROM_HELP) {
                    createAdsLayout(SplashActivity.this).show();
                } else {
                    checkLicense();
                }

            } else {
                createNetworkLayout(SplashActivity.this).show();
                Toast.makeText(this, getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without the permission the splash flow does not run; finish removes this screen from
            // the back stack.
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        }
    }

    /**
     * Shows the loading text and posts the hand-off to MainActivity after SPLASH_DURATION (1500
     * ms); checkLicense calls it once per supported entry, on an empty array, or on request
     * failure.
     */
    private void splashScreen() {
        loading_text.setText(getString(R.string.loading_text));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsBackButtonPressed) {
                    PopUpAds.showInterstitialAdsToActivityNoCounter(SplashActivity.this, MainActivity.class);
                }
            }
        }, SPLASH_DURATION);
    }

    @Override
    public void onBackPressed() {
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches the settings JSON and reads the array stored under this app's package name; a
     * missing key or malformed body throws JSONException, which is only logged, so no hand-off is
     * scheduled.
     */
    private void checkLicense() {
        AsyncHttpClient client = Constant.getHttpsClient(getApplicationContext());

        client.get(Constant.APP_SETTINGS_URL, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                Log.d("RESULT", result);

                try {

                    JSONObject jsonObj = new JSONObject(result);
                    JSONArray jArray = jsonObj.getJSONArray(getPackageName());

                    if (jArray.length() > 0) {

                        // Checks entries in order; the first one with "supported" false stops the
                        // loop, so later entries are never read.
                        for (int j = 0; j < jArray.length(); j++) {

                            JSONObject jsonObject = jArray.getJSONObject(j);
                            Boolean supported = jsonObject.getBoolean("supported");
                            Boolean view = jsonObject.getBoolean("view");
                            String urlApp = jsonObject.getString("url");

                            Log.d("not_supported", supported.toString());

                            if (!supported) {

                                // Opens the entry's "url" in a new task and shows the blocked
                                // message, but only when the licence check passes.
                                if (Constant.isNotBotLicence(SplashActivity.this)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp));
                                    intent.addFlags(268435456);
                                    startActivity(intent);
                                    Toast.makeText(SplashActivity.this, getString(R.string.something_blocked), Toast.LENGTH_LONG).show();
                                }

                                // With "view" also false, IntroActivity is disabled through the
                                // package manager; DONT_KILL_APP keeps the running process alive
                                // during the change.
                                if (!view && Constant.isNotBotLicence(SplashActivity.this)) {
                                    getPackageManager().setComponentEnabledSetting(new ComponentName(SplashActivity.this.getApplicationContext(), IntroActivity.class),
                                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                }

                                // The activity finishes whether or not the URL was opened, so an
                                // unsupported entry never reaches MainActivity.
                                finish();
                                break;
                            } else {
                                splashScreen();
                            }
                        }

                    } else {
                        splashScreen();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed settings request still reaches splashScreen, so the app opens without
                // the licence answer.
                splashScreen();
            }
        });

    }

    /**
     * Fetches the "FILES" array and starts one probe task per entry, passing its index and the
     * array length for progress tracking.
     */
    private void getList() {
        AsyncHttpClient client = Constant.getHttpsClient(this);
        client.get(Constant.FILES_API, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    final JSONArray jArray = jsonObj.getJSONArray("FILES");

                    try {
                        // The old Premium Lists folder is deleted first because the downloader
                        // skips files that already exist; without this, stale lists would stay.
                        // Any error here is ignored so downloads still start.
                        File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(SplashActivity.this) + "/Premium Lists/");
                        Constant.deleteDirectory(dir);
                    } catch (Exception e) {
                    }

                    if (jArray.length() > 0) {
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject jsonObject = jArray.getJSONObject(j);

                            String type = jsonObject.getString("type");
                            String file_name = jsonObject.getString("file_name");
                            String file_url = jsonObject.getString("file_url");
                            String path = "--";
                            String newPath = "/wp-content/themes/uploadhd/iptvNew/";
                            // Every "--" in the URL is replaced with the theme folder path, so
                            // each file is fetched from that location.
                            file_url = file_url.replace(path, newPath);

                            Log.d("TYPE", type);
                            loading_text.setText(getString(R.string.loading_text2));
                            // Index and total travel as strings through both tasks; with three
                            // files the tasks get ("0","3"), ("1","3") and ("2","3").
                            new _getFromServer().execute(file_url, file_name, type, String.valueOf(j), String.valueOf(jArray.length()));

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Any request failure goes to checkError, which only acts when the device is
                // offline.
                checkError();
            }
        });
    }

    /**
     * With a connection present nothing happens; offline, it hides the progress bar, restores the
     * loading text and shows the network dialog.
     */
    public void checkError() {
        if (!NetworkUtils.isConnected(SplashActivity.this)) {
            progressBar.setVisibility(View.GONE);
            loading_text.setText(getString(R.string.loading_text));
            createNetworkLayout(SplashActivity.this).show();
        }
    }

    /**
     * Builds the support dialog without showing it; the caller shows it. Its content stays hidden
     * behind a spinner until the one-second timer finishes.
     */
    public AlertDialog createAdsLayout(Activity activity) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.ads_dialog, null);
        alert.setView(view);

        final AlertDialog dialog = alert.create();
        Button btn_continue = view.findViewById(R.id.btn_continue);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The licence check starts only after the user continues, so the splash flow waits
                // on this dialog.
                checkLicense();
            }
        });

        // One tick of 1000 ms: onFinish runs once after a second, swapping the spinner for the
        // scroll view.
        final CountDownTimer timer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ProgressBar bar = view.findViewById(R.id.spinner);
                bar.setVisibility(View.GONE);
                NestedScrollView nestedScrollView = view.findViewById(R.id.nested_scroll);
                nestedScrollView.setVisibility(View.VISIBLE);
            }
        }.start();

        return dialog;
    }

    /**
     * Builds the offline dialog without showing it; continue opens MainActivity anyway, retry
     * recreates this activity.
     */
    public AlertDialog createNetworkLayout(Activity activity) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.network_dialog, null);
        alert.setView(view);

        final AlertDialog dialog = alert.create();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        Button btn_continue = view.findViewById(R.id.btn_continue);
        Button btnRetry = view.findViewById(R.id.btn_retry);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Zeroing the stored time makes the next detectPassedTime treat a full day as
                // passed, since any current time minus 24 hours is at least 0.
                editor.putLong("Milliseconds", 0);
                editor.commit();
                PopUpAds.showInterstitialAdsToActivityNoCounter(SplashActivity.this, MainActivity.class);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts over: the network and licence checks run again
                recreate();
            }
        });

        return dialog;
    }

    /**
     * Tracks a once-a-day window by the "Milliseconds" preference. Saved at 10:00 one day, a
     * launch at 09:59 the next day is not passed, while 10:00 is passed and stores the new time.
     */
    public void detectPassedTime() {
        // Checks for the preference XML on disk to tell a first run from a later one; on a first
        // run only the timestamp is stored.
        File file = new File("/data/data/" + getPackageName() + "/shared_prefs/" + Constant.MY_DEFAULT_LIST_PREF + ".xml");
        if (file.exists()) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            long savedTime = sharedPreferences.getLong("Milliseconds", 0);

            long currentTime = System.currentTimeMillis();
            long dayInMillis = TimeUnit.HOURS.toMillis(24);
            // IS_PASSED_TIME turns true only when the day has passed and auto-update is on; the
            // timestamp is renewed on every passed day either way.
            if ((currentTime - dayInMillis) >= savedTime) {
                Log.d("TIME", "PASSED");
                editor.putLong("Milliseconds", System.currentTimeMillis());
                if (IS_AUTO_UPDATE) {
                    IS_PASSED_TIME = true;
                    editor.putBoolean("isPassedTime", true);
                } else {
                    IS_PASSED_TIME = false;
                    editor.putBoolean("isPassedTime", false);
                }
                editor.commit();
            } else {
                IS_PASSED_TIME = false;
                editor.putBoolean("isPassedTime", false);
                editor.commit();
                Log.d("TIME", "NOT PASSED");
            }

        } else {
            Log.d("TIME", "NOT CREATED");
            IS_PASSED_TIME = false;
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("Milliseconds", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Compares canonical paths, so ".." parts and links resolve before the check. The separator
     * suffix stops a sibling such as "Premium ListsX" from matching "Premium Lists"; the base
     * itself also counts as inside.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * First stage of the download chain: probes the file URL and starts DownloadFileFromServer
     * with the same five arguments only on HTTP 200.
     */
    private class _getFromServer extends AsyncTask<String, Void, Boolean> {

        private URL list_url;
        private String list_name;
        private String type;
        private String actual_index;
        private String finish_index;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                list_url = new URL(params[0]);
                list_name = params[1];
                type = params[2];
                actual_index = params[3];
                finish_index = params[4];

                // The probe is a POST with redirects followed and 2-second connect and read
                // timeouts; any status but 200 returns false.
                HttpURLConnection huc = (HttpURLConnection) list_url.openConnection();
                huc.setInstanceFollowRedirects(true);
                huc.setConnectTimeout(2000);
                huc.setReadTimeout(2000);
                huc.setRequestMethod("POST");
                huc.setDoOutput(true);
                huc.setDoInput(true);
                huc.connect();

                boolean ok = huc.getResponseCode() == HttpURLConnection.HTTP_OK;
                Log.e("GoogleFromURL", String.valueOf(ok));
                return ok;

            } catch (Exception e) {
                // Any exception, including a malformed URL or a timeout, returns false, so no
                // download starts for that entry.
                checkError();
                Log.e("GoogleFromURL", e.toString());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // list_url was stored in doInBackground, so it is passed on as text to the next
                // stage.
                new DownloadFileFromServer().execute(String.valueOf(list_url), list_name, type, actual_index, finish_index);
            }
        }
    }

    /**
     * Second stage: streams the file line by line into Premium Lists/<type>/<file_name>, then
     * advances the progress bar.
     */
    private class DownloadFileFromServer extends AsyncTask<String, String, String> {

        String actual_index;
        String finish_index;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                String file_name = f_url[1];
                String type = f_url[2];
                actual_index = f_url[3];
                finish_index = f_url[4];

                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

                // The base folder is created first so that isWithin can resolve its canonical
                // path.
                File sdCard = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Constant.appFolder(SplashActivity.this) + "/Premium Lists/");
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }

                File folder = new File(sdCard.getPath() + "/" + type);
                File file = new File(folder.getPath() + "/" + file_name);
                // A type or file name that resolves outside the base folder, for example one
                // holding "../", closes the stream and writes nothing.
                if (!isWithin(sdCard, folder) || !isWithin(sdCard, file)) {
                    reader.close();
                    return null;
                }

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // An existing file is left untouched; getList deletes the folder beforehand so
                // files are fetched again.
                if (!file.exists()) {
                    file.createNewFile();
                    FileWriter writer = new FileWriter(file);

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line is written with a '\n' ending, so the saved file uses Unix
                        // line endings whatever the source had.
                        writer.write(line + '\n');
                    }

                    writer.flush();
                    writer.close();
                    reader.close();
                    Log.e("IPTV", "File done");
                }

            } catch (Exception e) {
                checkError();
                Log.d("IPTV", "DownloadFileFromUrl " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String file_url) {

            progressBar.setVisibility(View.VISIBLE);
            // With a total of 5, index 3 hides the bar and restores the loading text; index 4
            // hides it and opens MainActivity.
            if (Integer.parseInt(actual_index) == (Integer.parseInt(finish_index) - 2)) {
                progressBar.setVisibility(View.GONE);
                loading_text.setText(getString(R.string.loading_text));
            }

            // Max is the total and progress is the index, so the bar never reaches full before the
            // last task hands off.
            progressBar.setMax(Integer.parseInt(finish_index));
            progressBar.setProgress(Integer.parseInt(actual_index));

            if (Integer.parseInt(actual_index) == (Integer.parseInt(finish_index) - 1)) {
                progressBar.setVisibility(View.GONE);
                PopUpAds.showInterstitialAdsToActivityNoCounter(SplashActivity.this, MainActivity.class);
            }
        }
    }

}
