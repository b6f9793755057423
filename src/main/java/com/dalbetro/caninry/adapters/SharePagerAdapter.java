/*
 * Turns a list of items into ViewPager pages: each page is an inflated ImageView whose picture
 * Glide loads from the item, with ic_placeholder shown while loading and on error. The three
 * subclasses fix the item type: a String URL or path, or an Integer drawable id. Pages are created
 * and dropped on demand by the pager, so only the items near the current one have views at a time.
 */
package com.dalbetro.caninry.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.dalbetro.caninry.R;

import java.util.ArrayList;

/**
 * One page per item, its picture loaded by Glide; for tab "gif" it is decoded as an animated GIF.
 */
public abstract class SharePagerAdapter<T> extends PagerAdapter {

    private final Context context;
    private final ArrayList<T> items;
    private final String tab;

    /**
     * Package-private, so only the subclasses in this package build one; the list is kept as
     * passed, not copied.
     */
    SharePagerAdapter(Context context, ArrayList<T> items, String tab) {
        this.context = context;
        this.items = items;
        this.tab = tab;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the ImageView itself, so identity is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and added to the container below, so the view is added
        // once and can be returned as the page key.
        ImageView img = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_share, container, false);
        RequestManager glide = Glide.with(context);
        // Only the exact tab "gif" decodes animated GIFs; any other tab, null included, loads a
        // plain drawable.
        RequestBuilder<?> request = "gif".equals(tab) ? glide.asGif() : glide.asDrawable();
        // Glide picks the source from the item's type: a String as URL or file path, an Integer as
        // resource id.
        request.load(items.get(position))
                .apply(new RequestOptions().placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder))
                .into(img);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
