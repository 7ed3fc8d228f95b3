/*
 * Opens UpayRegistActivity for a result under REQ_REGIST, which lets the login activity receive
 * the mediaId and loginPwd that RegistSuccessListener puts in the result.
 */
package com.dallanex.upay;

import android.content.Intent;
import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final UpayLoginActivity activity;

    RegisterClickListener(UpayLoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, UpayRegistActivity.class);
        activity.startActivityForResult(intent, UpayLoginActivity.REQ_REGIST);
    }
}
