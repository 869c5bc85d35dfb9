/*
 * Shared base for the list adapters, which implement getView against mList, context and
 * screenWidth. It supplies getCount, getItem and getItemId, with each item id equal to its
 * position. It has two image helpers: loadImage uses Glide with full disk caching and a default
 * error image, and loadHeadImage delegates to ZnImageLoader with a fallback chosen by the caller.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.common.ZnImageLoader;

import java.util.List;

/**
 * Base of the list adapters: holds the caller's list by reference (the caller changes it and calls
 * notifyDataSetChanged), plus a type or a name the subclass reads, and the screen width in pixels.
 */
public abstract class WyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> mList;
    /**
     * Set only by the int constructor; it stays 0 otherwise, just as name stays null unless the
     * String constructor is used.
     */
    protected int type;
    protected String name;
    protected int screenWidth;

    public WyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.mList = list;
        // Read once at construction and never refreshed, so it keeps this value until the adapter
        // is rebuilt.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public WyBaseAdapter(Context context, List<T> list, int type) {
        this(context, list);
        this.type = type;
    }

    public WyBaseAdapter(Context context, List<T> list, String name) {
        this(context, list);
        this.name = name;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than an exception.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    protected void loadImage(String url, ImageView img) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_default_img)
                .into(img);
    }

    protected void loadHeadImage(String url, ImageView img, int drawable) {
        ZnImageLoader.getInstance().displayHeadImage(url, img, drawable);
    }
}
