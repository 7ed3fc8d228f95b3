/*
 * Dialog button listener that dismisses its dialog; PayAmountView passes it to the prompt shown
 * when no merchant is bound.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
   final PayAmountView owner;

   DismissClickListener(PayAmountView view) {
      owner = view;
   }

   @Override
   public void onClick(DialogInterface dialog, int i) {
      dialog.dismiss();
   }
}
