package stubs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's interstitial ad, which is not rebuilt here: it shows no ad and
 * only logs that it was asked to show one.
 */
public class InterstitialAd {

    public static final String TAG = "InterstitialAd";

    private final Context context;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void show() {
        Log.i(TAG, "interstitial shown for " + context.getPackageName());
    }
}
