package com.dallanex.upay.merchant;

import android.view.View;

/**
 * Title-bar "add" button; opens merchant binding with request code 54.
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
