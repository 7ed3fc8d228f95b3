/*
 * Parses merchant text into UmpMerchant objects. A list string is split on '#', each merchant on
 * ',' into items, and each item on ':'. The first item supplies the id and name, and later items
 * become key/value pairs. For example, "M1:Shop,tel:123" yields merId M1, merName Shop and extras
 * {tel,123}.
 */
package com.dallanex.upay.data;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 签约商户信息（UMP文档标准格式）
 */
public class UmpMerchant {

	/** 获取商户信息（UMP文档标准格式） */
	public static UmpMerchant getUmpMerchantInstance(String merchantStr) {
		UmpMerchant merchant = new UmpMerchant();
		String[] umpMerchants = merchantStr.split(",");
		for (int i = 0; i < umpMerchants.length; i++) {

			String[] umpmertems = umpMerchants[i].split(":");
			if (umpmertems != null && umpmertems.length >= 2) {
				// The array is sized to the whole split, but only two slots are filled, so "k:v:x"
				// stores {k, v, null}.
				String[] array = new String[umpmertems.length];
				if (i == 0) {
					merchant.merId = umpmertems[0];
					merchant.merName = umpmertems[1];
				} else {
					array[0] = umpmertems[0];
					array[1] = umpmertems[1];
					merchant.extrasList.add(array);
				}

			} else {
				// One malformed item, such as "a:", which split turns into a single part, discards
				// the whole merchant, and the list method then skips it.
				merchant = null;
				break;
			}

		}

		return merchant;
	}

	/** 获取签约商户列表 */
	public static ArrayList getUmpMerchantList(String merchantsStr) {
		if (TextUtils.isEmpty(merchantsStr))
			return null;
		String[] merchantStr = merchantsStr.split("#");
		if (merchantStr == null || merchantStr.length == 0)
			return null;
		ArrayList merchantList = new ArrayList(merchantStr.length);
		for (String merStr : merchantStr) {
			UmpMerchant merchant = getUmpMerchantInstance(merStr);
			if (merchant != null) {
				merchantList.add(merchant);
			}

		}
		// Returns null, not an empty list, when no merchant could be parsed.
		if (merchantList.size() == 0)
			return null;
		return merchantList;
	}

	private String merId;
	private String merName;
	/** extrasList的String[0]为key,String[1]为value */
	private ArrayList extrasList = new ArrayList();

	public ArrayList getExtrasList() {
		return extrasList;
	}

	public String getMerId() {
		return merId;
	}

	public String getMerName() {
		return merName;
	}

	public void setExtrasList(ArrayList extrasList) {
		this.extrasList = extrasList;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}
}
