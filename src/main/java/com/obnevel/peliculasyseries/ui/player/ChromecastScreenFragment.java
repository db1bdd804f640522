/*
 * Displays the fixed fragment_chromecast_screen layout, with no state or logic of its own.
 */
package com.obnevel.peliculasyseries.ui.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obnevel.peliculasyseries.R;

public class ChromecastScreenFragment extends Fragment {

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chromecast_screen, container, false);
    }
}
