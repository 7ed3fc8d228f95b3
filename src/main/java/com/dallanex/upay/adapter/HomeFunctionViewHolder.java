/*
 * Caches the name, description and icon views of one home-function row, together with the adapter
 * that owns it.
 */
package com.dallanex.upay.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class HomeFunctionViewHolder {

    TextView nameTv;
    
    TextView descriptionTv; 
    
    ImageView iconIv;
    
    final HomeFunctionAdapter owner;
    
    HomeFunctionViewHolder(HomeFunctionAdapter adapter){
        this.owner = adapter;
    }
    
}
