/*
 * Background task that runs one trade on the device controller. It takes an amount string and a
 * mode: "0" runs doTrade and "1" runs doTradeOnly. It returns a ZFTSwipeResult, or null when the
 * parameters are missing, the mode is unknown or the trade fails.
 */
package com.dallanex.upay;

import com.dallanex.upay.data.ZFTSwipeResult;
import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;
import com.dallanex.upay.util.UmpLog;

class SwipeTask extends AsyncTaskHelper {

	SwipeTask(PosSwipeDevice dev, UIThreadOperator operator) {
		super(operator);
		owner = dev;
	}

	final PosSwipeDevice owner;

	protected ZFTSwipeResult performSwipe(String... params) {
		ZFTSwipeResult swipeResult = null;
		// Only a non-null array of exactly two elements, amount then mode, reaches the trade.
		if (null != params && ((null == params) || (2 == params.length))) {
			if ((null != params[0]) && (null != params[1])) {
				String amount = params[0];
				String swipeMode = params[1];
				UmpLog.i("要在刷卡器中显示的金额：" + amount);
				int result;
				if ("0".equals(swipeMode)) {
					result = owner.posManage.doTrade(amount);
				} else if ("1".equals(swipeMode)) {
					result = owner.posManage.doTradeOnly(amount);// 只刷卡
				} else {
					UmpLog.i("当前的刷卡模式既不是“刷卡+输密码”模式，也不是“只刷卡”模式!");
					// An unknown mode returns null before the device is called.
					return swipeResult;
				}
				UmpLog.i("刷卡时的返回码是：" + result);
				swipeResult = new ZFTSwipeResult();
				// Status 0 or 128 counts as success and reads track, IC and PIN data. Status 10
				// marks a user cancel. Any other status yields null, which SwipeResultHandler
				// reports as a connection failure.
				if ((0 == result) || (128 == result)) {
					swipeResult.encTrack = owner.posManage.getCardEncTrackData();
					swipeResult.icEncTrack2 = owner.posManage.getIcCardEncTrack2Data();
					swipeResult.icCardData55 = owner.posManage.getIcCardData55();
					swipeResult.icSerialNum = owner.posManage.getIcCardSerialNum();
					swipeResult.pin = owner.posManage.getPinCipher();
				} else if (10 == result) {// 用户取消了操作
					UmpLog.i("用户取消了操作");
					swipeResult.isCancelOp = true;
				} else {
					UmpLog.i("刷卡通讯失败");
					swipeResult = null;
				}
			} else {
				UmpLog.i("刷卡时传入的金额或者刷卡模式为空，无法进行刷卡!");
				swipeResult = null;
			}
		} else {
			UmpLog.i("刷卡时传入参数为null，无法进行刷卡！");
			swipeResult = null;
		}
		return swipeResult;
	}

	@Override
	protected Object doInBackground(Object... args) {
		// The cast succeeds only if the arguments array is a String array at run time.
		return performSwipe((String[]) args);
	}
}
