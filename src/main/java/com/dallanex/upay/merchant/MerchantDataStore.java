package com.dallanex.upay.merchant;

import android.content.Context;

import com.dallanex.upay.util.SaveDataHelp;

/**
 * Stores data per merchant under the key "bindermer" + merchantID.
 */
public class MerchantDataStore {
	/**
	 * Public and not final. Changing it leaves data saved under earlier keys unreachable.
	 */
	public static String keyPrefix = "bindermer";

	public static String loadMerchantData(Context context, String merchantID) {
		String key = keyPrefix + merchantID;
		return SaveDataHelp.readData(context, key);
	}

	public static void saveMerchantData(Context context, String data,
			String merchantID) {
		String key = keyPrefix + merchantID;
		SaveDataHelp.saveData(context, key, data);
	}
}
