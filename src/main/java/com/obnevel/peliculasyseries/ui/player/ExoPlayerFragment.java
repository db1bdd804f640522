/*
 * Plays one URL in an ExoPlayer shown in a PlayerView. The player is built and started when the
 * view is created and released when the view is destroyed, so each view gets its own player. A
 * full-screen button, shown only outside playerExo, posts a FullScreen event on the global bus for
 * the host to act on.
 */
package com.obnevel.peliculasyseries.ui.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obnevel.peliculasyseries.R;
import com.obnevel.peliculasyseries.playerExo;
import com.obnevel.peliculasyseries.util.Events;
import com.obnevel.peliculasyseries.util.GlobalBus;

public class ExoPlayerFragment extends Fragment {

    private SimpleExoPlayer player;

    /**
     * The URL is kept in the arguments bundle so it survives recreation; a fragment made any other
     * way has null arguments, and onCreateView then fails.
     */
    public static ExoPlayerFragment newInstance(String url) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exo_player, container, false);

        player = new SimpleExoPlayer.Builder(requireContext()).build();
        PlayerView playerView = view.findViewById(R.id.player_view);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getArguments().getString("url")));
        player.prepare();
        player.setPlayWhenReady(true);

        View fullScreen = view.findViewById(R.id.btn_full_screen);
        // playerExo is full screen already, and the details screen behind it listens to the bus
        fullScreen.setVisibility(requireActivity() instanceof playerExo ? View.GONE : View.VISIBLE);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host goes to landscape while in full screen
                Events.FullScreen event = new Events.FullScreen();
                // The flag asks for the opposite of the current state: in portrait it is true,
                // meaning enter full screen; once the host has turned to landscape it is false,
                // meaning leave.
                event.setFullScreen(requireActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                GlobalBus.getBus().post(event);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
    }
}
