// Stand-in for the MoPub ad SDK's interstitial, which no registry serves: it shows no ad, it
// reports each step to its listener and logs it.
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub reports loaded at once, inside load, without any network request, unlike the MoPub
     * SDK, which fetches the ad and calls the listener later.
     */
    public void load() {
        ready = true;
        Log.d("MoPub", "interstitial " + adUnitId + " loaded");
        listener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        Log.d("MoPub", "interstitial " + adUnitId + " shown");
        listener.onInterstitialShown(this);
    }

    public void destroy() {
        listener = null;
        Log.d("MoPub", "interstitial " + adUnitId + " destroyed");
    }
}
