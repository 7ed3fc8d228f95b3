/*
 * Receives the ID of the request whose waiting dialog was dismissed.
 */
package com.dallanex.upay.net;

/**
 * 网络等待框被关闭（取消）时的回调，由 UmpHttpController.setOnNetOperCanlceLisenter 设置
 */
public interface OnNetOperCancelListener {
	public void onNetOperCancel(int requestId);
}
