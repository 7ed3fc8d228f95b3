/*
 * Callback through which install results refresh one function's item view.
 */
package com.dallanex.upay.functionload;

import android.view.View;

import com.dallanex.upay.data.FunctionBean;

public interface IFunctionViewUpdate {

    public abstract void updateItemView(View v, FunctionBean function);

}
