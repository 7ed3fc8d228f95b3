/*
 * Validates the registration form in a fixed order and calls Req_Regist only when every check
 * passes; the first failed check shows its own toast and returns. The SMS code is copied into
 * activity.verifyCode before any check, so that field is updated even when validation fails.
 */
package com.dallanex.upay;

import android.text.TextUtils;
import android.view.View;

import com.dallanex.upay.util.GlobalUtil;

class RegisterSubmitListener implements View.OnClickListener {
    final UpayRegistActivity activity;

    RegisterSubmitListener(UpayRegistActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        GlobalUtil.hideSoftInput(activity);
        String phone = activity.phoneEdt.getText().toString();
        String first = activity.pwd.getText().toString();
        String second = activity.confirmPwd.getText().toString();
        activity.verifyCode = activity.verifyEdt.getText().toString();
        // Only the length is checked here, so any 11 characters pass, unlike the validateMoblie
        // check used when requesting the SMS.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            GlobalUtil.showToast(activity, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(first) || !GlobalUtil.IsPassword(first)) {
            GlobalUtil.showToast(activity, "请输入正确的密码");
            return;
        }
        if (!first.equals(second)) {
            GlobalUtil.showToast(activity, "两次密码不相同");
            return;
        }
        if (TextUtils.isEmpty(activity.usrEdt.getText().toString())
            || !activity.usrEdt.getText().toString().matches("[\\w\\W]{2,10}")) {
            GlobalUtil.showToast(activity, "请输入正确的姓名");
            return;
        }
        if (TextUtils.isEmpty(activity.idtEdt.getText().toString())
            || !activity.idtEdt.getText().toString().matches("\\d{17}[0-9Xx]")) {
            GlobalUtil.showToast(activity, "请输入正确的身份证");
            return;
        }
        // The code must pass isNumber and be exactly 4 characters long; for example, 12345 fails
        // on length.
        if (!GlobalUtil.isNumber(activity.verifyCode) || TextUtils.isEmpty(activity.verifyCode)
            || activity.verifyCode.length() != 4) {
            GlobalUtil.showToast(activity, "请输入正确的短信校验码");
            return;
        }
        if (!activity.agreeCheckBox.isChecked()) {
            GlobalUtil.showToast(activity, "请同意星辰支付用户协议");
            return;
        }
        activity.Req_Regist();
    }
}
