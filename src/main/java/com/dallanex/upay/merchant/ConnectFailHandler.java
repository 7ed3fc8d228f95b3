/*
 * Handler that shows one connect-failure alert for message 1 and sets owner.connectFailShown to
 * skip more alerts until ResetConnectFlagListener clears it; other messages are ignored.
 */
package com.dallanex.upay.merchant;

import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.GlobalUtil;

class ConnectFailHandler extends Handler {
   final PayAmountView owner;

   ConnectFailHandler(PayAmountView payAmountView) {
      owner = payAmountView;
   }

   @Override
   public void handleMessage(Message message) {
      if (message.what == 1 && !owner.connectFailShown) {
         owner.connectFailShown = true;
         GlobalUtil.alertDia(owner.activity, "", "设备连接失败，请重试",
               new ResetConnectFlagListener(this));
         return;
      }
   }
}
