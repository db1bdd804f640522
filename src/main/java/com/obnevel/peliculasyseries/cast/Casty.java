/*
 * Wraps the Cast framework for one activity. create looks up the shared CastContext only when
 * Google Play services are available, and the methods that touch the framework check that context
 * first. On devices without those services the route menu item is still added, but casting stays
 * off. The mini controller is a fragment placed in a new bottom-aligned frame over the activity's
 * content. Player loads media only into a session that exists and is connected; otherwise the call
 * does nothing.
 */
package com.obnevel.peliculasyseries.cast;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obnevel.peliculasyseries.R;

public class Casty {

    public static String receiverId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
    public static CastOptions customCastOptions;

    private final Activity activity;
    // null where Google Play services are missing: such a Casty is never connected
    private final CastContext castContext;
    private final Player player = new Player();

    private Casty(Activity activity, CastContext castContext) {
        this.activity = activity;
        this.castContext = castContext;
    }

    public static Casty create(Activity activity) {
        CastContext castContext = null;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            castContext = CastContext.getSharedInstance(activity);
        }
        return new Casty(activity, castContext);
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws ClassCastException.
     * commitAllowingStateLoss lets the commit go through even after the activity's state has been
     * saved.
     */
    public Casty withMiniController() {
        if (castContext != null) {
            FrameLayout container = new FrameLayout(activity);
            container.setId(R.id.casty_mini_controller);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.casty_mini_controller, new MiniControllerFragment())
                    .commitAllowingStateLoss();
        }
        return this;
    }

    public boolean isConnected() {
        return getSession() != null;
    }

    /**
     * The item always shows and gets a MediaRouteActionProvider either way; the route button is
     * wired to the cast framework only when a CastContext exists.
     */
    public void addMediaRouteMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.casty_media_route_menu_item, Menu.NONE, R.string.casty_media_route);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setActionProvider(item, new MediaRouteActionProvider(activity));
        if (castContext != null) {
            CastButtonFactory.setUpMediaRouteButton(activity, menu, R.id.casty_media_route_menu_item);
        }
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * A session that exists but is not connected counts as none, so isConnected and Player see
     * only a live connection.
     */
    private CastSession getSession() {
        if (castContext == null) {
            return null;
        }
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected() ? session : null;
    }

    /**
     * An inner, non-static class: it reaches its Casty's session through getSession, so each
     * Player is tied to one Casty and its activity.
     */
    public class Player {
        public void loadMediaAndPlay(MediaData mediaData) {
            CastSession session = getSession();
            if (session != null && session.getRemoteMediaClient() != null) {
                session.getRemoteMediaClient().load(new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaData.createMediaInfo())
                        .setAutoplay(true)
                        .build());
            }
        }
    }
}
