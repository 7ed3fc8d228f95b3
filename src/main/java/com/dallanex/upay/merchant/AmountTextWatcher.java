package com.dallanex.upay.merchant;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {
   final PayAmountView owner;

   AmountTextWatcher(PayAmountView view) {
      owner = view;
   }

   // 整数部分最多7位，小数部分最多2位
   @Override
   public void afterTextChanged(Editable editable) {
      // Removes one character per change: the 8th integer digit or the 3rd decimal. "12345678"
      // becomes "1234567", and "1.234" becomes "1.23".
      String amout = editable.toString();
      String amouts[] = amout.split("\\.");
      if (amouts.length > 0 && amouts[0] != null && amouts[0].length() > 7)
         editable.delete(7, 8);
      if (amout.contains(".") && amouts.length >= 2 && amouts[1].length() >= 3)
         editable.delete(amouts[0].length() + 3, amouts[0].length() + 4);
   }

   @Override
   public void beforeTextChanged(CharSequence charsequence, int i, int j,
         int k) {
   }

   @Override
   public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
   }
}
