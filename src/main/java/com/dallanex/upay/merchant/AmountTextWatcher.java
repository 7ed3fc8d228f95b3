/*
 * Caps the amount text after each edit by deleting one character, either the eighth integer digit
 * or the third decimal digit. For example, 12345678 loses its 8 and 12.345 becomes 12.34, and each
 * deletion runs this watcher again.
 */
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
      String amount = editable.toString();
      String parts[] = amount.split("\\.");
      if (parts.length > 0 && parts[0] != null && parts[0].length() > 7)
         editable.delete(7, 8);
      if (amount.contains(".") && parts.length >= 2 && parts[1].length() >= 3)
         editable.delete(parts[0].length() + 3, parts[0].length() + 4);
   }

   @Override
   public void beforeTextChanged(CharSequence charsequence, int i, int j,
         int k) {
   }

   @Override
   public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
   }
}
