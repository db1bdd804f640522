/*
 * Lists the list files saved in one folder under "Premium Lists" as a three-column grid, with a
 * search box that filters the grid through the adapter. The folder comes from the "file_type"
 * extra and defaults to "series". onCreateView builds the view, the banner, the grid and the
 * search watcher, and then calls getSavedList, which reads the folder and creates mAdapter.
 */
package com.obnevel.peliculasyseries.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.adapters.FileListPremiumAdapter;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SeriesFragment extends Fragment {
    View rootView;
    TextView txt_loaded_count;
    RecyclerView mFileList;
    FileListPremiumAdapter mAdapter;
    EditText searchInput;
    /**
     * Names of the files in the folder, excluding default.m3u, in the order that listFiles returns
     * them.
     */
    List<String> fileListModels;
    String folder_type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("file_type")) {
            folder_type = intent.getStringExtra("file_type");
        } else {
            folder_type = "series";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        rootView = inflater.inflate(R.layout.fragment_series, container, false);

        LinearLayout adViewContainer = rootView.findViewById(R.id.adViewBanner);
        BannerAds.ShowBannerAds(getActivity(), adViewContainer);

        txt_loaded_count = rootView.findViewById(R.id.txt_loaded_count2);

        mFileList = rootView.findViewById(R.id.recyclerview_file_list);
        mFileList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new GridLayoutManager(getContext(), 3);

        mFileList.setLayoutManager(layoutManager);


        searchInput = rootView.findViewById(R.id.search_input);
        // The watcher uses mAdapter, which getSavedList assigns before onCreateView returns.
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

        // onCreateView runs on the main thread, where runOnUiThread runs the task at once, so the
        // adapter is set before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                getSavedList(getActivity());

            }
        });

        return rootView;
    }

    /**
     * Creates the folder chain if needed, then builds the adapter from the file names and hides
     * the grid when no files are found.
     */
    void getSavedList(Activity activity) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File storage = new File(dir.getPath() + "/" + folder_type +"/");
        if (!storage.exists()) {
            storage.mkdirs();
        }

        File[] filelist = storage.listFiles();
        fileListModels = new ArrayList<>();

        // listFiles gives null when the folder could not be made or read: the grid stays empty
        for (int i = 0; filelist != null && i < filelist.length; i++) {
            // For example, a folder holding a.m3u and default.m3u yields a single grid item,
            // a.m3u.
            if (!filelist[i].getName().equals("default.m3u")) {
                fileListModels.add(filelist[i].getName());
            }
        }
        // The cast holds because fileListModels was created as an ArrayList just above.
        mAdapter = new FileListPremiumAdapter(getActivity(), (ArrayList<String>) fileListModels, folder_type);
        mFileList.setAdapter(mAdapter);


        // Search input is raised above the grid only when there are items to search.
        if (mAdapter.getItemCount() == 0) {
            mFileList.setVisibility(View.GONE);
        } else {
            mFileList.setVisibility(View.VISIBLE);
            searchInput.bringToFront();
        }
    }
}
