package com.dalbetro.caninry.adapters;

import android.content.Context;

import java.util.ArrayList;

/** Pages through bundled drawables, by resource id. */
public class ShareOfflineAdapter extends SharePagerAdapter<Integer> {

    public ShareOfflineAdapter(Context context, ArrayList<Integer> items, String tab) {
        super(context, items, tab);
    }
}
