/*
 * Stores and reads the last bound merchant for each phone number under the key KEY plus phone,
 * e.g. phone 123 uses bindermer123. KEY is a mutable static, so changing it points both methods at
 * different stored entries.
 */
package com.dallanex.upay.decodepay;

import android.content.Context;

import com.dallanex.upay.util.SaveDataHelp;

/**
 *负责历史记录 
 *   key 是  phone
 *   
 */
public class SaveLastBindedMerHelp {

	public static String KEY = "bindermer";
	
	public static String getLastBinderMerByPhoneNumber(Context context,String phone)
	{
		return SaveDataHelp.readData(context, KEY+phone);
	}
	
	public static void saveOrUpLastBinderMer(Context context,String value,String phone)
	{
		SaveDataHelp.saveData(context, KEY+phone, value);
	}
}
