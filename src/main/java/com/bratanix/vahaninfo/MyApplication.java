package com.bratanix.vahaninfo;

import android.app.Application;
import android.content.Context;

import stubs.InterstitialAd;

public class MyApplication extends Application {

    private static MyApplication instance;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        interstitialAd = new InterstitialAd(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void showInterstitial() {
        interstitialAd.show();
    }

    /** The lookup page. */
    public static String getUrl(Context context) {
        return context.getString(R.string.url);
    }

    /** The ids that the lookup asks the page to render. */
    public static String getRender(Context context) {
        return context.getString(R.string.render);
    }

    /** The id of the captcha's container inside the form. */
    public static String getFormid(Context context) {
        return context.getString(R.string.formid);
    }
}
