/*
 * Clickable text span on the registration screen that hides the footer and body views, shows the
 * protocol content view and sets the title to the user service agreement.
 */
package com.dallanex.upay;

import android.text.style.ClickableSpan;
import android.view.View;

class ProtocolSpan extends ClickableSpan {
    final UpayRegistActivity activity;

    ProtocolSpan(UpayRegistActivity activity) {
        this.activity = activity;
    }

    public void onClick(View widget) {
        activity.footer.setVisibility(View.GONE);
        activity.body.setVisibility(View.GONE);
        activity.protocol_content.setVisibility(View.VISIBLE);
        activity.title_text.setText("用户服务协议");
    }
}
