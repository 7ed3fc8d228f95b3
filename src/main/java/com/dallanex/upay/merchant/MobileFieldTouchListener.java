/*
 * Touch listener on the payer-mobile field that passes finger release to the owner's
 * formatAmountField; ACTION_DOWN and every other action fall through to the default branch and
 * change nothing.
 */
package com.dallanex.upay.merchant;

import android.view.MotionEvent;
import android.view.View;

class MobileFieldTouchListener implements View.OnTouchListener {
   final PayAmountView owner;

   MobileFieldTouchListener(PayAmountView view) {
      owner = view;
   }

   @Override
   public boolean onTouch(View view, MotionEvent motionevent) {
      // ACTION_UP reformats the amount. Returning false leaves the event to the
      // field.
      switch (motionevent.getAction()) {
      case MotionEvent.ACTION_DOWN:
      default:
         break;

      case MotionEvent.ACTION_UP:
         owner.formatAmountField();
         break;
      }
      return false;
   }
}
