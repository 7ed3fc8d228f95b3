/*
 * Turns two drawable resource names into a button background: the first name is shown while the
 * button is pressed and the second in every other case.
 */
package com.dallanex.upay.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dallanex.upay.util.Utils;

public class Ump_btn {
    public Context context;

    public Ump_btn(Context context) {
        this.context = context;
    }

    public Drawable getUmp_btn(String btnStatePressName, String btnStateEnName) {
        StateListDrawable drawable = new StateListDrawable();

        Drawable btnPressDrawable = context.getResources().getDrawable(
                Utils.getDrawableID(context, btnStatePressName));
        Drawable btnEnableDrawable = context.getResources().getDrawable(
                Utils.getDrawableID(context, btnStateEnName));
        int stateEnabled = android.R.attr.state_enabled;
        int stateFocused = android.R.attr.state_focused;
        int statePress = android.R.attr.state_pressed;
        // Every non-empty set includes state_enabled, so a disabled button never matches the
        // pressed entries. A disabled button falls through to the empty set and shows the normal
        // image even when it is touched.
        drawable.addState(new int[] { stateEnabled, stateFocused, statePress }, btnPressDrawable);
        drawable.addState(new int[] { stateEnabled, statePress }, btnPressDrawable);
        drawable.addState(new int[] { stateEnabled, stateFocused }, btnEnableDrawable);
        drawable.addState(new int[] { stateEnabled }, btnEnableDrawable);
        drawable.addState(new int[] {}, btnEnableDrawable);
        return drawable;
    }
}
