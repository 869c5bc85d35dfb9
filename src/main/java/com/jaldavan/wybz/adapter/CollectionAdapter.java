/*
 * Lists collection entries, each showing an avatar, a name, an add time and a music name. A
 * private holder keeps the four child views found at inflate time, so recycled rows only rebind
 * data.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.CollectionBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list so an adapter built with the no-arg constructor reports zero rows.
     */
    private List<CollectionBean> fovList = new ArrayList<CollectionBean>();

    /**
     * Leaves context unset and the list empty, so getCount returns 0 until a list is supplied some
     * other way.
     */
    public CollectionAdapter() {

    }

    public CollectionAdapter(Context context,
                             List<CollectionBean> fovList) {
        this.context = context;
        this.fovList = fovList;
    }

    @Override
    public int getCount() {
        return fovList.size();
    }

    @Override
    public Object getItem(int position) {
        return fovList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_collection, null);

            viewHolder.fov_you_top = (ImageView) convertView.findViewById(R.id.fov_you_top);
            viewHolder.fov_you_username = (TextView) convertView
                    .findViewById(R.id.fov_you_name);
            viewHolder.fov_you_time = (TextView) convertView
                    .findViewById(R.id.fov_you_time);
            viewHolder.fov_you_music = (TextView) convertView
                    .findViewById(R.id.fov_you_music);

            // Storing the holder on the row lets the else branch skip the view lookups when the
            // row is reused.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Load the avatar for every bind so recycled rows show the right image
        Glide.with(context).load(fovList.get(position).getHeadurl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_default_img)
                .into(viewHolder.fov_you_top);
        // Name, time and music name are set on every bind, since a reused row still shows the old
        // entry's text.
        viewHolder.fov_you_username.setText(fovList.get(
                position).getName());
        viewHolder.fov_you_time.setText(fovList.get(
                position).getAddtime());
        viewHolder.fov_you_music.setText(fovList.get(
                position).getMusicName());
        return convertView;
    }

    /**
     * Holds the row's views so that findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        ImageView fov_you_top;
        TextView fov_you_username;
        TextView fov_you_time;
        TextView fov_you_music;
    }
}
