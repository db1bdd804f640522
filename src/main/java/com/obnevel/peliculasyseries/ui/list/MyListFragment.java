/*
 * Shows saved downloads: on view creation it scans an app-named folder under external storage,
 * gathers directory and .mp4 paths, and lists them sorted and deduplicated in a RecyclerView, or
 * shows an empty-state layout when none are found. getSavedList drives the recursive
 * listDirectory, which appends into the shared fileList field and returns that same list.
 */
package com.obnevel.peliculasyseries.ui.list;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.adapters.FileListAdapter;
import com.obnevel.peliculasyseries.util.BannerAds;
import com.obnevel.peliculasyseries.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MyListFragment extends Fragment {
    RecyclerView mFileList;
    FileListAdapter mAdapter;
    LinearLayout ln_add_list;
    View rootView;
    LinearLayout adViewBanner;
    LinearLayout adViewBanner2;
    TextView txt_loaded_count;
    /**
     * Accumulator shared by every recursive listDirectory call; it is never reset before a scan,
     * so a repeated scan adds to earlier contents and getSavedList's TreeSet step removes the
     * repeats.
     */
    private List<String> fileList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        rootView = inflater.inflate(R.layout.fragment_my_list, container, false);

        ln_add_list = rootView.findViewById(R.id.ln_add_list);

        txt_loaded_count = rootView.findViewById(R.id.txt_loaded_count2);

        mFileList = rootView.findViewById(R.id.recyclerview_file_list);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        mFileList.setLayoutManager(manager);

        adViewBanner = rootView.findViewById(R.id.adViewBanner);
        BannerAds.ShowBannerAds(getActivity(), adViewBanner);

        adViewBanner2 = rootView.findViewById(R.id.adViewBanner2);
        BannerAds.ShowMediumBannerAds(getActivity(), adViewBanner2);

        // onCreateView runs on the main thread, so runOnUiThread executes getSavedList at once,
        // before rootView is returned.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getSavedList(getActivity());
            }
        });
        return rootView;
    }
    /**
     * Walks path depth-first, adding directory paths and .mp4 file paths to fileList; depth only
     * sets how many tabs are printed per entry, not which paths are kept.
     */
    public List<String> listDirectory(String path, int depth) {
        File dir = new File(path);
        File[] fileArray = dir.listFiles();

        if (fileArray == null || fileArray.length <= 0)
        {
            return fileList;
        }

        for (File file : fileArray)
        {
            for (int k = 0; k < depth; ++k)
            {
                System.out.print("\t");
            }

            if (file.isDirectory())
            {
                File[] subFiles = file.listFiles();

                // The directory path is added once for every non-empty entry it holds
                for (File subFile : subFiles)
                {
                    if (subFile.length() > 0)
                    {
                        fileList.add(file.getAbsolutePath());
                    }
                }

                listDirectory(file.getAbsolutePath(), depth + 1);
            }
            else
            {
                if(file.getName().endsWith(".mp4"))
                {
                    fileList.add(file.getAbsolutePath());
                }
            }
        }
        return fileList;
    }
    void getSavedList(Activity activity)
    {
        // Folder is the app folder name followed by " DL" under the external storage root.
        File dir = new File(Environment.getExternalStorageDirectory()+"/" + Constant.appFolder(activity) + " DL");
        File[] fileArray = dir.listFiles();

        List<String> list = new ArrayList<>();
        if (fileArray != null && fileArray.length > 0)
        {
            // list now refers to the fileList field itself, so the clear below empties that field
            // before it is refilled with the unique paths.
            list = listDirectory(dir.getAbsolutePath(), 0);
        }
        // TreeSet drops repeats and sorts in natural String order; e.g. "/s/DL/B", "/s/DL/A",
        // "/s/DL/A" becomes "/s/DL/A", "/s/DL/B".
        Set<String> set = new TreeSet<String>(list);
        list.clear();
        list.addAll(set);
        mAdapter = new FileListAdapter(getActivity(), (ArrayList<String>) list);
        mFileList.setAdapter(mAdapter);
        // With no items the ln_add_list layout replaces the list; otherwise the list is shown and
        // raised above it.
        if(mAdapter.getItemCount() == 0)
        {
            mFileList.setVisibility(View.GONE);
            ln_add_list.setVisibility(View.VISIBLE);
        }
        else
        {
            ln_add_list.setVisibility(View.GONE);
            mFileList.setVisibility(View.VISIBLE);
            mFileList.bringToFront();
        }
    }
}
