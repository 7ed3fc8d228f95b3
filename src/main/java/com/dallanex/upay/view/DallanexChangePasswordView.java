/*
 * Shows a change-password form, checks its three fields on the device, then sends the change to
 * the server and handles the reply. A tap on the confirm button runs a chain of checks that stops
 * at the first failure with a toast. If all checks pass, it shows a progress dialog and calls
 * Req_ChangePwd, which sends the user's mobile number and both passwords through the shared
 * UmpHttpController. The controller reports back to this view's onRequestFailure or
 * onRequestSuccess, because the view registers itself as the listener. The Context must be an
 * Activity, and on a successful change it must also be a ViewManageActivity, because the code
 * casts it to both.
 */
package com.dallanex.upay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Map;

public class DallanexChangePasswordView extends DallanexBaseLayout implements NetListener {

    /**
     * Built with this view as its NetListener, so the result of every request sent through it
     * comes back to the two callbacks below.
     */
    UmpHttpController httpcontroller;
    Context context;
    /** 修改密码视图 */
    private View chgPwdView;

    /** 旧密码 */
    EditText oldPwd;
    /** 新密码 */
    EditText newPwd;
    /** 确认密码 */
    EditText confirmPwd;
    /** 提交按钮 */
    private Button confirmBtn;
    private static final String TAG = "DallanexChangePasswordView";
    /**
     * Request code handed to httpRequest; the callbacks shown never compare it, so they treat any
     * reply as the reply to the password change.
     */
    private static final int REQUEST_CHANGEPWD = 8533;

    public DallanexChangePasswordView(Context context) {
        super(context);
        this.context = context;
        httpcontroller = new UmpHttpController(context, this);
        // Inflated with no parent and then attached with addView, so this layout becomes the only
        // content of the view.
        chgPwdView = (LayoutInflater.from(context).inflate(R.layout.changepwdlayout, null));
        this.addView(chgPwdView);
        oldPwd = (EditText) chgPwdView.findViewById(R.id.oldpwd_edt);
        // Each field gets its own watcher from GlobalUtil, built with the value 20 and the hosting
        // Activity; the rule it enforces is defined in GlobalUtil.
        oldPwd.addTextChangedListener(GlobalUtil.getTextWatcher(20, (Activity) context));
        newPwd = (EditText) chgPwdView.findViewById(R.id.newpwd_edt);
        newPwd.addTextChangedListener(GlobalUtil.getTextWatcher(20, (Activity) context));
        confirmPwd = (EditText) chgPwdView.findViewById(R.id.confirmpwd_edt);
        confirmPwd.addTextChangedListener(GlobalUtil.getTextWatcher(20, (Activity) context));
        confirmBtn = (Button) chgPwdView.findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The keyboard is closed first, so it does not hide the toast or the progress
                // dialog that follows.
                GlobalUtil.hideSoftInput((Activity) DallanexChangePasswordView.this.context);
                String oldpwdstr = oldPwd.getText().toString();
                String newpwdstr = newPwd.getText().toString();
                String confirmpwdstr = confirmPwd.getText().toString();

                // Checks run in a fixed order: old password, new password, new differs from old,
                // confirmation, then confirmation equals new. Example: if old and new are both
                // "abc123" and GlobalUtil.IsPassword accepts that value, the first two checks pass
                // and the third shows "新密码与旧密码重复"; no request is sent.
                if (TextUtils.isEmpty(oldpwdstr) || !GlobalUtil.IsPassword(oldpwdstr)) {
                    GlobalUtil.showToast(context, "请输入正确的旧密码");
                    return;
                } else {
                    if (TextUtils.isEmpty(newpwdstr) || !GlobalUtil.IsPassword(newpwdstr)) {
                        GlobalUtil.showToast(context, "请输入正确的新密码");
                        return;
                    } else {
                        if (oldpwdstr.equals(newpwdstr)) {
                            GlobalUtil.showToast(context, "新密码与旧密码重复");
                            return;
                        } else {
                            if (TextUtils.isEmpty(confirmpwdstr) || !GlobalUtil.IsPassword(confirmpwdstr)) {
                                GlobalUtil.showToast(context, "请输入正确的确认密码密码");
                                return;
                            } else {
                                if (!newpwdstr.equals(confirmpwdstr)) {
                                    GlobalUtil.showToast(context, "两次密码不相同");
                                    return;
                                }
                            }
                        }
                    }
                }

                // Opened before the request is sent; both callbacks close it through
                // closeWaiteDialog.
                httpcontroller.showProgress("正在提交信息，请稍后", true);
                Req_ChangePwd();
            }

        });

    }

    /**
     * Reads the fields again at send time. loginPwd takes the confirmation text, which the click
     * handler has already checked is equal to the new password.
     */
    final void Req_ChangePwd() {
        ArrayList<String[]> pairs = HttpDataReqUtil.getReqPairs("404008", new String[][] {
                {
                        "mobileId", UserManager.getInstantce().getUserMobile()
                },
                {
                        "oldLoginPwd", oldPwd.getText().toString()
                },
                {
                        "loginPwd", confirmPwd.getText().toString()
                }
        });
        httpcontroller.httpRequest(REQUEST_CHANGEPWD, pairs);
    }

    @Override
    public void onRequestFailure(QueuedRequest request) {
        // The wait dialog is closed before the alert appears, so the two dialogs do not stack.
        httpcontroller.closeWaiteDialog();
        GlobalUtil.alertDia(context, "提示", "网络超时请重试");
    }

    @Override
    public void onRequestSuccess(QueuedRequest request) {
        // If the Activity is finishing, the method returns before it closes the wait dialog or
        // builds any alert, so no dialog is shown on an Activity that is going away.
        if (((Activity) context).isFinishing()) {
            return;
        }
        UmpLog.i(TAG, (String) request.result);
        httpcontroller.closeWaiteDialog();
        // The reply body is cast to String and parsed from XML into a flat key/value map.
        Map<String, Object> map = HttpDataRecUtil.xmlDataToMap((String) request.result);
        Object retCode = map.get("retCode");
        // Putting the literal first makes a missing retCode (null) go to the error branch instead
        // of throwing.
        if ("0000".equals(retCode)) {

            GlobalUtil.alertDia(context, "提示", "密码修改成功", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ViewManageActivity) context).backView();
                }

            });
            
        } else {
            // Any code other than "0000" shows the server's retMsg; if that key is absent, a null
            // message is passed on to alertDia.
            GlobalUtil.alertDia(context, "提示", (String) map.get("retMsg"));
        }
    }
}
