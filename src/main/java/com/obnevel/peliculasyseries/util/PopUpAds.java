/*
 * Stand-in for the ad network's interstitials: no ad is shown, the navigation that follows an ad
 * still happens.
 */
package com.obnevel.peliculasyseries.util;

import android.app.Activity;
import android.content.Intent;

public class PopUpAds {

    public static void loadAds(Activity activity) {
    }

    public static void showInterstitialAdsToActivityNoCounter(Activity activity, Class<?> next) {
        activity.startActivity(new Intent(activity, next));
        activity.finish();
    }
}
