/*
 * Validates the login form before calling loginDo. The user name must be non-empty and pass
 * GlobalUtil.validateMoblie, and then the password must be non-empty and pass
 * GlobalUtil.IsPassword; each failure shows its own toast and stops.
 */
package com.dallanex.upay;

import android.text.TextUtils;
import android.view.View;

import com.dallanex.upay.util.GlobalUtil;

class LoginClickListener implements View.OnClickListener {
    final UpayLoginActivity activity;

    LoginClickListener(UpayLoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String user = activity.username_edt.getText().toString();
        // Reset on every click, even when validation fails, so a cancel from an earlier attempt
        // does not stop this one from logging in.
        activity.isUserCanceled = false;
        if (!"".equals(user) && GlobalUtil.validateMoblie(user)) {
            String pwd = activity.password_edt.getText().toString();
            if (!TextUtils.isEmpty(pwd) && GlobalUtil.IsPassword(pwd)) {
                activity.loginDo();
            } else {
                GlobalUtil.showToast(activity.mContext, "请输入正确的密码");
            }
        } else {
            GlobalUtil.showToast(activity.mContext, "帐号输入格式错误，请重试");
        }
    }
}
