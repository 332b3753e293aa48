/*
 * Loads the app's Google Mobile Ads banner and interstitial. createAdd initializes the SDK with
 * the app id, loads a request into the AdView given at construction, then creates and loads a
 * fresh interstitial. The getters expose both ads to callers, and the interstitial is null until
 * createAdd has run.
 */
package com.app.tools.asuper.flashlighten.Handler;

import android.content.Context;

import com.app.tools.asuper.flashlighten.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdsHandler {

    private Context context;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    public AdsHandler() {
    }

    public AdsHandler(Context context) {
        this.context = context;
    }

    public AdsHandler(Context context, AdView mAdView) {
        this.context = context;
        this.mAdView = mAdView;
    }

    public AdView getmAdView() {
        return mAdView;
    }

    public void setmAdView(AdView mAdView) {
        this.mAdView = mAdView;
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public void setmInterstitialAd(InterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    /**
     * Create banner and interstitial
     */
    public void createAdd() {
        MobileAds.initialize(context, context.getString(R.string.admob_app_id));
        createBanner();
        createInterstitial();
    }

    /**
     * Create Banner
     */
    private void createBanner() {
        // mAdView is only set by the two-argument constructor or setmAdView, so one of them must
        // run before createAdd.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Create interstitial
     */
    private void createInterstitial() {
        // Each call replaces the previous interstitial with a new one that has not loaded yet.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.admob_pub_id_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
