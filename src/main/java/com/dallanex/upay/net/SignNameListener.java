/*
 * Callbacks for a signing failure or success, each carrying a bitmap.
 */
package com.dallanex.upay.net;

import android.graphics.Bitmap;

public interface SignNameListener {
	 public void SignFailure(Bitmap bmp);
     public void SignSuccess(Bitmap bmp);
}
