/*
 * Lists recommended apps from three parallel lists of icon names, names and descriptions, with
 * each row carrying a caller-supplied id. getView reuses rows through a RecommendAppViewHolder
 * stored as the view tag. It sets the two texts and turns the icon name into a drawable resource
 * through Utils.getDrawableID. The views array holds the view last bound at each position so
 * getItem can return it. The item count and that array both come from iconNames, so names,
 * descriptions and itemIds must be at least as long.
 */
package com.dallanex.upay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;

public class RecommendAppAdapter extends BaseAdapter {

    private View[] views;
    
    private final Context context;

    private final ArrayList iconNames;

    private final ArrayList names;

    private final ArrayList descriptions;
    
    private long[]itemIds;

    public RecommendAppAdapter(Context context, ArrayList iconNames,
            ArrayList names, ArrayList descriptions, 
            long[] itemIds) {
        this.context = context;
        this.iconNames = iconNames;
        this.names = names;
        this.descriptions = descriptions;
        this.itemIds = itemIds; 
        // The array is sized once, from iconNames, when the adapter is built.
        views = new View[iconNames.size()];
    }

    private View inflateItemView(RecommendAppViewHolder holder) {
        View view = View.inflate(context, R.layout.listview_recommandapp_item,
                null);
        holder.descriptionTv = (TextView) view
                .findViewById(R.id.recommandappDetailTv);
        holder.nameTv = (TextView) view.findViewById(R.id.recommandappNameTv);
        holder.iconIv = (ImageView) view.findViewById(R.id.recommandappIconIv);
        return view;
    }

    @Override
    public int getCount() {
        return iconNames.size();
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
        if (position > iconNames.size()) {
            UmpLog.e("DallanexListViewAppRecommend", "position越界错误");
            return null;
        } else {
            RecommendAppViewHolder holder;
            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder is stored as the tag; later reuse reads the holder back from the tag.
            if (convertView == null) {
                holder = new RecommendAppViewHolder(this);
                convertView = inflateItemView(holder);
                convertView.setTag(holder);
            } else {
                holder = (RecommendAppViewHolder) convertView.getTag();
            }
            views[position] = convertView;
            // The long item id is cast to int to become the row's view id, so only its low 32 bits
            // are kept.
            convertView.setId((int) itemIds[position]);
            holder.nameTv.setText((String) names.get(position));
            holder.descriptionTv.setText((String) descriptions.get(position));
           // The icon name is resolved to a drawable resource id with this adapter's context.
           holder.iconIv.setImageResource(Utils.getDrawableID(
                    context, (String) iconNames.get(position)));
            return convertView;
        }
    }

}
