/*
 * Supplies a list view with rows that pair a title with a detail text, taken from two parallel
 * lists indexed by position. Each row carries a caller-supplied id. getView inflates the row
 * layout only when no recycled view is passed in, keeps its two text views in an AboutUsViewHolder
 * stored as the view tag, and rebinds them on every call. The views array remembers the view last
 * bound at each position so getItem can return it. contents and itemIds must be at least as long
 * as titles.
 */
package com.dallanex.upay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class AboutUsAdapter extends BaseAdapter {

    private View[] views;

    private final Context context;

    private final ArrayList titles;

    private final ArrayList contents;

    private long[] itemIds;
    
    public AboutUsAdapter(Context context, ArrayList titles,
            ArrayList contents, long[] itemIds) {
        this.context = context;
        this.titles = titles;
        this.contents = contents;
        this.itemIds = itemIds;
        // The array is sized once, from titles, when the adapter is built.
        views = new View[titles.size()];
    }

    private View inflateItemView(AboutUsViewHolder holder) {
        View view = View.inflate(context, R.layout.listview_about_us, null);
        holder.detailTv = (TextView) view
                .findViewById(R.id.aboutDetailTv);
        holder.titleTv = (TextView) view
                .findViewById(R.id.aboutTitleTv);
        return view;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the view getView last bound at this position, or null if that position has not
        // been shown yet.
        return views[position];
    }

    @Override
    public long getItemId(int position) {
        return itemIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position > titles.size()) {
            UmpLog.e("DallanexListViewAppRecommend", "position越界错误");
            return null;
        } else {
            AboutUsViewHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder is stored as the tag; reused rows get their text views back from the tag
            // without calling findViewById again.
            if (convertView == null) {
                holder = new AboutUsViewHolder(this);
                convertView = inflateItemView(holder);
                convertView.setTag(holder);
            } else {
                holder = (AboutUsViewHolder) convertView.getTag();
            }
            views[position] = convertView;
            // The long item id is cast to int to become the row's view id, so only its low 32 bits
            // are kept.
            convertView.setId((int) itemIds[position]);
            holder.titleTv.setText((String) titles.get(position));
            holder.detailTv.setText((String) contents.get(position));
            return convertView;
        }
    }

}
