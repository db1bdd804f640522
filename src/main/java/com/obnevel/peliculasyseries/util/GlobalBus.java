/*
 * Returns EventBus's process-wide default instance, so posters and subscribers share one bus.
 */
package com.obnevel.peliculasyseries.util;

import org.greenrobot.eventbus.EventBus;

public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
