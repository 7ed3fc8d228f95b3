/*
 * Callback for key-down events that returns a boolean result.
 */
package com.dallanex.upay;

import android.view.KeyEvent;

public interface IKeyDownListener {

	boolean KeyDownCallback(int keyCode, KeyEvent event);
}
