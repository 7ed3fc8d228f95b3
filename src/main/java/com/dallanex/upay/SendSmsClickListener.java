/*
 * Requests an SMS verification code after hiding the soft keyboard. A phone number that passes
 * validateMoblie changes the button text to ask again, shows a progress message and calls Req_Msg;
 * otherwise a toast asks for a correct phone number.
 */
package com.dallanex.upay;

import android.view.View;

import com.dallanex.upay.util.GlobalUtil;

class SendSmsClickListener implements View.OnClickListener {
    final UpayRegistActivity activity;

    SendSmsClickListener(UpayRegistActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        GlobalUtil.hideSoftInput(activity);
        String username = activity.phoneEdt.getText().toString();
        if (GlobalUtil.validateMoblie(username)) {
            activity.smsBtn.setText("重新获取");
            activity.httpcontroller.showProgress("正在提交信息，请稍后", true);
            activity.Req_Msg();
        } else {
            GlobalUtil.showToast(activity, "请输入正确的手机号");
        }
    }
}
