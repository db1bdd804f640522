/*
 * Stand-in for the ad network: no ad network is reachable here, so the banner slots stay empty.
 */
package com.obnevel.peliculasyseries.util;

import android.content.Context;
import android.widget.LinearLayout;

public class BannerAds {

    public static void ShowBannerAds(Context context, LinearLayout adView) {
    }

    public static void ShowMediumBannerAds(Context context, LinearLayout adView) {
    }

    public static void ShowSmartBannerAds(Context context, LinearLayout adView) {
    }
}
