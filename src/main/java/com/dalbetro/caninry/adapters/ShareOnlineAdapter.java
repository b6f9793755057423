/*
 * Pager adapter for online items: each String is a URL that SharePagerAdapter hands to Glide.
 */
package com.dalbetro.caninry.adapters;

import android.content.Context;

import java.util.ArrayList;

/** Pages through URLs. */
public class ShareOnlineAdapter extends SharePagerAdapter<String> {

    public ShareOnlineAdapter(Context context, ArrayList<String> items, String tab) {
        super(context, items, tab);
    }
}
