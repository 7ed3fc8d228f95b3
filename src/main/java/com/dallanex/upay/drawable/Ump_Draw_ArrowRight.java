/*
 * Builds a right-arrow image that switches between the "on" resource when pressed and the "off"
 * resource otherwise. Both images are looked up by name through Utils.getDrawableID.
 */
package com.dallanex.upay.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dallanex.upay.util.Utils;

public class Ump_Draw_ArrowRight {

    private Context context;

    public Ump_Draw_ArrowRight(Context context) {
        this.context = context;
    }

    public Drawable getDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        Drawable btnPressDrawable = context.getResources().getDrawable(Utils.getDrawableID(
                context, "umpsdk_arrow_right_on"));
        Drawable btnEnableDrawable = context.getResources().getDrawable(Utils.getDrawableID(
                context, "umpsdk_arrow_right_off"));
        int stateFocused = android.R.attr.state_focused;
        int statePress = android.R.attr.state_pressed;
        // The first matching entry wins, so pressed takes priority over focused. The final empty
        // array catches every remaining state, including no state at all.
        drawable.addState(new int[] { stateFocused, statePress }, btnPressDrawable);
        drawable.addState(new int[] { statePress }, btnPressDrawable);
        drawable.addState(new int[] { stateFocused }, btnEnableDrawable);
        drawable.addState(new int[] {}, btnEnableDrawable);
        return drawable;
    }
}
