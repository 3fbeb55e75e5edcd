// Stand-in for the Facebook Audience Network interstitial ad, an ad service that is not rebuilt
// here: it loads and shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd() {
    }
}
