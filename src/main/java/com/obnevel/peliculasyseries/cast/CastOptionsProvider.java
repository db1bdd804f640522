/*
 * Supplies the Cast framework's options. If Casty.customCastOptions is set, it is returned
 * unchanged; otherwise a default set is built around Casty.receiverId. The default wires a media
 * notification with rewind, play/pause, forward and stop-casting buttons. Both the notification
 * tap and the expanded controller lead to ExpandedControlsActivity.
 */
package com.obnevel.peliculasyseries.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.obnevel.peliculasyseries.ExpandedControlsActivity;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {

        CastOptions optionsBuilder = Casty.customCastOptions;

        // When no custom options exist, the defaults are built again on every call, because
        // nothing is cached here.
        if (optionsBuilder == null) {

            // The slot positions index into this list: 1 is toggle playback and 3 is stop casting,
            // so those two buttons appear in the compact view.
            List<String> buttonActions = createButtonActions();
            // Actions shown in the compact notification view
            int[] slotPosition = new int[]{1, 3};

            NotificationOptions mNotificationOptions = new NotificationOptions.Builder()
                    .setActions(buttonActions, slotPosition)
                    .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                    .build();

            CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                    .setNotificationOptions(mNotificationOptions)
                    .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                    .build();

            optionsBuilder = new CastOptions.Builder()
                    .setReceiverApplicationId(Casty.receiverId)
                    .setCastMediaOptions(mediaOptions)
                    .build();
        }
        return optionsBuilder;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    private List<String> createButtonActions() {
        // The order matters, because the compact slots refer to positions in this list.
        return Arrays.asList(MediaIntentReceiver.ACTION_REWIND,
                MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                MediaIntentReceiver.ACTION_FORWARD,
                MediaIntentReceiver.ACTION_STOP_CASTING);
    }
}
