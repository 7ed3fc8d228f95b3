/*
 * Holds the given context and fixed request IDs for this function's HTTP calls; it sends no
 * requests itself.
 */
package com.dallanex.upay.decodepay;

import android.content.Context;

public class HttpOperation{

	private final Context context;
	public static final int REQUEST_ID_GETPAYEES = 80;
	public static final int REQUEST_ID_PAY = 81;
	public static final int REQUEST_ID_GETPROVINCE = 81;
	
	public HttpOperation(Context context) {
		this.context = context;
	}

}
