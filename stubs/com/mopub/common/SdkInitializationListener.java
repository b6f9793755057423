// Stand-in for the MoPub ad SDK, which no registry serves.
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
