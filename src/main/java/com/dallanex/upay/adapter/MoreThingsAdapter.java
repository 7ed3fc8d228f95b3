/*
 * Shows a list of single-line labels, each row tagged with a caller-supplied id. getView inflates
 * the item layout only when no recycled view is passed in, and keeps its title view in a
 * MoreThingsViewHolder stored as the tag. On every call it resets the row's view id and text for
 * the new position. itemIds must have at least as many entries as labels.
 */
package com.dallanex.upay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallanex.upay.personal.R;

import java.util.ArrayList;

public class MoreThingsAdapter extends BaseAdapter {

    private final Context context;

    private final ArrayList labels;

    private long[] itemIds;

    public MoreThingsAdapter(Context context, ArrayList labels, long[] itemIds) {
        this.context = context;
        this.labels = labels;
        this.itemIds = itemIds;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return itemIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreThingsViewHolder holder = null;
        if (convertView == null) {
            holder = new MoreThingsViewHolder(this);
            convertView = View.inflate(context, R.layout.listview_more_item,
                    null);
            holder.titleTv = (TextView) convertView
                    .findViewById(R.id.moreThingsTitleTv);
            convertView.setTag(holder);
        } else {
            holder =  (MoreThingsViewHolder) convertView.getTag();
        }
        // The long id is cast to int, so only its low 32 bits reach the view. The id is reset on
        // every call because a recycled row still holds the id of its previous position.
        convertView.setId((int) itemIds[position]);
        holder.titleTv.setText((CharSequence) labels.get(position));
        return convertView;
    }

}
