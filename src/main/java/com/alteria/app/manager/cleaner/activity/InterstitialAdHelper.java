/*
 * Wraps one interstitial ad whose unit id comes from a string resource. The constructor starts
 * loading it, reloadAd requests it again with the same AdRequest, and showAd shows the loaded ad
 * and then at once loads the next one.
 */
package com.alteria.app.manager.cleaner.activity;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rankerstudio.appmaster.R;

public final class InterstitialAdHelper {
    private InterstitialAd interstitialAd;
    AdRequest adRequest = new AdRequest.Builder().build();

    public InterstitialAdHelper(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));
        interstitialAd.loadAd(adRequest);

    }

    public final void reloadAd() {
        interstitialAd.loadAd(adRequest);
    }
    public final void showAd() {
        interstitialAd.show();
        reloadAd();
    }
}
