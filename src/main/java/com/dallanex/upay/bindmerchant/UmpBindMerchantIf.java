/*
 * Contract for checking a device's merchant binding and starting one.
 */
package com.dallanex.upay.bindmerchant;

public interface UmpBindMerchantIf {
	
	public boolean isDeviceBindedMerchant();
	public boolean requestBinding();
	
}
