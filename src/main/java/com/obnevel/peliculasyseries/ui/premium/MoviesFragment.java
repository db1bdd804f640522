/*
 * Reads an M3U list file kept under the app's "Premium Lists" folder in external storage and turns
 * its distinct group titles into tabs, with one pager page per tab. onCreate picks the folder and
 * file from the launching intent's extras. onCreateView links the tab strip and the pager so that
 * each follows the other. onViewCreated then calls getGroupTitle, which creates any absent folders
 * or file, parses the file and passes the playlist to setupViewPager. Each page is a
 * ShowPremiumListFragment that gets its group title, folder_type and file_name.
 */
package com.obnevel.peliculasyseries.ui.premium;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.items.GroupTitleParser;
import com.obnevel.peliculasyseries.items.M3UPlaylist;
import com.obnevel.peliculasyseries.util.Constant;
import com.obnevel.peliculasyseries.util.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class MoviesFragment extends Fragment {
    /**
     * Index of the page the pager last reported as selected; it starts at 0, and onViewCreated
     * selects this tab once the tabs are built.
     */
    int tabPosition;
    String folder_type;
    String serie_name;
    String file_name;
    View rootView;
    InputStream is;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * Only the group titles come from this parser; the items of each group are read again by each
     * page's own parser.
     */
    final GroupTitleParser parser = new GroupTitleParser();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra falls back to a default when absent, so with no extras the file read later is
        // ".../Premium Lists/movies/movies.m3u".
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("file_type")) {
            folder_type = intent.getStringExtra("file_type");
        } else {
            folder_type = "movies";
        }
        if (intent.hasExtra("file_name")) {
            file_name = intent.getStringExtra("file_name");
        } else {
            file_name = "movies";
        }
        if (intent.hasExtra("serie_name")) {
            serie_name = intent.getStringExtra("serie_name");
        } else {
            serie_name = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();

        rootView = inflater.inflate(R.layout.fragment_movies, container, false);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.beginFakeDrag();
        viewPager.endFakeDrag();

        // When the user swipes to another page, this selects the matching tab and records the
        // index in tabPosition.
        viewPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                TabLayout.Tab tab = tabLayout.getTabAt(position);
                tabPosition = position;
                tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab indexes line up with pager pages because setupViewPager adds the tabs in the same
        // order as the titles it gives the adapter.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tabs exist only after this call, so the selection below has to come after it.
        getGroupTitle();
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        // A list that could not be read leaves no tabs
        if (tab != null) {
            tab.select();
        }
    }

    private void getGroupTitle() {

        File dir = new File(Environment.getExternalStorageDirectory() + "/" + Constant.appFolder(getActivity()) + "/Premium Lists/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The "featured" folder always reads featured/featured.m3u, whatever the file_name extra
        // holds.
        if (folder_type.equals("featured")) {
            file_name = folder_type;
        }
        File folderType = new File(dir.getPath() + "/" + folder_type);
        if (!folderType.exists()) {
            folderType.mkdirs();
        }
        File file = new File(folderType.getPath() + "/" + file_name + ".m3u");
        // Writes a one-line placeholder (the text "null" and a newline) so that the read below
        // finds a file; any write error is ignored.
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

        // Any read or parse exception ends here quietly and adds no tabs.
        try {
            is = new FileInputStream(new File(file.getPath()));
            M3UPlaylist m3UPlaylist = parser.parseFile(is);
            setupViewPager(viewPager, m3UPlaylist);
        } catch (Exception ignored) {
        }
    }

    private void setupViewPager(CustomViewPager viewPager, M3UPlaylist m3UPlaylist) {
        // Collects every group title in lower case and drops titles that are empty or a single
        // space.
        int groupSize = m3UPlaylist.getPlaylistItemsGroupTitle().size();

        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < groupSize; i++) {
            if (!m3UPlaylist.getPlaylistItemsGroupTitle().get(i).getItemGroupTitle().toLowerCase().isEmpty() && !m3UPlaylist.getPlaylistItemsGroupTitle().get(i).getItemGroupTitle().toLowerCase().equals(" ")) {
                arrayList.add(m3UPlaylist.getPlaylistItemsGroupTitle().get(i).getItemGroupTitle().toLowerCase());
            }
        }
        // The TreeSet removes duplicates and sorts the titles; for example, "Drama", "accion",
        // "drama" and " " give the set {accion, drama}, and in "movies" the list becomes
        // [all_text, accion, drama], which makes three tabs.
        Set<String> listSet = new TreeSet<>(arrayList);
        arrayList.clear();
        if (folder_type.equals("movies") || folder_type.equals("featured")) {
            arrayList.add(getString(R.string.all_text));
        }
        arrayList.addAll(listSet);

        // The list can only be empty here when the folder is neither "movies" nor "featured" and
        // the file has no usable titles; a single all_text tab is then shown.
        if (arrayList.size() == 0) {
            arrayList.add(getString(R.string.all_text));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all_text)));
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(),
                    tabLayout.getTabCount(), arrayList);
            viewPager.setAdapter(adapter);
        } else {
            for (int i = 0; i < arrayList.size(); i++) {
                String groupTitleText = arrayList.get(i);
                if (arrayList.get(i).equals("All")) {
                    groupTitleText = getString(R.string.all_text);
                }
                tabLayout.addTab(tabLayout.newTab().setText(groupTitleText));
            }
            // The tab count equals arrayList's size, so every position that getItem receives
            // indexes into the list.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(),
                    tabLayout.getTabCount(), arrayList);
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Builds a new ShowPremiumListFragment for each pager position, using the title at the same
     * index in groupTitleItemList.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private int mNumOfTabs;
        ArrayList<String> groupTitleItemList;

        ViewPagerAdapter(FragmentManager fm, int NumOfTabs, ArrayList<String> groupTitleItemList) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.groupTitleItemList = groupTitleItemList;
        }

        @Override
        public Fragment getItem(int position) {
            ShowPremiumListFragment showPremiumListFragment = new ShowPremiumListFragment();
            // newInstance is called on a throwaway instance; it returns a separate fragment that
            // carries the arguments.
            return showPremiumListFragment.newInstance(groupTitleItemList.get(position),folder_type,file_name);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
         * reports a data change.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
