/*
 * On a dialog button, returns the entered phone number as mediaId and the password as loginPwd to
 * the caller with RESULT_OK, then closes the registration activity.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class RegistSuccessListener implements DialogInterface.OnClickListener {
    final UpayRegistActivity activity;

    RegistSuccessListener(UpayRegistActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Reuses the intent that started this activity as the result intent.
        Intent intent = activity.getIntent();
        intent.putExtra("mediaId", activity.phoneEdt.getText().toString());
        intent.putExtra("loginPwd", activity.pwd.getText().toString());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
