/*
 * Counterpart of DrawerCloseListener: when the drawer on UpayActivity finishes opening, the
 * handle's background is set to the open-arrow drawable.
 */
package com.dallanex.upay;

import android.widget.SlidingDrawer;

import com.dallanex.upay.personal.R;

class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	final UpayActivity activity;

	@Override
	public void onDrawerOpened() {
		activity.drawerHandle
				.setBackgroundResource(R.drawable.slidingdrawer_open_arrow_btn_bg);
	}

	DrawerOpenListener(UpayActivity upayactivity) {
		this.activity = upayactivity;
	}

}
