/*
 * Button listener of the connect-failure alert that clears connectFailShown on the owning view, so
 * ConnectFailHandler can alert again.
 */
package com.dallanex.upay.merchant;

import android.content.DialogInterface;

class ResetConnectFlagListener implements DialogInterface.OnClickListener {
   final ConnectFailHandler handler;

   ResetConnectFlagListener(ConnectFailHandler connectFailHandler) {
      handler = connectFailHandler;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      handler.owner.connectFailShown = false;
   }
}
