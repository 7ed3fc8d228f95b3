/*
 * Holds the title and detail text views of one about-us row, plus the adapter that built it.
 */
package com.dallanex.upay.adapter;

import android.widget.TextView;

public class AboutUsViewHolder {
    TextView titleTv;
    TextView detailTv;
    final AboutUsAdapter owner;

    public AboutUsViewHolder(AboutUsAdapter adapter) {
        owner = adapter;
    }
}
