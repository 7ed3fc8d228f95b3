/*
 * Caches the name, description and icon views of one recommended-app row, together with the
 * adapter that owns it.
 */
package com.dallanex.upay.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class RecommendAppViewHolder {

    TextView nameTv;
    TextView descriptionTv;
    ImageView iconIv;
    final RecommendAppAdapter owner;

    public RecommendAppViewHolder(RecommendAppAdapter adapter) {
        owner = adapter;
    }

}
