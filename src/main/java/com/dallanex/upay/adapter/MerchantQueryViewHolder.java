/*
 * Caches the order number, amount, terminal id, status and merchant name value views of one query
 * row, plus the adapter that owns it.
 */
package com.dallanex.upay.adapter;

import android.widget.TextView;

public class MerchantQueryViewHolder {

    TextView orderNoTv;

    TextView amountTv;

    TextView posIdTv;

    TextView statusTv;

    TextView merchantNameTv;

    final MerchantQueryAdapter owner;

    public MerchantQueryViewHolder(MerchantQueryAdapter owner) {
        this.owner = owner;
    }
}
