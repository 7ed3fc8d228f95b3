/*
 * Binds a list of FunctionBean items to rows that show a name, a description and an icon. getView
 * reuses rows through a HomeFunctionViewHolder kept as the view tag. It resolves the icon by
 * passing the bean's icon string to Utils.getDrawableID. It then hands the row and the bean to the
 * activity's updateItemView. Every element of items must be a FunctionBean, because getView casts
 * each one.
 */
package com.dallanex.upay.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallanex.upay.UpayActivity;
import com.dallanex.upay.data.FunctionBean;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.Utils;

import java.util.List;

public class HomeFunctionAdapter extends BaseAdapter {

    private List items;

    private UpayActivity activity;

    public HomeFunctionAdapter(List items, UpayActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    private View inflateItemView(HomeFunctionViewHolder holder) {
        View view = View
                .inflate(activity, R.layout.listview_home_functions, null);
        holder.nameTv = (TextView) view.findViewById(R.id.functionNameTv);
        holder.descriptionTv = (TextView) view.findViewById(R.id.functionDesTv);
        holder.iconIv = (ImageView) view.findViewById(R.id.funciontIconIv);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeFunctionViewHolder holder = null;
        if (convertView == null) {
            holder = new HomeFunctionViewHolder(this);
            convertView = inflateItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (HomeFunctionViewHolder) convertView.getTag();
        }
        FunctionBean bean = (FunctionBean) items.get(position);
        holder.nameTv.setText(bean.getName());
        holder.descriptionTv.setText(bean.getDescription());
        holder.iconIv.setImageResource(Utils.getDrawableID(activity, bean
                .getIconUrl()));
        // This runs after the adapter's own binding, so anything updateItemView sets on the row is
        // applied on top of the name, the description and the icon.
        activity.updateItemView(convertView, bean);
        return convertView;
    }

}
