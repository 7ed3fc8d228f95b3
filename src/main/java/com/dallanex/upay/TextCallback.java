/*
 * Callback that receives one String result.
 */
package com.dallanex.upay;

public interface TextCallback {
	void onResult(String result);
}
