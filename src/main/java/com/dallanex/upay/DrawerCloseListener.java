/*
 * Each time the drawer on UpayActivity finishes closing, the handle's background becomes the
 * closed-arrow drawable. DrawerOpenListener does the reverse.
 */
package com.dallanex.upay;

import android.widget.SlidingDrawer;

import com.dallanex.upay.personal.R;

class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final UpayActivity activity;

	@Override
	public void onDrawerClosed() {
		activity.drawerHandle
				.setBackgroundResource(R.drawable.slidingdrawer_close_arrow_btn_bg);
	}

	DrawerCloseListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
