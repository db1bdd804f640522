/*
 * Shows the items of one group from one M3U list file in a grid. newInstance packs the group
 * title, folder type and file name into the fragment's arguments. onCreateView unpacks them, maps
 * the localized "all" label to the constant "All", works out file_route and chooses the layout and
 * search box. onViewCreated then runs loader, which reads the file and passes its items, together
 * with the names and the route, to PremiumItemsAdapter.update.
 */
package com.obnevel.peliculasyseries.ui.premium;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.adapters.PremiumItemsAdapter;
import com.obnevel.peliculasyseries.items.M3UParser;
import com.obnevel.peliculasyseries.items.M3UPlaylist;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

public class ShowPremiumListFragment extends Fragment {
    String groupTitle;
    String folder_type;
    String file_name;
    /**
     * Route that the adapter receives: "featured" or "movies" for those folders, otherwise the
     * part of the decoded file name after "-iptv-".
     */
    String file_route;
    View rootView;
    RecyclerView mPlaylistList;
    PremiumItemsAdapter mAdapter;
    InputStream is;
    EditText searchInput;
    final M3UParser parser = new M3UParser();

    /**
     * Uses nothing from the instance it is called on; it returns a new fragment that carries the
     * three values as arguments.
     */
    public ShowPremiumListFragment newInstance(String groupTitle, String folderType, String filename) {
        ShowPremiumListFragment showPremiumListFragment = new ShowPremiumListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupTitle", groupTitle);
        bundle.putString("folder_type", folderType);
        bundle.putString("file_name", filename);
        showPremiumListFragment.setArguments(bundle);
        return showPremiumListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        rootView = inflater.inflate(R.layout.fragment_show_premium_list, container, false);

        if (getArguments() != null) {
            // The localized label is swapped for the constant "All", so the parser and adapter get
            // the same value in every language.
            groupTitle = getArguments().getString("groupTitle", "All");
            if (groupTitle.equals(getString(R.string.all_text))) {
                groupTitle = "All";
            }
            folder_type = getArguments().getString("folder_type", "movies");
            if (folder_type.equals(getString(R.string.all_text))) {
                folder_type = "All";
            }

            file_name = getArguments().getString("file_name", "movies");
            // Example with a neutral name: if the decoded text is "x-iptv-y", the route is "y",
            // and with no separator the whole decoded text is used.
            if (folder_type.equals("movies") || folder_type.equals("featured")) {
                if (folder_type.equals("featured")) {
                    file_route = "featured";
                } else {
                    file_route = "movies";
                }
            } else {
                // Other list names are Base64 text whose route follows "-iptv-"
                String filterFileName = file_name.replace(".m3u", "");
                byte[] data_route = Base64.decode(filterFileName, Base64.DEFAULT);
                String text_route = new String(data_route);
                String[] route = text_route.split("-iptv-");
                file_route = route.length > 1 ? route[1] : text_route;
            }
            // Done after the route is worked out, so decoding always uses the name as it was
            // passed in.
            if (file_name.equals(getString(R.string.all_text))) {
                file_name = "All";
            }
        } else {
            // Without arguments, only the group title gets a default.
            groupTitle = "All";
        }

        LinearLayout adViewContainer = rootView.findViewById(R.id.adViewBanner);
        BannerAds.ShowBannerAds(getActivity(), adViewContainer);

        mPlaylistList = rootView.findViewById(R.id.playlist_recycler);
        mPlaylistList.setHasFixedSize(true);

        StaggeredGridLayoutManager layoutManager;
        // "featured" gets one column with search, "movies" three columns with search, and any
        // other folder one column with no search watcher.
        if (folder_type.equals("movies") || folder_type.equals("featured")) {
            searchInput = rootView.findViewById(R.id.search_input);
            searchInput.setVisibility(View.VISIBLE);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    mAdapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            if (folder_type.equals("featured")) {
                layoutManager = new StaggeredGridLayoutManager(1, LinearLayout.VERTICAL);
            } else {
                layoutManager = new StaggeredGridLayoutManager(3, LinearLayout.VERTICAL);
            }
        } else {
            layoutManager = new StaggeredGridLayoutManager(1, LinearLayout.VERTICAL);
        }
        mPlaylistList.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by loader once the view exists.
        mAdapter = new PremiumItemsAdapter(getActivity());
        mPlaylistList.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs on the main thread, so loader runs at once, before this method
        // returns.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loader();
            }
        });
    }



    void loader() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/" + "Premium Lists/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // As in MoviesFragment, "featured" always reads featured/featured.m3u.
        if (folder_type.equals("featured")) {
            file_name = folder_type;
        }

        File folderType = new File(dir.getPath() + "/" + folder_type);
        if (!folderType.exists()) {
            folderType.mkdirs();
        }
        File file = new File(folderType.getPath() + "/" + file_name + ".m3u");
        // Writes the same one-line placeholder as MoviesFragment so that the read below finds a
        // file; any write error is ignored.
        if (!file.exists()) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file);
                fileWriter.write(null + "\n");
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception ignored) {
            }
        }
        try {
            is = new FileInputStream(new File(file.getPath()));
            // groupTitle is passed on to the parser; on any exception the adapter keeps its
            // earlier contents and the list's visibility is not changed.
            M3UPlaylist m3UPlaylist = parser.parseFile(is, groupTitle);
            mAdapter.update(m3UPlaylist.getPlaylistItems(), folder_type, file_name, groupTitle, file_route);
            mPlaylistList.setVisibility(View.VISIBLE);
            mPlaylistList.bringToFront();
        } catch (Exception ignored) {
        }
    }
}
