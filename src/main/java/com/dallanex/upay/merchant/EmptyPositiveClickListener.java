/*
 * Dialog button listener that does nothing; showErrorDialog in PayAmountView passes it as the
 * first listener.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

class EmptyPositiveClickListener implements DialogInterface.OnClickListener {
   final PayAmountView owner;

   EmptyPositiveClickListener(PayAmountView view) {
      owner = view;
   }

   @Override
   public void onClick(DialogInterface dialog, int i) {
   }
}
