/*
 * Caches the title text view of one more-things row, plus the adapter that owns it.
 */
package com.dallanex.upay.adapter;

import android.widget.TextView;

public class MoreThingsViewHolder {
    
    public TextView titleTv;
    
    final MoreThingsAdapter owner;
    
    public MoreThingsViewHolder(MoreThingsAdapter owner){
        this.owner = owner;
    }

}
