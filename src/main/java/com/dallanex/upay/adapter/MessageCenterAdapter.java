/*
 * Lists messages with their times, taken from parallel lists, and greys out any message whose key
 * appears in readKeys. getView inflates the item layout only when no recycled view is passed in,
 * and caches the message and time views in a MessageCenterViewHolder stored as the tag. Each
 * position gets an id of idBase plus the position. That id is recorded in itemIds and also set as
 * the row's view id. messages, times and keys must line up index by index.
 */
package com.dallanex.upay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class MessageCenterAdapter extends BaseAdapter {

	private final Context context;

	private final ArrayList messages;

	private final ArrayList times;
	
    private final String[] readKeys;

	private long[] itemIds;

	private View[] views;

	private long idBase = 53749059L;

	private final ArrayList keys;

	public MessageCenterAdapter(Context context, ArrayList messages,
			ArrayList times, ArrayList keys, String[] readKeys) {
		this.context = context;
		this.messages = messages;
		this.times = times;
		this.keys = keys;
		this.readKeys = readKeys;
		// Both arrays take their length from messages when the adapter is built.
		itemIds = new long[messages.size()];
		views = new View[messages.size()];
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Joins the message and the time with "&&" between them; for example, "hi" and "10:00"
		// give "hi&&10:00".
		return (String) messages.get(position) + "&&"
				+ (String) times.get(position);
	}

	@Override
	public long getItemId(int position) {
		// itemIds is filled in only by getView, so a position that has not been shown yet reports
		// 0.
		return itemIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageCenterViewHolder holder = null;
		if (convertView == null) {
			holder = new MessageCenterViewHolder(this);
			convertView = View.inflate(context, R.layout.listview_mescenter_item,
					null);
			holder.messageTv = (TextView) convertView
					.findViewById(R.id.msgcenterMsgTv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.msgcenterMsgTimeTv);
			convertView.setTag(holder);
		} else {
			UmpLog.i("重复利用了");
			holder = (MessageCenterViewHolder) convertView.getTag();
		}
		// For example, position 2 gets 53749059 + 2 = 53749061, which is then cast to int to
		// become the view id.
		itemIds[position] = idBase + position;
		views[position] = convertView;
		convertView.setId((int) itemIds[position]);
		holder.messageTv.setText((CharSequence) messages.get(position));
		// A null readKeys leaves every message in its default colour. Otherwise a message whose
		// key matches a read key is drawn grey. A reused row starts again from the default colour.
		holder.messageTv.setTextColor(context.getResources().getColor(R.color.ump_black));
		if(readKeys != null){
		    for(String key:readKeys){
	            // Each read key is compared with the key at this same position in keys, and the
	            // loop stops at the first match.
	            if(key.equals(keys.get(position))){
	                holder.messageTv.setTextColor(Color.GRAY);
	                break;
	            }
	        }
		}
		holder.timeTv.setText((CharSequence) times.get(position));
		return convertView;
	}

}
