/*
 * Callback that receives download progress as an integer percentage.
 */
package com.dallanex.upay.net;

public interface IUpdatePercent {
	public void updatePercent(Integer value);
}
