/*
 * Validates a PIN: an empty PIN or one of exactly six characters passes; any other length shows a
 * toast and fails.
 */
package com.dallanex.upay.util;

import android.content.Context;
import android.text.TextUtils;

public class DataCheckHelp {

	 public static boolean checkPinNoPwdDevice(Context context,String editpin) {
			if(TextUtils.isEmpty(editpin)||editpin.length()==6){
				return true;
			}else
			{
				GlobalUtil.showToast(context, "密码格式输入有误");
				return false;
			}
		}
}
