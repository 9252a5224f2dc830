/*
 * Stand-in for the ad service's interstitial: no ad network is reached. loadAd delivers a blank
 * ad a moment later on the main looper; show() opens it and it closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final long LOAD_DELAY_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener = new AdListener() {
    };
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad network is reached, so the unit id is never used.
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mAdListener.onAdLoaded();
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mAdListener.onAdOpened();
        mLoaded = false;
        mAdListener.onAdClosed();
    }
}
