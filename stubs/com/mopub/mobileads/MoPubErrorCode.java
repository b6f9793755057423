// Stand-in for the MoPub ad SDK, which no registry serves: the stand-in never fails, so it has no codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
