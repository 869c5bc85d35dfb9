/*
 * Shows a horizontal row of labeled bars, one per bean, where each bar's colour comes from the
 * bean's hex color and its width is unit pixels times the bean's integer times. Data lives in a
 * list kept apart from ArrayAdapter's storage, and setData keeps the old list when given null or
 * an empty list.
 */
package com.jaldavan.wybz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.MakeBean;
import com.jaldavan.wybz.bean.MyHolder;

import java.util.List;

public class MakeAdapter extends ArrayAdapter<MakeBean> {
    private List<MakeBean> dataList;
    private int itemId;
    /**
     * Pixels per unit of times; getView multiplies it by each bean's times.
     */
    private float unit;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public MakeAdapter(Context context, int textViewResourceId, float unit) {
        super(context, textViewResourceId);
        layoutInflater = LayoutInflater.from(context);
        itemId = textViewResourceId;
        this.mContext = context;
        this.unit = unit;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public MakeBean getItem(int position) {
        return dataList.get(position);
    }

    public void setData(List<MakeBean> addList) {
        // A null or empty list is ignored and the current rows stay; only cleanData empties the
        // adapter.
        if (addList != null && addList.size() > 0) {
            dataList = addList;
            notifyDataSetChanged();
        }
    }

    public void cleanData() {
        dataList = null;
        notifyDataSetChanged();
    }

    public List<MakeBean> getData() {
        return dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 实现数据的缓存
        MyHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(itemId, null);
            holder = new MyHolder();
            holder.titleTv = (TextView) convertView
                    .findViewById(R.id.item_tv_title);

            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // 找到格子对应的对象
        MakeBean bean = getItem(position);

        // 给界面中控件设置属性
        holder.titleTv.setText(bean.getName());
        // The bean's color needs no leading #, e.g. "FF0000"; a value Color.parseColor cannot read
        // throws IllegalArgumentException.
        holder.titleTv.setBackgroundColor(Color.parseColor("#"+bean.getColor()));
        // The width is truncated to int, e.g. unit 2.5 and times "3" give 7 pixels; times must
        // parse as an integer or this throws NumberFormatException.
        holder.titleTv.setWidth((int)(unit*Integer.parseInt(bean.getTimes())));
        return convertView;
    }

}
