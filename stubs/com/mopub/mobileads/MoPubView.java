// Stand-in for the MoPub ad SDK's banner, which no registry serves: it shows no ad, it only logs its calls.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public enum MoPubAdSize {
        HEIGHT_280
    }

    private String adUnitId;
    private MoPubAdSize adSize;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd() {
        Log.d("MoPub", "banner " + adUnitId + " loaded, size " + adSize);
    }

    public void destroy() {
        Log.d("MoPub", "banner " + adUnitId + " destroyed");
    }
}
