/*
 * Shows the detail screen for one playlist entry: the launching Intent supplies the name, stream
 * URL, image, folder type, playlist file name, an optional lookup id and an episode path, which
 * drive everything else. A player fragment is placed in the playerSection frame, and a
 * related-items grid is filled from local .m3u playlists on external storage. For movie and
 * featured entries the grid shows random items from the same playlist file; for any other folder
 * type it shows random playlist files from that folder. Full-screen state is shared with the
 * player through the global event bus: Events.FullScreen posts reach getFullScreen, which toggles
 * the layout, and onBackPressed posts the reverse event. Action buttons hand the URL to a separate
 * player activity, a cast session, an external cast app, a share intent, a download helper and a
 * report sheet.
 */
package com.obnevel.peliculasyseries;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obnevel.peliculasyseries.adapters.FileListPremiumAdapter;
import com.obnevel.peliculasyseries.adapters.PremiumItemsAdapter;
import com.obnevel.peliculasyseries.cast.Casty;
import com.obnevel.peliculasyseries.cast.MediaData;
import com.obnevel.peliculasyseries.items.M3UParser;
import com.obnevel.peliculasyseries.items.M3UPlaylist;
import com.obnevel.peliculasyseries.ui.player.ChromecastScreenFragment;
import com.obnevel.peliculasyseries.ui.player.ExoPlayerFragment;
import com.obnevel.peliculasyseries.ui.report.ReportFragment;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;
import com.obnevel.peliculasyseries.util.Events;
import com.obnevel.peliculasyseries.util.GlobalBus;
import com.obnevel.peliculasyseries.util.Method;
import com.obnevel.peliculasyseries.util.NetworkUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailsActivity extends AppCompatActivity {

    /**
     * imdb_id starts as "" so the equals("") checks in onCreate, gotoPortraitScreen and
     * gotoFullScreen still work when the Intent has no "imdb_id" extra.
     */
    String name, url, file_name_encode, imageUrl, imdb_id = "", episode_name, movie_description, movie_img;

    Toolbar toolbar;

    private FragmentManager fragmentManager;

    private ImageView img_play;
    NestedScrollView nestedScrollView;
    private ImageView img_player_background;
    /**
     * Height of the player frame as sized in onCreate; gotoPortraitScreen and the portrait branch
     * of onConfigurationChanged restore it after full screen.
     */
    private int playerHeight;
    private ImageView cImg;
    /**
     * Created in onCreate only when the device is not a smart TV, and before playFragment, which
     * asks it whether a cast session is connected.
     */
    private Casty casty;

    /**
     * Mirrors the last Events.FullScreen value received; onBackPressed reads it to decide between
     * leaving full screen and leaving the activity.
     */
    boolean isFullScreen = false;

    TextView txt_details_title;
    private TextDrawable textDrawable;
    LinearLayout ln_3, ln_description, ln_episodes;
    Button btn_description;
    String folder_type;
    String foldername, filename;

    String title;

    LinearLayout lytSeason, lytRelated;
    RecyclerView rvRelated;
    PremiumItemsAdapter mAdapter;
    List<String> fileListModels;
    FileListPremiumAdapter mAdapterFileList;

    LinearLayout adViewBanner;
    LinearLayout adViewBannerMedium;

    /**
     * Screen width in pixels; the player frame is given half of it as height, so a 1080 px wide
     * screen gives a 1080 x 540 frame.
     */
    int columnWidth;

    /**
     * One parser instance is reused by getRelatedMovies; is holds the stream that method opens on
     * the playlist file.
     */
    final M3UParser parser = new M3UParser();
    InputStream is = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Registration must happen before the player can post Events.FullScreen, otherwise
        // getFullScreen never runs; onDestroy undoes it.
        GlobalBus.getBus().register(this);

        frameLayout = findViewById(R.id.playerSection);

        columnWidth = NetworkUtils.getScreenWidth(DetailsActivity.this);

        // On a smart TV the frame keeps the size given by the layout file.
        if (!Constant.isSmartTV(DetailsActivity.this)) {
            frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 2));
        }

        lytRelated = findViewById(R.id.lytRelated);

        ln_3 = findViewById(R.id.ln_3);
        ln_description = findViewById(R.id.ln_description);
        ln_episodes = findViewById(R.id.ln_episodes);
        btn_description = findViewById(R.id.btn_description);

        rvRelated = findViewById(R.id.rv_related);

        rvRelated.setHasFixedSize(true);
        // Related items are shown three per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(DetailsActivity.this, 3);
        rvRelated.setLayoutManager(mLayoutManager);
        mAdapter = new PremiumItemsAdapter(this);
        rvRelated.setAdapter(mAdapter);


        // The app name is the fallback title when the Intent carries no "Name" extra.
        name = getString(R.string.app_name);

        Intent intent = getIntent();
        // foldername and filename both start as the entry name; the episode-path branch below
        // replaces them with parts of that path, and the download button uses whichever values
        // remain.
        if (intent.hasExtra("Name")) {
            name = intent.getStringExtra("Name");
            foldername = name;
            filename = name;
        }
        if (intent.hasExtra("Url")) {
            url = intent.getStringExtra("Url");
        }
        if (intent.hasExtra("imageUrl")) {
            imageUrl = intent.getStringExtra("imageUrl");
        }
        if (intent.hasExtra("folder_type")) {
            folder_type = intent.getStringExtra("folder_type");
        }
        if (intent.hasExtra("file_name")) {
            file_name_encode = intent.getStringExtra("file_name");
        }
        if (intent.hasExtra("imdb_id")) {
            imdb_id = intent.getStringExtra("imdb_id");
            // The lookup runs asynchronously, so movie_img and movie_description stay null until
            // its onSuccess runs; the description dialog shows the no_description text in that
            // case.
            if (!imdb_id.equals("")){
                getDescription(imdb_id);
            }
        }
        if (intent.hasExtra("episode_name")) {
            episode_name = intent.getStringExtra("episode_name");
            if (!episode_name.equals("none")) {
                // episode_name must have at least three "/" separated segments or the indexing
                // below throws. For "src/part/abc" foldername becomes "src", filename "part/abc",
                // and the movie branch takes "Abc" as title.
                String[] season_split = episode_name.split("/");
                foldername = season_split[0];
                filename = season_split[1] + "/" + season_split[2];
                Log.d("DETAILS", folder_type + " " + foldername + "   " + filename);

                if (folder_type.equals("movies") || folder_type.equals("featured")) {
                    // Upper-cases only the first character of the third segment and keeps the rest
                    // unchanged.
                    title = season_split[2].substring(0, 1).toUpperCase() + season_split[2].substring(1);
                    Log.d("FILE_SOURCE", foldername + " " + season_split[1]);
                    // file_name_encode names the playlist file to read, and the second path
                    // segment is handed on as the source argument to the parser.
                    getRelatedMovies(folder_type, file_name_encode, season_split[1], folder_type);

                    // The description button is only wired for movie and featured entries; it
                    // opens a new dialog built from the lookup results on every click.
                    btn_description.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createDescriptionDialogo().show();
                        }
                    });

                }

            }
        }
        // Any folder type other than "movies" or "featured" is treated as a series, so this branch
        // reads episode_name even when it was not split above.
        if (!folder_type.equals("movies") && !folder_type.equals("featured")) {

            getRelatedSeries(folder_type);

            // Each segment is capitalised and combined, so "show/season 1/ep 3" gives title "Show"
            // and name "Show: Season 1 - Ep 3"; that name is what share, cast, report and the
            // player activity receive.
            String[] season_split = episode_name.split("/");
            TextView textView = findViewById(R.id.textSeasonDrop);
            String source = season_split[0].substring(0,1).toUpperCase() + season_split[0].substring(1);
            String season = season_split[1].substring(0,1).toUpperCase() + season_split[1].substring(1);
            String episode = season_split[2].substring(0,1).toUpperCase() + season_split[2].substring(1);
            textView.setText(season+" - "+episode);
            title = source;
            name = source+": "+season+" - "+episode;

            ln_episodes.setVisibility(View.VISIBLE);
            lytSeason = findViewById(R.id.lytSeason);
            lytSeason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DetailsActivity.this, LoadMoviesActivity.class);
                    // The ".m3u" extension is stripped so LoadMoviesActivity gets the bare list
                    // name together with the folder type.
                    intent.putExtra("file_name", file_name_encode.replace(".m3u", ""));
                    intent.putExtra("file_type", folder_type);
                    startActivity(intent);
                }
            });

            ImageView instagramButton = findViewById(R.id.imageInstagram);
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Opens the profile named by the instagram_account string resource with
                    // ACTION_VIEW, so any installed app or browser that handles the URL can open
                    // it.
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/"+getString(R.string.instagram_account)+"/"));
                    startActivity(instagramIntent);

                }
            });
        }



        playerHeight = frameLayout.getLayoutParams().height;

        fragmentManager = getSupportFragmentManager();

        nestedScrollView = findViewById(R.id.nestedScrollView);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        // The banner row is hidden and shown with full screen on TVs too, which load no banner
        adViewBanner = findViewById(R.id.adViewBanner);
        //Casty initialize
        if (!Constant.isSmartTV(DetailsActivity.this)) {
            // The mini controller gives the cast session a compact on-screen control inside this
            // activity.
            casty = Casty.create(DetailsActivity.this)
                    .withMiniController();
            nestedScrollView.setVisibility(View.VISIBLE);
            ln_3.setVisibility(View.VISIBLE);
            // The episodes row is only relevant to series entries, so it is toggled only for them.
            if (!folder_type.equals("movies") && !folder_type.equals("featured")) {
                ln_episodes.setVisibility(View.VISIBLE);
            }
            BannerAds.ShowBannerAds(this, adViewBanner);
            adViewBannerMedium = findViewById(R.id.adViewBannerMedium);
            BannerAds.ShowMediumBannerAds(this, adViewBannerMedium);
        } else {
            nestedScrollView.setVisibility(View.GONE);
            ln_3.setVisibility(View.GONE);
            if (!folder_type.equals("movies") && !folder_type.equals("featured")) {
                ln_episodes.setVisibility(View.GONE);
            }
        }

        // Must run after casty and fragmentManager are assigned, because playFragment reads both.
        playFragment();

        img_player_background = findViewById(R.id.img_player_background);

        img_play = findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The separate player activity receives the same "Name" and "Url" extras this
                // activity was started with.
                Intent intent = new Intent(DetailsActivity.this, playerExo.class);
                intent.putExtra("Name", name);
                intent.putExtra("Url", url);
                startActivity(intent);
            }
        });

        ImageView imageWatchChromecast = findViewById(R.id.imageWatchChromecast);
        imageWatchChromecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting starts only with a connected session; otherwise the user just sees a
                // toast.
                if (casty.isConnected()) {
                    playViaCast();
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.casty_no_chromecast), Toast.LENGTH_LONG).show();
                }
            }
        });
        if (!Constant.isSmartTV(DetailsActivity.this)) {
            imageWatchChromecast.setVisibility(View.VISIBLE);
        }
        ImageView imageWatchTV = findViewById(R.id.imageWatchTV);
        imageWatchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the external cast app only when its package is installed; otherwise
                // Constant.appNotInstalledDownload offers to get it.
                if (Constant.isPackageExisted("com.instantbits.cast.webvideo", getPackageManager())) {
                    playWebCastPlayer();
                }else {
                    Constant.appNotInstalledDownload(DetailsActivity.this, getString(R.string.web_cast_player),"com.instantbits.cast.webvideo");
                }
            }
        });
        ImageView imageShare = findViewById(R.id.imageShareContent);
        Animation animation = AnimationUtils.loadAnimation(DetailsActivity.this, R.anim.shake_btn_animation);
        imageShare.startAnimation(animation);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");

                    // getPackageInfo throws NameNotFoundException when the target messaging
                    // package is not installed, which skips the share; the empty catch means the
                    // user then sees nothing. The shared text is share_content formatted with name
                    // and app name, followed by this app's package name.
                    pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content, name, getString(R.string.app_name)) + getApplicationInfo().packageName);
                    startActivity(waIntent);

                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        });
        //Download
        ImageView imageDownload = findViewById(R.id.imageDownloadContent);
        imageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Method method = new Method();
                // Hands the stream URL plus the foldername/filename pair worked out in onCreate to
                // the download helper.
                method.download(DetailsActivity.this, url, foldername, filename);
            }
        });
        // Download is offered only for entries that came with an episode path, i.e. when
        // episode_name is not "none".
        if (!episode_name.equals("none")) {
            imageDownload.setVisibility(View.VISIBLE);
        }
        ImageView imageReport = findViewById(R.id.imageReportContent);
        imageReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report sheet receives the display name under the "name" key.
                Bundle args = new Bundle();
                args.putString("name", name);
                ReportFragment reportBottomSheetFragment = new ReportFragment();
                reportBottomSheetFragment.setArguments(args);
                reportBottomSheetFragment.show(getSupportFragmentManager(), reportBottomSheetFragment.getTag());
            }
        });

    }

    /**
     * The fileListModels parameter shadows the field of the same name and holds the playlist file
     * name without extension. The file is read from external storage at appFolder/Premium
     * Lists/folder_type/<name>.m3u, creating the folders when absent.
     */
    private void getRelatedMovies(String folder_type, String fileListModels, String source, String type){

        File moviesFile = new File(Environment.getExternalStorageDirectory()
                + "/" + Constant.appFolder(this) + "/Premium Lists/");
        if (!moviesFile.exists()) {
            moviesFile.mkdirs();
        }
        File folderFile = new File(moviesFile.getPath() + "/" + folder_type);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        File file = new File(folderFile.getPath() + "/" + fileListModels + ".m3u");

        // When the file is missing it is created with a single line, so the FileInputStream below
        // opens an existing file instead of failing on the path.
        if (!file.exists()) {
            try {
                FileWriter fw = new FileWriter(file);
                String s = null;
                fw.write(s + "\n");
                fw.flush();
                fw.close();

            } catch (final Exception e) {
            }
        }
            try {

                is = new FileInputStream(new File(file.getPath()));

                // The parser is given the second episode-path segment as source alongside the
                // stream.
                M3UPlaylist playlist = parser.parseFile(is, source);

                Random rand = new Random();
                List selectedItems = new ArrayList<>();

                int size = playlist.getPlaylistItems().size();

                // Picks random indexes with replacement, so an item can appear more than once. The
                // loop stops after index 5 when there are more than 5 items, so a 20-item list
                // gives 6 picks, a 4-item list gives 4 picks, and an empty list gives none.
                for (int i = 0; i<size; i++) {
                    int randomindex = rand.nextInt(playlist.getPlaylistItems().size());
                    selectedItems.add(playlist.getPlaylistItems().get(randomindex));
                    if (i == 5 && size > 5) {
                        break;
                    }
                }
                // The playlist object is overwritten with the picked items before being passed to
                // the adapter.
                playlist.setPlaylistItems(selectedItems);

                // The adapter set in onCreate receives the picks together with the folder, file
                // name, source and type so its items can refer back to this list.
                mAdapter.update(playlist.getPlaylistItems(), folder_type, fileListModels, source, type);
                lytRelated.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                Log.d("LOAD_LIST", "" + ex.toString());
                lytRelated.setVisibility(View.GONE);
            }

    }



    /**
     * Lists every file in appFolder/Premium Lists/folder_type except "default.m3u" and shows up to
     * six of them. listFiles returns null when the path cannot be listed; the resulting exception
     * falls into the catch, which hides the section.
     */
    private void getRelatedSeries(String folder_type){

        File moviesFile = new File(Environment.getExternalStorageDirectory()
                + "/" + Constant.appFolder(this) + "/Premium Lists/");
        if (!moviesFile.exists()) {
            moviesFile.mkdirs();
        }
        File folderFile = new File(moviesFile.getPath() + "/" + folder_type + "/");
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        File[] listFile = folderFile.listFiles();

        fileListModels = new ArrayList<>();
        ArrayList<String> randomList = new ArrayList<>();

        try {
            for (int i = 0; i < listFile.length; i++) {

                if (!listFile[i].getName().equals("default.m3u")) {
                    fileListModels.add(listFile[i].getName());
                }
            }
            Random rand = new Random();

            int length = fileListModels.size();
            // Each pick is removed from fileListModels, so picks never repeat: 10 files give 6
            // distinct names, 3 files give all 3 in random order. The size is re-read each time
            // because the list shrinks.
            for (int i = 0; i<length; i++) {
                int randomindex = rand.nextInt(fileListModels.size());
                randomList.add(fileListModels.get(randomindex));
                fileListModels.remove(randomindex);
                if (i == 5 && length > 5) {
                    break;
                }
            }

            // Replaces the PremiumItemsAdapter set in onCreate with an adapter over file names, so
            // for series the grid shows playlists rather than playlist items.
            mAdapterFileList = new FileListPremiumAdapter(this, randomList,
                    folder_type);
            rvRelated.setAdapter(mAdapterFileList);

            // With no files left after filtering, both the section and the grid are hidden.
            if (mAdapterFileList.getItemCount() == 0) {
                lytRelated.setVisibility(View.GONE);
                rvRelated.setVisibility(View.GONE);
            } else {
                lytRelated.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            Log.d("LOAD_LIST", "" + ex.toString());
            lytRelated.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!Constant.isSmartTV(DetailsActivity.this)) {
            // Adding the cast route item before inflating menu_details places the cast button
            // alongside the other menu items.
            casty.addMediaRouteMenuItem(menu);// <- registering the menu, adding the cast button

            getMenuInflater().inflate(R.menu.menu_details, menu);

            // The cast-play item is only visible when a session is already connected at the time
            // the menu is built.
            if (casty.isConnected()) {
                menu.findItem(R.id.menu_cast_play).setVisible(true);
            }else {
                menu.findItem(R.id.menu_cast_play).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes through onBackPressed so the home arrow also leaves full screen first
                // instead of closing the activity.
                onBackPressed();
                break;
            case R.id.menu_cast_play:
                playViaCast();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void playViaCast(){
        // Casts the current URL with the display name as title, using the metadata built by
        // createMediaData.
        casty.getPlayer().loadMediaAndPlay(createMediaData(url, name));
    }

    private void playWebCastPlayer() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("title", name);
        intent.putExtra("filename", name);
        // setDataAndTypeAndNormalize normalises the URI scheme and MIME type; setting the package
        // makes only that external app receive the Intent.
        intent.setDataAndTypeAndNormalize(Uri.parse(url), "video/*");
        intent.setPackage("com.instantbits.cast.webvideo");
        startActivity(intent);
    }

    /**
     * The subtitle is always the app name; the content type comes from getType.
     */
    private MediaData createMediaData(String videoUrl, String title) {
        MediaData.Builder builder = new MediaData.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getType(videoUrl))
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(title)
                .setSubtitle(getString(R.string.app_name));
        return builder.build();
    }

    private String getType(String url) {
        // Only a URL ending in ".mp4" gets "video/mp4"; anything else, such as "x.m3u8" or a URL
        // with a query string after ".mp4", is sent as "application/x-mpegurl".
        return url.endsWith(".mp4") ? "video/mp4" : "application/x-mpegurl";
    }

    @Override
    public void onBackPressed() {
        // In full screen the back press posts FullScreen(false) instead of finishing; since this
        // activity is registered, getFullScreen receives it and restores the portrait layout, as
        // do any other subscribers.
        if (isFullScreen){
            Events.FullScreen event1 = new Events.FullScreen();
            event1.setFullScreen(false);
            GlobalBus.getBus().post(event1);
        }else {
            super.onBackPressed();
        }
    }

    FrameLayout frameLayout;
    /**
     * Off a TV the frame is resized again and the cast fragment replaces the player when a session
     * is connected, otherwise an ExoPlayerFragment for url; a TV always gets the
     * ExoPlayerFragment. replace drops whatever fragment was in playerSection, and
     * commitAllowingStateLoss lets the commit go through even after state was saved.
     */
    public void playFragment() {
        if (!Constant.isSmartTV(DetailsActivity.this)) {

            frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth / 2));

            if (casty.isConnected()) {
                ChromecastScreenFragment fragment = new ChromecastScreenFragment();
                fragmentManager.
                        beginTransaction()
                        .replace(R.id.playerSection, fragment)
                        .commitAllowingStateLoss();
            } else {
                ExoPlayerFragment fragment = ExoPlayerFragment.newInstance(url);
                fragmentManager.
                        beginTransaction()
                        .replace(R.id.playerSection, fragment)
                        .commitAllowingStateLoss();
            }
        }else {
            ExoPlayerFragment fragment = ExoPlayerFragment.newInstance(url);
            fragmentManager.
                    beginTransaction()
                    .replace(R.id.playerSection, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering full-screen events to a destroyed activity.
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getFullScreen(Events.FullScreen event) {
        // The flag is stored before the layout changes so a back press right afterwards sees the
        // new state.
        isFullScreen = event.isFullScreen();
        if (event.isFullScreen()){
            gotoFullScreen();
        }else {
            gotoPortraitScreen();
        }
    }

    /**
     * Re-shows the sections that gotoFullScreen hid; the description row comes back only when a
     * lookup id was given, matching the rule used when hiding it.
     */
    private void gotoPortraitScreen() {
        nestedScrollView.setVisibility(View.VISIBLE);
        ln_3.setVisibility(View.VISIBLE);
        if (!imdb_id.equals("")){
            ln_description.setVisibility(View.VISIBLE);
        }
        if (!folder_type.equals("movies") && !folder_type.equals("featured")) {
            ln_episodes.setVisibility(View.VISIBLE);
        }
        toolbar.setVisibility(View.VISIBLE);
        adViewBanner.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Width becomes MATCH_PARENT rather than columnWidth, with the height captured in
        // onCreate.
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight));
    }

    /**
     * Hides everything except the player, lets the frame fill the window, removes the status bar
     * and forces landscape.
     */
    private void gotoFullScreen() {
        nestedScrollView.setVisibility(View.GONE);
        ln_3.setVisibility(View.GONE);
        if (!imdb_id.equals("")){
            ln_description.setVisibility(View.GONE);
        }
        if (!folder_type.equals("movies") && !folder_type.equals("featured")) {
            ln_episodes.setVisibility(View.GONE);
        }
        toolbar.setVisibility(View.GONE);
        adViewBanner.setVisibility(View.GONE);
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    /**
     * Handles rotation when the system delivers configuration changes to this activity instead of
     * recreating it. It adjusts the layout only and leaves isFullScreen untouched, so back
     * behaviour still follows the last bus event.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                nestedScrollView.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                adViewBanner.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                nestedScrollView.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                adViewBanner.setVisibility(View.VISIBLE);
                frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerHeight));
                break;
        }
    }

    /**
     * Builds a new dialog on every call, loading its own two banner containers and showing the
     * backdrop and overview stored by getDescription.
     */
    public AlertDialog createDescriptionDialogo() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.description_dialog, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();

        LinearLayout adViewBanner = v.findViewById(R.id.adViewBannerAdd);
        BannerAds.ShowBannerAds(this, adViewBanner);
        LinearLayout adViewBannerMedium = v.findViewById(R.id.adViewBannerAdd2);
        BannerAds.ShowMediumBannerAds(this, adViewBannerMedium);
        //Show hero
        ImageView img_background = v.findViewById(R.id.img_background);
        // Glide first shows a thumbnail at 10% of full size, then the full backdrop image.
        Glide.with(this)
                .load(movie_img)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(img_background);

        TextView txt_description = v.findViewById(R.id.txt_description);
        // A null or empty overview, for example before the lookup has returned, shows the
        // no_description text instead.
        if (movie_description == null || movie_description.equals("")) {
            txt_description.setText(getString(R.string.no_description));
        }else {
            txt_description.setText(movie_description);
        }

        Button btn_close = v.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // After one second the spinner is hidden and the scrollable content shown, whether or not
        // the image has finished loading; onTick is empty because only the single finish matters.
        new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                ProgressBar progressBar2 = v.findViewById(R.id.spinner);
                progressBar2.setVisibility(View.GONE);
                NestedScrollView nestedScroll = v.findViewById(R.id.nested_scroll);
                nestedScroll.setVisibility(View.VISIBLE);

            }

        }.start();



        return dialog;
    }

    private void getDescription(String imdb_id) {
        // The response is not parsed as JSON: substringBetween takes the text between the key
        // marker and the next '",' and returns null when a marker is absent. Values with escapes
        // or placed last in the object are therefore kept raw or missed.
        Constant.getHttpsClient(DetailsActivity.this).get(Constant.MOVIE_API+imdb_id+"?api_key=YOUR_TMDB_API_KEY&language=es", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"

                String res = new String(response);
                Log.d("RESULT", res);
                try {

                    // The backdrop path found in the response is appended to the w780 image base
                    // URL to form the dialog's background image address.
                    movie_img = "https://image.tmdb.org/t/p/w780" + StringUtils.substringBetween(res, "\"backdrop_path\":\"", "\",");
                    movie_description = StringUtils.substringBetween(res, "\"overview\":\"", "\",");
                    Log.d("DESC", movie_img + movie_description);

                    // The description row is only offered off a TV, where the dialog can be
                    // opened.
                    if (!Constant.isSmartTV(DetailsActivity.this)) {
                        ln_description.setVisibility(View.VISIBLE);
                    } else {
                        ln_description.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure movie_img and movie_description keep their previous values and
            // ln_description's visibility is left unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
        });
    }

}
