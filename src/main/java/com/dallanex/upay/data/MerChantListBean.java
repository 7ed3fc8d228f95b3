/*
 * Plain holder for one merchant: an id, a name and a list of userSign entries, each of which holds
 * Identify entries. Both list fields start as empty lists and their setters turn null into a new
 * empty list, so the getters never return null. The outer list is a raw ArrayList, so the type of
 * its elements is not checked.
 */
package com.dallanex.upay.data;

import java.util.ArrayList;

/**
 * 已签约商户（404012 返回的 merInfos），含用户在该商户的签约标识
 */
public class MerChantListBean {
	private String merId;
	private String merName;
	/** userSign 列表，不为 null */
	private ArrayList uerSigns = new ArrayList();

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	/**
	 * Returns the list itself, so a caller's changes show up in this bean.
	 */
	public ArrayList getUerSigns() {
		return uerSigns;
	}

	public void setUerSigns(ArrayList uerSigns) {
		// For example, after setUerSigns(null), getUerSigns().size() is 0.
		this.uerSigns = uerSigns == null ? new ArrayList() : uerSigns;
	}

	/**
	 * 签约用户：签约编号及其身份标识列表
	 */
	public static class userSign {
		private String userSignId;
		/** Identify 列表，不为 null */
		private ArrayList<Identify> identyties = new ArrayList<Identify>();

		public String getUserSignId() {
			return userSignId;
		}

		public void setUserSignId(String userSignId) {
			this.userSignId = userSignId;
		}

		/**
		 * Returns the list itself, not a copy.
		 */
		public ArrayList<Identify> getIdentyties() {
			return identyties;
		}

		public void setIdentyties(ArrayList<Identify> identyties) {
			// null becomes a new empty list, the same as the field's initial value.
			this.identyties = identyties == null ? new ArrayList<Identify>() : identyties;
		}
	}

	/**
	 * 身份标识：编号、名称、值（userSignMsg 中的 id|label|value）
	 */
	public static class Identify {
		private String id;
		private String label;
		private String value;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
