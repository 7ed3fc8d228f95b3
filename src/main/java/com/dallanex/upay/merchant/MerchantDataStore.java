package com.dallanex.upay.merchant;

import android.content.Context;

import com.dallanex.upay.util.SaveDataHelp;

/**
 * Stores the merchant last chosen by each mobile number under the key "bindermer" + mobile.
 */
public class MerchantDataStore {
	/**
	 * Public and not final. Changing it leaves data saved under earlier keys unreachable.
	 */
	public static String keyPrefix = "bindermer";

	public static String loadMerchantData(Context context, String mobile) {
		String key = keyPrefix + mobile;
		return SaveDataHelp.readData(context, key);
	}

	public static void saveMerchantData(Context context, String merId,
			String mobile) {
		String key = keyPrefix + mobile;
		SaveDataHelp.saveData(context, key, merId);
	}
}
