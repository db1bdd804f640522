/*
 * Builds a home screen of premium playlist rows (featured slider, movies, series, novelas, animes)
 * from M3U files kept under Premium Lists on external storage, and refreshes those files from a
 * remote file index. On first open, each row builder copies the bundled assets into its folder
 * before reading it, and a delayed check then offers an update prompt. The type picker collects
 * the selected types, and getList compares the server index with local files by existence and byte
 * length. It starts one DownloadFileFromServer task per pending file, and each task advances a
 * shared progress bar. The task whose position reaches the total records a timestamp and restarts
 * MainActivity so the rows are rebuilt.
 */
package com.obnevel.peliculasyseries.ui.premium;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obnevel.peliculasyseries.LoadMoviesActivity;
import com.obnevel.peliculasyseries.LoadSeriesActivity;
import com.obnevel.peliculasyseries.MainActivity;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.adapters.FileListPremiumAdapterHome;
import com.obnevel.peliculasyseries.adapters.PremiumItemAdapterSlider;
import com.obnevel.peliculasyseries.adapters.PremiumItemsAdapterHome;
import com.obnevel.peliculasyseries.items.M3UParser;
import com.obnevel.peliculasyseries.items.M3UPlaylist;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row builders run only from onCreateView, so files written by an update appear once the view
 * is recreated, which a completed update forces by restarting MainActivity.
 */
public class PremiumListFragment extends Fragment {

    public static final String TAG = "DeviceTypeRuntimeCheck";
    /**
     * The screen moves between three panels: ln_content holds the rows, ln_2 is shown while an
     * update runs, and ln_3 is shown when the file index request fails.
     */
    LinearLayout ln_2, ln_3, ln_content;
    Button btn_unlock, btn_update_list, btn_update_list2;
    /**
     * ln_slider starts hidden in getSlider whenever featured.m3u has to be created, and is shown
     * only when the parsed featured list has entries.
     */
    LinearLayout ln_slider, ln_00, ln_0, ln_1;
    /**
     * Static, so the value is shared by every instance of this fragment; onCreateView reloads it
     * from the isFirst preference each time, and the row builders read it to decide whether to
     * seed from assets.
     */
    private static boolean IS_FIRST_OPEN = true;
    /**
     * Mirrors the autoUpdate preference, default true; together with IS_PASSED_TIME it decides
     * whether later opens show the update prompt.
     */
    private static boolean IS_AUTO_UPDATE = true;
    /**
     * Loaded from isPassedTime; both dialogs set it back to false, in memory and in preferences,
     * when the user chooses to update.
     */
    boolean IS_PASSED_TIME = false;
    /**
     * Preferences file named by Constant.MY_DEFAULT_LIST_PREF; the one editor is shared by the
     * first-open check, both dialogs and the download task, and each of them uses commit(), which
     * writes synchronously.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Root view inflated in onCreateView; every row builder looks up its widgets in it, so it must
     * be assigned before they run.
     */
    View view;
    /**
     * Its max and progress are reset by every finishing DownloadFileFromServer task.
     */
    private ProgressBar progressBar;
    int actualIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        view = inflater.inflate(R.layout.fragment_premium_list, container, false);
        sharedPreferences = getActivity().getSharedPreferences(Constant.MY_DEFAULT_LIST_PREF, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The flags are read before the row builders below, which branch on IS_FIRST_OPEN; the
        // defaults make a fresh install count as a first open with auto update on and no pending
        // timed prompt.
        IS_FIRST_OPEN = sharedPreferences.getBoolean("isFirst", true);
        IS_AUTO_UPDATE = sharedPreferences.getBoolean("autoUpdate", true);
        IS_PASSED_TIME = sharedPreferences.getBoolean("isPassedTime", false);

        LinearLayout adView = view.findViewById(R.id.adViewBanner);
        BannerAds.ShowBannerAds(getActivity(), adView);

        ln_slider = view.findViewById(R.id.ln_slider);
        ln_content = view.findViewById(R.id.ln_content);
        ln_2 = view.findViewById(R.id.ln_2);
        ln_3 = view.findViewById(R.id.ln_3);

        btn_update_list = view.findViewById(R.id.btn_update_list);
        // Both update buttons open the same type picker, which is built anew on each click.
        btn_update_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createUpdateDialogo().show();
            }
        });

        btn_update_list2 = view.findViewById(R.id.btn_update_list2);
        btn_update_list2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createUpdateDialogo().show();
            }
        });
        progressBar = view.findViewById(R.id.progressBar2);

        // Rows are built synchronously in this order, so on first open all asset copying finishes
        // before the view is returned and before the delayed check below stores isFirst=false.
        getSlider();
        getRecentsMovies();

        getRecentsSeries();
        getRecentsNovelas();
        getRecentsAnimes();

        // The two-second delay lets the rows render before the prompt appears; isAdded stops the
        // dialog from being built if the fragment was removed in the meantime, since building it
        // needs the activity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // A first open shows the prompt once and stores isFirst=false and
                // isPassedTime=false; the static IS_FIRST_OPEN stays true in memory until the next
                // onCreateView reloads it.
                if (IS_FIRST_OPEN) {
                    createFirstUpdateDialogo().show();
                    editor.putBoolean("isFirst", false);
                    editor.putBoolean("isPassedTime", false);
                    editor.commit();
                } else if (!IS_FIRST_OPEN && IS_AUTO_UPDATE && IS_PASSED_TIME) {
                    createFirstUpdateDialogo().show();
                }
            }
        }, 2000);

        return view;
    }

    /**
     * Fills the horizontal featured slider from Premium Lists/featured/featured.m3u, creating the
     * folders and the file when missing, and reveals the slider only when the parsed list has
     * entries.
     */
    private void getSlider() {
        M3UParser parser = new M3UParser();
        RecyclerView rv = view.findViewById(R.id.playlist_recycler);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(layoutManager);
        PremiumItemAdapterSlider adapter = new PremiumItemAdapterSlider(requireActivity());

        // The path is <external storage>/<Constant.appFolder>/Premium Lists/; mkdirs also creates
        // any missing parents, and its boolean result is ignored.
        File rootPath = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File rootPath2 = new File(rootPath.getPath() + "/featured");
        if (!rootPath2.exists()) {
            rootPath2.mkdirs();
        }
        File myFile = new File(rootPath2.getPath() + "/featured.m3u");
        // A missing file is created once. On first open it receives the bundled asset; otherwise
        // br stays null, the loop is skipped and an empty featured.m3u is left behind, so the
        // slider stays hidden until an update writes the file.
        if (!myFile.exists()) {
            ln_slider.setVisibility(View.GONE);
            try {
                BufferedReader br = null;
                if(IS_FIRST_OPEN) {
                    AssetManager am = getActivity().getAssets();
                    try {
                        InputStream inputStream = am.open("data/featured/featured.m3u");
                        // available() sizes the buffer for the whole asset, which is then read in
                        // one call and decoded with the platform default charset.
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        inputStream.close();
                        br = new BufferedReader(new StringReader(new String(buffer)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                OutputStreamWriter outputStreamWriter = new FileWriter(myFile);
                String line = "";
                // The asset is copied line by line, and every line is written with a trailing \n,
                // so the written file always uses \n line endings.
                while (br != null && (line = br.readLine()) != null) {
                    outputStreamWriter.write(line + "\n");
                }
                outputStreamWriter.flush();
                outputStreamWriter.close();
            } catch (Exception e) {
                Log.d("LOAD_LIST", "FILE NOT CREATED" + e.getMessage());
            }
        }

        try {
            // Any failure to open or parse the file is caught below and only logged, leaving the
            // slider hidden.
            M3UPlaylist list = parser.parseFile(new FileInputStream(new File(myFile.getPath())), "All");
            List itemList = new ArrayList<>();

            // Keeps at most 15 entries because the break fires right after index 14 is added: a
            // 40-item playlist yields items 0 to 14, and a 9-item playlist is kept whole.
            for (int i = 0; i < list.getPlaylistItems().size(); i++) {
                itemList.add(list.getPlaylistItems().get(i));
                if (i == 14 && list.getPlaylistItems().size() > 14) {
                    break;
                }
            }

            list.setPlaylistItems(itemList);
            adapter.update(list.getPlaylistItems(), "movies", "movies", "All", "movies");
            rv.setAdapter(adapter);

            // The view-all link is wired only when there is something to show; it opens
            // LoadMoviesActivity with file_type featured.
            if (list.getPlaylistItems().size() > 0) {
                ln_slider.setVisibility(View.VISIBLE);
                LinearLayout textLatestResult = view.findViewById(R.id.textLatestFeaturedViewAll);
                textLatestResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent moreActivity = new Intent(getActivity(), LoadMoviesActivity.class);
                        moreActivity.putExtra("file_type", "featured");
                        startActivity(moreActivity);
                    }
                });
            }

        } catch (Exception e) {
            Log.d("LOAD_LIST", "" + e.toString());
        }
    }

    /**
     * Follows the same steps as getSlider for Premium Lists/movies/movies.m3u, except that errors
     * while creating the file are swallowed silently and a parse failure hides the whole movies
     * row.
     */
    private void getRecentsMovies() {
        PremiumItemsAdapterHome adapter = new PremiumItemsAdapterHome(getActivity());
        M3UParser parser = new M3UParser();

        LinearLayout layoutResent = view.findViewById(R.id.lytHomeLatestMovie);
        RecyclerView rvResent = view.findViewById(R.id.rv_latest_movie);
        rvResent.setHasFixedSize(true);
        rvResent.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvResent.setLayoutManager(layoutManager1);
        LinearLayout textLatestResult = view.findViewById(R.id.textLatestMovieViewAll);

        File rootPath = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File rootPath2 = new File(rootPath.getPath() + "/movies");
        if (!rootPath2.exists()) {
            rootPath2.mkdirs();
        }
        File myFile = new File(rootPath2.getPath() + "/movies.m3u");
        if (!myFile.exists()) {
            try {
                BufferedReader br = null;

                // Assets are copied only on first open; on later opens a missing movies.m3u is
                // created empty, and the row then shows nothing.
                if(IS_FIRST_OPEN) {
                    AssetManager am = getActivity().getAssets();
                    try {
                        InputStream inputStream = am.open("data/movies/movies.m3u");
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        inputStream.close();
                        br = new BufferedReader(new StringReader(new String(buffer)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                OutputStreamWriter outputStreamWriter = new FileWriter(myFile);
                String line = "";
                while (br != null && (line = br.readLine()) != null) {
                    outputStreamWriter.write(line + "\n");
                }
                outputStreamWriter.flush();
                outputStreamWriter.close();
            } catch (Exception e) {
            }
        }

        try {
            M3UPlaylist list = parser.parseFile(new FileInputStream(new File(myFile.getPath())), "All");
            List itemList = new ArrayList<>();

            // The same 15-entry cap as the slider applies here.
            for (int i = 0; i < list.getPlaylistItems().size(); i++) {
                itemList.add(list.getPlaylistItems().get(i));
                if (i == 14 && list.getPlaylistItems().size() > 14) {
                    break;
                }
            }

            list.setPlaylistItems(itemList);
            adapter.update(list.getPlaylistItems(), "movies", "movies", "All", "movies");
            rvResent.setAdapter(adapter);

            // This method only ever makes the row visible; its starting visibility comes from the
            // layout.
            if (list.getPlaylistItems().size() > 0) {
                layoutResent.setVisibility(View.VISIBLE);
            }

            // The view-all link is set whenever parsing succeeded, even when the list is empty,
            // and it opens LoadMoviesActivity with file_type movies.
            textLatestResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent moreActivity = new Intent(getActivity(), LoadMoviesActivity.class);
                    moreActivity.putExtra("file_type", "movies");
                    startActivity(moreActivity);
                }
            });
        } catch (Exception e) {
            Log.d("LOAD_LIST", "" + e.toString());
            layoutResent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the series row from file names rather than playlist entries. On first open it copies
     * every asset under data/series/ into Premium Lists/series/; it then lists that folder and
     * hands the names to FileListPremiumAdapterHome with the tag series.
     */
    private void getRecentsSeries() {

        LinearLayout layoutLatestSeries = view.findViewById(R.id.lytHomeLatestSeries);
        RecyclerView rvLatestSeries = view.findViewById(R.id.rv_latest_serie);
        rvLatestSeries.setHasFixedSize(true);
        rvLatestSeries.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvLatestSeries.setLayoutManager(layoutManager2);
        LinearLayout textLatestsSeries = view.findViewById(R.id.textLatestSerieViewAll);

        File rootPath = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File rootPath2 = new File(rootPath.getPath() + "/series/");
        if (!rootPath2.exists()) {
            rootPath2.mkdirs();
        }
        // The copy runs on every first-open build, and FileWriter truncates files of the same
        // name, so bundled assets overwrite local copies with matching names; an exception on one
        // asset stops the copy of the remaining ones.
        if (IS_FIRST_OPEN) {
            if (IS_FIRST_OPEN) {
                try {
                    AssetManager am = getActivity().getAssets();
                    try {
                        String fileList[] = am.list("data/series/");
                        for (int i = 0; i < fileList.length; i++) {
                            Log.d("Files", fileList[i]);
                            InputStream inputStream = am.open("data/series/" + fileList[i]);
                            int size = inputStream.available();
                            byte[] buffer = new byte[size];
                            inputStream.read(buffer);
                            inputStream.close();
                            BufferedReader br = new BufferedReader(new StringReader(new String(buffer)));

                            OutputStreamWriter outputStreamWriter = new FileWriter(rootPath2 + "/" + fileList[i]);
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                outputStreamWriter.write(line + "\n");
                            }
                            outputStreamWriter.flush();
                            outputStreamWriter.close();
                        } //LOAD SERIES
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("LOAD_LIST", "FILE NOT CREATED" + e.toString());
                    }

                } catch (Exception e) {
                    Log.d("LOAD_LIST", "FILE NOT CREATED" + e.toString());
                }
            }
        }

        // listFiles returns null when the folder cannot be listed; the NullPointerException this
        // causes inside the try hides the row. The order of names is whatever the file system
        // returns.
        File[] arrayFile = rootPath2.listFiles();
        ArrayList<String> files_list = new ArrayList<>();

        try {

            // default.m3u is skipped. The break is keyed to the folder index, not to how many
            // names were kept, so with 20 files and default.m3u at index 3, indices 0 to 14 are
            // scanned and 14 names are kept.
            for (int i = 0; i < arrayFile.length; i++) {
                if (!arrayFile[i].getName().equals("default.m3u")) {
                    files_list.add(arrayFile[i].getName());
                    if (i == 14 && arrayFile.length > 14) {
                        break;
                    }
                }
            }
            // The view-all link below opens LoadSeriesActivity with file_type series, whether or
            // not any names were found.
            FileListPremiumAdapterHome adapterf = new FileListPremiumAdapterHome(getActivity(), files_list, "series");
            rvLatestSeries.setAdapter(adapterf);

            if (files_list.size() > 0) {
                layoutLatestSeries.setVisibility(View.VISIBLE);
            }

            textLatestsSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent moreActivity = new Intent(getActivity(), LoadSeriesActivity.class);
                    moreActivity.putExtra("file_type", "series");
                    startActivity(moreActivity);
                }
            });
        } catch (Exception e) {
            Log.d("LOAD_LIST", "" + e.toString());
            layoutLatestSeries.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps as getRecentsSeries for data/novelas/ and Premium Lists/novelas/.
     * IOExceptions during the copy are printed, other exceptions are logged, and the view-all link
     * also opens LoadSeriesActivity, with file_type novelas.
     */
    private void getRecentsNovelas() {

        LinearLayout layoutLatestNovelas = view.findViewById(R.id.lytHomeLatestNovelas);
        RecyclerView rvLatestNovela = view.findViewById(R.id.rv_latest_Novela);
        rvLatestNovela.setHasFixedSize(true);
        rvLatestNovela.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvLatestNovela.setLayoutManager(layoutManager3);
        LinearLayout textLatestsNovelas = view.findViewById(R.id.textLatestNovelaViewAll);

        File rootPath = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File rootPath2 = new File(rootPath.getPath() + "/novelas/");
        if (!rootPath2.exists()) {
            rootPath2.mkdirs();
        }
        if (IS_FIRST_OPEN) {
            if (IS_FIRST_OPEN) {
                try {

                    AssetManager am = getActivity().getAssets();
                    try {
                        String fileList[] = am.list("data/novelas/");
                        for (int i = 0; i < fileList.length; i++) {
                            Log.d("Files", fileList[i]);
                            InputStream inputStream = am.open("data/novelas/" + fileList[i]);
                            int size = inputStream.available();
                            byte[] buffer = new byte[size];
                            inputStream.read(buffer);
                            inputStream.close();
                            BufferedReader br = new BufferedReader(new StringReader(new String(buffer)));

                            OutputStreamWriter outputStreamWriter = new FileWriter(rootPath2 + "/" + fileList[i]);
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                outputStreamWriter.write(line + "\n");
                            }
                            outputStreamWriter.flush();
                            outputStreamWriter.close();
                        }


                        //LOAD NOVELAS
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Log.d("LOAD_LIST", "FILE NOT CREATED" + e.getMessage());
                }
            }
        }

        File[] arrayFile = rootPath2.listFiles();
        ArrayList<String> files_list = new ArrayList<>();

        try {

            // The same default.m3u skip and index-based cap as the series row apply here.
            for (int i = 0; i < arrayFile.length; i++) {
                if (!arrayFile[i].getName().equals("default.m3u")) {
                    files_list.add(arrayFile[i].getName());
                    if (i == 14 && arrayFile.length > 14) {
                        break;
                    }
                }
            }

            FileListPremiumAdapterHome adapterf = new FileListPremiumAdapterHome(getActivity(), files_list, "novelas");
            rvLatestNovela.setAdapter(adapterf);

            if (files_list.size() > 0) {
                layoutLatestNovelas.setVisibility(View.VISIBLE);
            }

            textLatestsNovelas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent moreActivity = new Intent(getActivity(), LoadSeriesActivity.class);
                    moreActivity.putExtra("file_type", "novelas");
                    startActivity(moreActivity);
                }
            });
        } catch (Exception e) {
            Log.d("LOAD_LIST", "" + e.toString());
            layoutLatestNovelas.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps as getRecentsSeries for data/animes/ and Premium Lists/animes/; copy
     * errors other than IOException are dropped without logging, and view-all opens
     * LoadSeriesActivity with file_type animes.
     */
    private void getRecentsAnimes() {

        LinearLayout layoutLatestAnimes = view.findViewById(R.id.lytHomeLatestAnimes);
        RecyclerView rvLatestAnimes = view.findViewById(R.id.rv_latest_Anime);
        rvLatestAnimes.setHasFixedSize(true);
        rvLatestAnimes.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvLatestAnimes.setLayoutManager(layoutManager4);
        LinearLayout textLatestsAnimes = view.findViewById(R.id.textLatestAnimeViewAll);

        File rootPath = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!rootPath.exists()) {
            rootPath.mkdirs();
        }
        File rootPath2 = new File(rootPath.getPath() + "/animes/");
        if (!rootPath2.exists()) {
            rootPath2.mkdirs();
        }
        if (IS_FIRST_OPEN) {
            if (IS_FIRST_OPEN) {
                try {

                    AssetManager am = getActivity().getAssets();
                    try {
                        String fileList[] = am.list("data/animes/");
                        for (int i = 0; i < fileList.length; i++) {
                            InputStream inputStream = am.open("data/animes/" + fileList[i]);
                            int size = inputStream.available();
                            byte[] buffer = new byte[size];
                            inputStream.read(buffer);
                            inputStream.close();
                            BufferedReader br = new BufferedReader(new StringReader(new String(buffer)));

                            OutputStreamWriter outputStreamWriter = new FileWriter(rootPath2 + "/" + fileList[i]);
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                outputStreamWriter.write(line + "\n");
                            }
                            outputStreamWriter.flush();
                            outputStreamWriter.close();
                        }//LOAD ANIMES
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }
            }
        }

        File[] arrayFile = rootPath2.listFiles();
        ArrayList<String> files_list = new ArrayList<>();

        try {

            for (int i = 0; i < arrayFile.length; i++) {
                if (!arrayFile[i].getName().equals("default.m3u")) {
                    files_list.add(arrayFile[i].getName());
                    if (i == 14 && arrayFile.length > 14) {
                        break;
                    }
                }
            }
            FileListPremiumAdapterHome adapterf = new FileListPremiumAdapterHome(getActivity(), files_list, "animes");
            rvLatestAnimes.setAdapter(adapterf);

            if (files_list.size() > 0) {
                layoutLatestAnimes.setVisibility(View.VISIBLE);
            }

            textLatestsAnimes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent moreActivity = new Intent(getActivity(), LoadSeriesActivity.class);
                    moreActivity.putExtra("file_type", "animes");
                    startActivity(moreActivity);
                }
            });
        } catch (Exception e) {
            Log.d("LOAD_LIST", "" + e.toString());
            layoutLatestAnimes.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes .. segments and follows symlinks,
     * then checks that the file lies strictly below the folder. The trailing separator stops a
     * sibling such as /x/series2/a.m3u from matching /x/series, and also makes the folder itself
     * count as outside. For example, folder /x/series and file /x/series/../movies/a.m3u resolve
     * to /x/movies/a.m3u, which does not start with /x/series/, so the result is false. An
     * IOException while resolving also gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches the file index from Constant.FILES_API and refreshes every local file whose type is
     * in types_list and which is missing or whose byte length differs from the fs value. It makes
     * two passes over the FILES array: the first only counts the pending files to fix the total,
     * and the second starts one DownloadFileFromServer per pending file, numbered 1 up to that
     * total.
     */
    private void getList(List<String> types_list) {
        Constant.getHttpsClient(getContext()).get(Constant.FILES_API, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded with the platform default charset and must be a JSON object
                // holding a FILES array of objects with file_name, type, fs and file_url strings.
                String res = new String(response);
                System.out.println(res);
                Log.i("RESULT", res);

                try {
                    JSONObject resObject = new JSONObject(res);
                    JSONArray array = resObject.getJSONArray("FILES");
                    int filesToUpdate = 0;
                    if (array.length() > 0) {
                        // count the files that are missing or whose size differs from the server's
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String file_name = obj.getString("file_name");
                            String type = obj.getString("type");
                            String fileSize = obj.getString("fs");

                            // type is used as the folder name under Premium Lists and file_name as
                            // the name inside it; entries that would resolve outside the type
                            // folder are not counted.
                            if (types_list.contains(type)) {
                                File rootPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
                                if (!rootPath.exists()) {
                                    rootPath.mkdirs();
                                }
                                File rootPath2 = new File(rootPath.getPath() + "/" + type);
                                if (!rootPath2.exists()) {
                                    rootPath2.mkdirs();
                                }

                                File myFile = new File(rootPath2.getPath() + "/" + file_name);

                                // Example: three selected entries, one missing, one of 1200 bytes
                                // locally against an fs of 1350, and one matching, give
                                // filesToUpdate = 2.
                                if (isInsideFolder(rootPath2, myFile) && (!myFile.exists() || (Long.parseLong(fileSize) != myFile.length()))) {
                                    filesToUpdate = filesToUpdate + 1;

                                }
                            }
                        }

                        int fileActualIndex = 0;

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String type = obj.getString("type");

                            final String file_name = obj.getString("file_name");
                            String fileSize = obj.getString("fs");
                            final String file_url = obj.getString("file_url").replace("--", "/wp-content/themes/uploadhd/iptvNew/");

                            Log.d("TYPE", type);

                            if (types_list.contains(type)) {
                                File rootPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
                                if (!rootPath.exists()) {
                                    rootPath.mkdirs();
                                }
                                File rootPath2 = new File(rootPath.getPath() + "/" + type);
                                if (!rootPath2.exists()) {
                                    rootPath2.mkdirs();
                                }

                                File myFile = new File(rootPath2.getPath() + "/" + file_name);
                                // This applies the same containment and size tests as the counting
                                // pass, so both passes agree on which files are pending.
                                if (!isInsideFolder(rootPath2, myFile)) {
                                    continue;
                                }
                                if (!myFile.exists()) {
                                    fileActualIndex = fileActualIndex + 1;
                                    // The position and total are copied into finals for the
                                    // Runnable; in the example above the two tasks receive (1, 2)
                                    // and (2, 2).
                                    final int finalPos = fileActualIndex;
                                    final int finalFinishIndex = filesToUpdate;
                                    // The tasks are started on the UI thread, as AsyncTask.execute
                                    // requires; the default executor runs them one after another.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            new DownloadFileFromServer().execute(file_url,file_name,type, String.valueOf(finalPos), String.valueOf(finalFinishIndex));
                                        }
                                    });
                                } else {
                                    Log.i("FILE SIZE", fileSize + "    " + myFile.length());
                                    if (Long.parseLong(fileSize) != myFile.length()) {
                                        // The stale copy is deleted first because
                                        // DownloadFileFromServer writes only when the file does
                                        // not exist.
                                        myFile.delete();
                                        fileActualIndex = fileActualIndex + 1;
                                        final int finalPos = fileActualIndex;
                                        final int finalFinishIndex = filesToUpdate;
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                new DownloadFileFromServer().execute(file_url, file_name, type, String.valueOf(finalPos), String.valueOf(finalFinishIndex));
                                            }
                                        });
                                    } else {
                                        Log.i("FILE SIZE", fileSize + "    " + myFile.length());
                                    }
                                }
                            }
                        }
                        // When nothing had to be downloaded, the progress panel is dropped and the
                        // rows are shown again; otherwise the panels stay as they are until a task
                        // reaches the total.
                        if (fileActualIndex == 0) {
                            ln_2.setVisibility(View.GONE);
                            ln_content.setVisibility(View.VISIBLE);
                            ln_3.setVisibility(View.GONE);
                        }
                    } else {
                        ln_2.setVisibility(View.GONE);
                        ln_content.setVisibility(View.VISIBLE);
                        ln_3.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed index also returns to the rows without changing any files.
                    ln_2.setVisibility(View.GONE);
                    ln_content.setVisibility(View.VISIBLE);
                    ln_3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // When the request fails, the rows and the progress panel are hidden and ln_3 is
                // shown instead.
                ln_content.setVisibility(View.GONE);
                ln_2.setVisibility(View.GONE);
                ln_3.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Checks that a list URL answers a GET with HTTP 200, following redirects with two-second
     * connect and read timeouts, and only then passes the same five arguments to
     * DownloadFileFromServer: url, file name, type, position and total.
     */
    private class _getFromServer extends AsyncTask<String, Void, Boolean> {
        /**
         * These are kept in fields so onPostExecute can forward them after doInBackground returns.
         */
        private URL list_url;
        private String list_name, type, actual_index, finish_index;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                list_url = new URL(args[0]);
                list_name = args[1];
                type = args[2];
                actual_index = args[3];
                finish_index = args[4];
                HttpURLConnection urlConnection = (HttpURLConnection) list_url
                        .openConnection();
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                urlConnection.connect();
                boolean ok = true;
                // Any code other than 200, including other 2xx codes, counts as failure;
                // exceptions such as timeouts also return false, and no download is started.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    ok = false;
                }
                Log.e("GoogleFromURL", String.valueOf(ok));
                return ok;
            } catch (Exception e) {
                Log.e("GoogleFromURL", e.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // String.valueOf turns the stored URL back into text for the download task.
                new DownloadFileFromServer().execute(String.valueOf(list_url),list_name, type, actual_index, finish_index);
            }
        }
    }

    /**
     * Downloads one list file into Premium Lists/<type>/<file_name>. Afterwards, on the UI thread,
     * it advances the progress bar and ends the update once its position reaches the total. Its
     * arguments are url, file name, type, 1-based position and total.
     */
    private class DownloadFileFromServer extends AsyncTask<String, String, String> {
        /**
         * These are set from the arguments in doInBackground and read in onPostExecute;
         * finish_index is lowered by one when the download fails.
         */
        String actual_index, finish_index;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... array) {
            try {
                URL url = new URL(array[0]);
                String file_name = array[1];
                String type = array[2];
                actual_index = array[3];
                finish_index = array[4];
                // The stream is opened before any folder or name checks, so an unreachable URL
                // fails here and nothing is written.
                BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));

                File rootPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
                if (!rootPath.exists()) {
                    rootPath.mkdirs();
                }
                File rootPath2 = new File(rootPath.getPath() + "/" + type);
                if (!rootPath2.exists()) {
                    rootPath2.mkdirs();
                }

                File myFile = new File(rootPath2.getPath() + "/" + file_name);
                // A name that resolves outside the type folder is refused; the throw reaches the
                // catch below, which counts this file as failed.
                if (!isInsideFolder(rootPath2, myFile)) {
                    br.close();
                    throw new IOException("File outside list folder: " + file_name);
                }
                // An existing file is left untouched, which is why getList deletes copies whose
                // size does not match before starting the task.
                if (!myFile.exists()) {
                    myFile.createNewFile();
                    OutputStreamWriter outputStreamWriter = new FileWriter(myFile);
                    String line = "";

                    while ((line = br.readLine()) != null) {
                        outputStreamWriter.write(line + "\n");
                    }
                    outputStreamWriter.flush();
                    outputStreamWriter.close();

                    Log.e("IPTV", "File done");
                }
                br.close();


            } catch (Exception e) {
                // A failed file shrinks this task's total by one; for example, position 3 of 3
                // becomes position 3 of 2.
                finish_index = String.valueOf(Integer.parseInt(finish_index) - 1);
                Log.d("IPTV", "DownloadFileFromUrl " + e.getMessage());
            }
            // Returns null in every case; onPostExecute reads the index fields instead of its
            // argument.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {


            // Each task resets the bar's max to its own total, so with 5 pending files the third
            // task to finish shows 3 of 5.
            progressBar.setMax(Integer.parseInt(finish_index));
            progressBar.setProgress(Integer.parseInt(actual_index));
            // A failed download lowers its own finish index: the last one ends the update even when it fails
            if (Integer.parseInt(actual_index) >= Integer.parseInt(finish_index)) {
                ln_2.setVisibility(View.GONE);
                ln_content.setVisibility(View.VISIBLE);
                ln_3.setVisibility(View.GONE);

                FragmentActivity activity = getActivity();
                // The fragment may already be detached when the downloads end. Only when it is
                // still attached is the update time stored under Milliseconds and MainActivity
                // started, and the current activity is finished so the rows are rebuilt from the
                // new files.
                if (isAdded() && activity != null) {
                    long millis = System.currentTimeMillis();
                    editor.putLong("Milliseconds", millis);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {

                    ln_2.setVisibility(View.GONE);
                    ln_content.setVisibility(View.VISIBLE);
                    ln_3.setVisibility(View.GONE);

                }
            }
        }

    }

    /**
     * Builds, but does not show, the prompt offered on first open and on timed checks; choosing
     * update clears the isPassedTime flag and opens the type picker, while cancel just closes the
     * prompt.
     */
    public AlertDialog createFirstUpdateDialogo() {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view2 = factory.inflate(R.layout.update_content_dialog, null);
        alertadd.setView(view2);
        final AlertDialog dialog = alertadd.create();
        LinearLayout adView = view2.findViewById(R.id.adViewBannerDelete);
        BannerAds.ShowMediumBannerAds(getActivity(), adView);

        Button btnUpdate = view2.findViewById(R.id.btn_update_content);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before the picker opens, so the timed prompt does not come
                // back on the next open even if the user then cancels the picker.
                IS_PASSED_TIME = false;
                editor.putBoolean("isPassedTime", false);
                editor.commit();
                createUpdateDialogo().show();
                dialog.dismiss();
            }
        });

        Button btnDontUpdate = view2.findViewById(R.id.btn_cancel_update);
        btnDontUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Builds, but does not show, the type picker. types always starts with featured, each checkbox
     * adds or removes its own type, and update switches to the progress panel and passes the list
     * to getList.
     */
    public AlertDialog createUpdateDialogo() {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View view2 = factory.inflate(R.layout.update_content_checker_dialog, null);
        alertadd.setView(view2);
        final AlertDialog dialog = alertadd.create();
        LinearLayout adView = view2.findViewById(R.id.adViewBannerDelete);
        BannerAds.ShowBannerAds(getActivity(), adView);

        // featured has no checkbox and is always included, so the list has one entry until the
        // user checks a type.
        List<String> types = new ArrayList<>();
        types.add("featured");

        final CheckBox ch_movies = view2.findViewById(R.id.ch_movies);
        final CheckBox ch_series = view2.findViewById(R.id.ch_series);
        final CheckBox ch_novelas = view2.findViewById(R.id.ch_novelas);
        final CheckBox ch_animes = view2.findViewById(R.id.ch_animes);

        // The listener fires only when the state changes, so each type is added once per check and
        // removed once per uncheck; a box that is already checked when the dialog opens is not in
        // the list until it is toggled.
        ch_movies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ch_movies.isChecked()) {
                    types.add("movies");
                } else if (types.contains("movies")) {
                    types.remove("movies");
                }
            }
        });

        ch_series.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ch_series.isChecked()) {
                    types.add("series");
                } else if (types.contains("series")) {
                    types.remove("series");
                }
            }
        });

        ch_novelas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ch_novelas.isChecked()) {
                    types.add("novelas");
                } else if (types.contains("novelas")) {
                    types.remove("novelas");
                }
            }
        });

        ch_animes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ch_animes.isChecked()) {
                    types.add("animes");
                } else if (types.contains("animes")) {
                    types.remove("animes");
                }
            }
        });

        Button btnUpdate = view2.findViewById(R.id.btn_update_content);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // size > 1 is the test that decides: with only featured selected, the toast is
                // shown and the dialog stays open.
                if (types != null && !types.isEmpty() && types.size() > 1) {
                    IS_PASSED_TIME = false;
                    editor.putBoolean("isPassedTime", false);
                    editor.commit();
                    // The panels switch before the request so the progress panel is visible while
                    // getList waits for the server.
                    ln_content.setVisibility(View.GONE);
                    ln_3.setVisibility(View.GONE);
                    ln_2.setVisibility(View.VISIBLE);
                    getList(types);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_content_for_update), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnDontUpdate = view2.findViewById(R.id.btn_cancel_update);
        btnDontUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
