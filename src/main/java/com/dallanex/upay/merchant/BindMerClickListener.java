package com.dallanex.upay.merchant;

import android.view.View;

/**
 * Title-bar "add" button; opens merchant binding with request code REQ_BINDACTIVITY.
 */
class BindMerClickListener implements View.OnClickListener {
   final PayAmountView owner;

   BindMerClickListener(PayAmountView view) {
      owner = view;
   }

   @Override
   public void onClick(View view) {
	   owner.openBindMerchant();
   }
}
