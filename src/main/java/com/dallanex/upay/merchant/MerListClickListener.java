/*
 * Click handler for the payee field. With no list yet it queries the merchants again, and with an
 * empty list it lets handleMerchantList prompt for binding. Otherwise it forwards a
 * ProvinceListPopup of the merchants to the activity.
 */
package com.dallanex.upay.merchant;

import android.view.View;

import com.dallanex.upay.data.MerChantListBean;

import java.util.ArrayList;
import java.util.Iterator;

class MerListClickListener implements View.OnClickListener {
   final PayAmountView owner;

   MerListClickListener(PayAmountView view) {
      owner = view;
   }

   @Override
   public void onClick(View view) {
      ArrayList names;
      if (owner.merChantList == null) {
         owner.queryBoundMerchants();
         return;
      }
      if (owner.merChantList.size() == 0) {
         owner.handleMerchantList(owner.merChantList);
         return;
      }
      names = new ArrayList(owner.merChantList.size());
      MerChantListBean merChantListBean;
      // The add sits in the loop's update clause, so it runs after the body fetches each bean; id
      // 1001 with name Shop gives 1001 Shop.
      for (Iterator iterator = owner.merChantList.iterator(); iterator
            .hasNext(); names.add(merChantListBean.getMerId() + " "
            + merChantListBean.getMerName())) {
    	  merChantListBean = (MerChantListBean) iterator
               .next();
      }

      owner.activity.ForwardView(new ProvinceListPopup(owner.activity, names, owner.payeeEdit, owner));
   }
}
