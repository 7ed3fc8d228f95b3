/*
 * Interface that adds nothing to SwipeDevice and gives it a second public name.
 */
package com.dallanex.upay;

public interface ResultCallback extends SwipeDevice{}
