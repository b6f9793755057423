package com.dalbetro.caninry.adapters;

import android.content.Context;

import java.util.ArrayList;

/** Pages through files the app saved, by path. */
public class ShareDownloadAdapter extends SharePagerAdapter<String> {

    public ShareDownloadAdapter(Context context, ArrayList<String> items, String tab) {
        super(context, items, tab);
    }
}
