/*
 * Holds the Context it was constructed with in a final field.
 */
package com.dallanex.upay.merchant;

import android.content.Context;

public class ContextHolder {
   private final Context _context;

   public ContextHolder(Context context) {
      _context = context;
   }
}
