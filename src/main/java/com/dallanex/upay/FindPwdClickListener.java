/*
 * Click handler that opens UpayFindPWDActivity from the login activity; it uses startActivity, so
 * no result comes back to the login screen.
 */
package com.dallanex.upay;

import android.content.Intent;
import android.view.View;

class FindPwdClickListener implements View.OnClickListener {
    final UpayLoginActivity activity;

    FindPwdClickListener(UpayLoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent findPwd = new Intent(activity, UpayFindPWDActivity.class);
        activity.startActivity(findPwd);
    }
}
