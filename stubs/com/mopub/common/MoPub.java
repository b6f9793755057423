// Stand-in for the MoPub ad SDK, which no registry serves: there is no ad network here.
package com.mopub.common;

import android.content.Context;
import android.util.Log;

public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.d("MoPub", "SDK initialized for ad unit " + configuration.adUnitId);
        listener.onInitializationFinished();
    }
}
