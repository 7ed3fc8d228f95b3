/*
 * Caches the message and time text views of one message center row, plus the adapter that owns it.
 */
package com.dallanex.upay.adapter;

import android.widget.TextView;

public class MessageCenterViewHolder {

    public TextView messageTv;
    
    public TextView timeTv;
    
    final MessageCenterAdapter owner;
    
    public MessageCenterViewHolder(MessageCenterAdapter owner){
        this.owner = owner;
    }
    
}
