/*
 * One shared instance whose network check simply delegates to NetworkUtils.isConnected.
 */
package com.obnevel.peliculasyseries.util;

import android.content.Context;

public class Utils {

    private static final Utils INSTANCE = new Utils();

    public static Utils getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }
}
