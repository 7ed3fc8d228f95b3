/*
 * Runs one card-reader session on a transparent, title-less screen and returns its results to the
 * caller. The static helpers build the launch intent for SwipeChoseActivity, and initData reads
 * the amount, type and order extras back from it. Control then moves through the device callbacks:
 * OnDevicePresentDo asks for the terminal id, onGetTerIdDo starts sign-in, onKeyUpdate branches on
 * swipeType to a card-number swipe, a bind check, a payment swipe or a query, and onGetMacDo,
 * onGetEnTrackDo and onGetEmvData collect results. The callbacks fill shared fields and dataBack,
 * which setResultBack copies into the result intent before finishing. Prompts and failures are
 * posted to messageHandler as Messages whose what field picks the case.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.swipe.SwipeBindController;
import com.dallanex.upay.swipe.SwipeCmd;
import com.dallanex.upay.swipe.CardReaderConnector;
import com.dallanex.upay.swipe.DeviceKeyUpdater;
import com.dallanex.upay.swipe.KeyUpdateCallback;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.view.CardFlushView;

/**
 * Implementing KeyUpdateCallback is what lets the DeviceKeyUpdater from swipeIf.startSession
 * report back through onKeyUpdate. swipeIf must already be set through changeSwipeDevice before
 * the device callbacks run.
 */
public abstract class SwipeBaseActivity extends ViewManageActivity implements KeyUpdateCallback{

	/** 控制类型 **/
	public static final String CTRLTYPE_PAY = "00";// 消费
	public static final String CTRLTYPE_QUERY = "31"; // 查询

	/** 刷卡错误（失败）类型码 **/
	public static final String ERRORCODE_KSNFAILED = "13";
	/**
	 * ERRORCODE_KSNFAILED is returned when no terminal id could be read, and ERRORCODE_CANCELED
	 * when the back key ends the screen.
	 */
	public static final String ERRORCODE_CANCELED = "14";

	/** 提示语 **/
	public static final String HINT_OPERATIONFAILED = "操作失败，请重试！";

	/** bundle中键值定义 **/
	public static final String INTENT_KEY_DEVICETYPE = "deviceType";// 设备连接类型键值
	public static final String INTENT_KEY_AMOUNT = "amount";// 金额键值
	public static final String INTENT_KEY_TRACENO = "traceNo";// 交易流水号键值
	public static final String INTENT_KEY_KSN = "posId";// 密钥序列号键值
	public static final String INTENT_KEY_LOCATION = "location";// 位置信息键值
	public static final String INTENT_KEY_CARDPIN = "pin";// 卡密码键值
	public static final String INTENT_KEY_ENCODETRACK = "encodeTrack";// 密文二三磁道数据键值
	public static final String INTENT_KEY_EMVDATA = "emvData";// IC卡数据
	public static final String INTENT_KEY_CARDNO = "cardNo";
	public static final String INTENT_KEY_CARDTRACK2 = "track2";
	public static final String INTENT_KEY_CARDTRACK3 = "cardTrack3";// 二三磁道加密数据
	public static final String INTENT_KEY_CARDSERIAL = "cardSerial";
	public static final String INTENT_KEY_MAC = "mac";// mac键值
	public static final String INTENT_KEY_MERNAME = "merName";// 商户名称键值
	public static final String INTENT_KEY_UMPMERSIGN = "umpMerSign";// 商户签名键值
	public static final String INTENT_KEY_MERID = "merId";// 商户号键值
	public static final String INTENT_KEY_ORDERID = "orderId";// 订单号键值
	public static final String INTENT_KEY_RANDOM = "random";// 随机数键值
	public static final String INTENT_KEY_ERRORCODE = "errorCode";// 错误代码键值
	public static final String INTENT_KEY_TRADEBEN = "tradeBean";// 交易参数实体bean键值
	public static final String INTENT_KEY_DATADIGEST = "dataDigest";// 通讯数据摘要
	public static final String INTENT_KEY_QUERYRESULT = "queryresult";// 查询结果
	public static final String INTENT_KEY_TYPE = "type";// 交易类型
	public static final String INTENT_KEY_TYPE_BLT = "typeBlt";// 蓝牙类型
	public static final String INTENT_KEY_ISNEEDSHOWMONEY = "isNeedShowMoney";// 是否在设备上显示金额
	public static final String INTENT_KEY_UMPURL = "umpUrl";//接入商h5地址

	/** 意图传递数据键值 **/
	public static final String INPUTTYPE_HASPASSWORD = "1";
	public static final String INPUTTYPE_NOPASSWORD = "2";
	public static final String ACTIONTYPE = "actionType";// 操作类型
	/**
	 * These are Message.what codes that messageHandler uses to tell a sign-in failure from a swipe
	 * failure.
	 */
	protected static final int SIGNFAILED = 2;
	protected static final int SWIPEFAILED = 1;
	public static final int ACTION_TYPE_QUERY = 1;// 查询

	/** 意图常量 **/
	public static final int INTENT_TYPE_CARDNO = 61;// 只刷取卡号
	public static final int INTENT_TYPE_PASSWORD = 62;// 只输密码
	public static final int INTENT_TYPE_ALL = 60;// 卡号和密码都输入
	public static final int INTENT_TYPE_DEVICEINIT = 70;// 设备初始化
	public static final int INTENT_TYPE_BINDANDALL = 80;// 支持绑定和支付
	public static final int INTENT_TYPE_APKPAYMODULE = 81; //apk切换模块的type
	// 停留界面的返回结果
	public static final int RESULT_BINDEDMERCHANT = 71;// 商户绑定
	public static final int RESULT_CANLEBINDED = 72;// 取消绑定状态
	public static final int RESULT_REQUESTBIND = 73;// 发出绑定请求的状态要回显给主activity
	/**
	 * QUERY is the what code of the message that carries the query mac to messageHandler.
	 */
	public static final int QUERY = 211; // 查询

	/**
	 * These fields start as empty strings, so setResultBack sends "" rather than null for any
	 * value never received. cardSerial stays null until onGetEmvData runs.
	 */
	protected String traceNo = "";
	protected String location = "";
	protected String cardPin = "";
	protected String enCodeTrack = "";
	protected String emvData = "";
	protected String cardSerial;
	protected String mac = "";
	protected String terlId = "";
	protected DeviceKeyUpdater deviceSignIn;
	protected CardReaderConnector deviceConnectTypeCheckHelp;
	protected String randomNumber = "";
	public String deviceType = "1";
	public boolean isSupportIcDevice = false;
	public byte[] amount;
	public String merId;
	public String orderNo;
	/**
	 * When true, the next terminal id starts a key update. It is cleared after a successful update
	 * and set again in OnDevicePresentDo.
	 */
	protected boolean isNeedSignIn = true;
	public int swipeType = INTENT_TYPE_BINDANDALL;
	protected Intent dataBack;
	private static final String TAG = "SwipeBase";
	private TextCallback pinInputListener;
	public AlertDialog alertDia;
	/**
	 * Once doNextAfterDeviceBindedMobile sets this, onGetMacDo stops passing the mac to postToUi
	 * and returns it as the result instead.
	 */
	public boolean ISBINDEDSUCCESS = false;
	/**
	 * This is static, so the value set by getSwipePayIntent stays in force for the whole process
	 * until the next call changes it.
	 */
	public static String ICTYPE = "00"; // 默认pos类型为磁条卡
	/**
	 * 获取刷卡支付intent
	 */
	public static Intent getSwipePayIntent(byte[] amount, int actionType,
			Context context, String ictype) {
		// Delegates with isNeedShowMoney set to true.
		return getSwipePayIntent(amount, actionType, context,
				true, ictype);
	}

	/**
	 * 获取刷卡支付intent，默认磁条卡
	 */
	public static Intent getSwipePayIntent(byte[] amount, int actionType,
			Context context, boolean isNeedShowMoney) {
		// Delegates with the IC type fixed to "00".
		return getSwipePayIntent(amount, actionType, context,
				isNeedShowMoney, "00");
	}

	/**
	 * 获取映联刷卡器刷卡器intent
	 * 
	 * @param amount
	 * @param actionType
	 * @param context
	 * @return
	 */
	public static Intent getItronSwipePayIntent(byte[] amount, int actionType,
			Context context) {
		// This intent carries no ISNEEDSHOWMONEY extra, so initData leaves isNeedShowMoney false.
		// ICTYPE keeps whatever value it last had.
		Intent intent = new Intent(context, SwipeChoseActivity.class);
		intent.putExtra(INTENT_KEY_TYPE, actionType);
		intent.putExtra(INTENT_KEY_AMOUNT, amount);
		return intent;
	}

	public static Intent getSwipePayIntent(byte[] amount, int actionType,
			Context context, boolean isNeedShowMoney, String ictype) {
		// The static IC type is written when the intent is built, before the activity starts.
		ICTYPE = ictype;// 磁条还是IC
		Intent intent = new Intent(context, SwipeChoseActivity.class);
		intent.putExtra(INTENT_KEY_TYPE, actionType);
		intent.putExtra(INTENT_KEY_AMOUNT, amount);
		intent.putExtra(INTENT_KEY_ISNEEDSHOWMONEY, isNeedShowMoney);
		return intent;
	}

	/**
	 * 从二磁道数据中获取卡号
	 */
	public static final String getCardNoFromTrack2(String trackString) {
		return SwipeCmd.getCardNoFromTrack2(trackString);
	}

	/**
	 * 根据卡号和密码获取POS输入方式
	 * 
	 * @param cardNo
	 *            上一次传回来的卡号
	 * @param pin
	 *            密文密码块
	 * @return
	 */
	public static String getPosInputType(String cardNo, String pin) {
		// The code starts at "90", becomes "05" when a card number is present, and then gets "1"
		// appended for a pin or "2" for none. For example, a card number with a pin gives "051",
		// and neither gives "902".
		String posInputType = "90";
		if (!TextUtils.isEmpty(cardNo)) {
			posInputType = "05";
		}
		if (!TextUtils.isEmpty(pin)) {
			posInputType += "1";
		} else {
			posInputType += "2";
		}
		return posInputType;
	}

	/**
	 * hander处理
	 */
	Handler messageHandler;

	/**
	 * This request code is matched in onActivityResult to deliver the PIN to pinInputListener.
	 */
	private static final int REQUESTCODE_PININPUT = 125;

	/**
	 * handler处理
	 */
	private void initHandler() {
		// messageHandler exists only from the end of onCreate. Any prompt, retry or query message sent
		// earlier would have no handler to post to.
		messageHandler = new SwipeMessageHandler(this);
	}

	/** 刷卡器管理 **/
	public SwipeDevice swipeIf;

	public boolean isNeedShowMoney = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// dataBack is created before any device callback can run, because onGetEnTrackDo,
		// onGetEmvData and onGetMacDo add their extras to it.
		dataBack = new Intent();
		initData();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 显示请刷卡界面
		swipeView = new CardFlushView(this, new SwipeRetryClickListener(this));
		ForwardView(swipeView, false);
		// 初始化handler
		initHandler();
	}

	/**
	 * 请刷卡界面
	 */
	CardFlushView swipeView;

	/**
	 * A field is only overwritten when its extra is present, so missing extras leave the field
	 * defaults in place.
	 */
	protected void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra(INTENT_KEY_AMOUNT))
			amount = intent.getByteArrayExtra(INTENT_KEY_AMOUNT);
		if (intent.hasExtra(INTENT_KEY_TYPE))
			swipeType = intent.getIntExtra(INTENT_KEY_TYPE,
					INTENT_TYPE_BINDANDALL);
		if (intent.hasExtra(INTENT_KEY_ENCODETRACK))
			enCodeTrack = intent.getStringExtra(INTENT_KEY_ENCODETRACK);
		//控制设备显示
		if (intent.hasExtra(INTENT_KEY_ISNEEDSHOWMONEY))
			isNeedShowMoney = intent.getBooleanExtra(
					INTENT_KEY_ISNEEDSHOWMONEY, true);
		//订单号商户号
		if (intent.hasExtra(INTENT_KEY_MERID))
			merId = intent.getStringExtra(INTENT_KEY_MERID);
		if (intent.hasExtra(INTENT_KEY_ORDERID))
			orderNo = intent.getStringExtra(INTENT_KEY_ORDERID);
	}

	/**
	 * The reader session is stopped, the application's phone-state listener is cleared and a
	 * showing dialog is dismissed before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// 停止刷卡器监听
		if (swipeIf != null)
			swipeIf.stopSession();
		/** 回调置为null，防止异常 **/
		UmpAppliction application = (UmpAppliction)getApplication();
		application.setPhoneStateListener(null);
		if (alertDia != null && alertDia.isShowing()) {
			alertDia.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取设备终端号
	 * 
	 * @param terlId
	 *            设备终端号
	 * @param signInParam
	 *            参数
	 */
	protected void onGetTerIdDo(String terlId, String signInParam) {
		// Ids of 12 or more characters are cut to their first 12, so "1234567890ABCDEF" becomes
		// "1234567890AB". Shorter ids are kept as they are.
		if (terlId != null && terlId.length() >= 12) {
			terlId = terlId.substring(0, 12);
		}
		this.terlId = terlId;
		if (swipeView != null)
			swipeView.setPosId(terlId);
		UmpLog.i("双向校验设备号:" + terlId);
		// When no id is read, the screen ends with RESULT_CANCELED and ERRORCODE_KSNFAILED.
		if (TextUtils.isEmpty(terlId)) {
			UmpLog.e(TAG, "设备终端号获取失败");
			Intent intent = new Intent();
			intent.putExtra(INTENT_KEY_ERRORCODE, ERRORCODE_KSNFAILED);
			setResultBack(Activity.RESULT_CANCELED, intent);
			swipeIf.stopSession();
		} else {
			SaveDataHelp.savePosID(SwipeBaseActivity.this, terlId);
			UmpLog.i("是否要签到" + isNeedSignIn);
			/** 密钥更新 **/
			if (isNeedSignIn) {
				updatePromptText("设备登录中...");
				// The returned updater is kept because onKeyUpdate reads its signResult and
				// onGetMacDo calls postToUi on it.
				deviceSignIn = swipeIf.startSession(this, this);
				if (swipeType == INTENT_TYPE_APKPAYMODULE) {
					deviceSignIn.startSignIn(terlId, signInParam);
				} else if (swipeType == ACTION_TYPE_QUERY) {
					deviceSignIn.startSignIn(terlId, signInParam);
				} else {
					deviceSignIn.startSignIn(terlId, signInParam);
				}
			}
			if (terlId != null && !terlId.equals("")) {
				UmpLog.e(TAG, "terlId:" + terlId);
			} else {
				UmpLog.e(TAG, "terlId获取失败");
			}
		}
	}

	/**
	 * 主控密钥更新结果
	 * 
	 * @param isSuccess
	 *            是否更新成功
	 */
	@Override
	public void onKeyUpdate(boolean isSuccess) {
		// 密钥下载成功
		if (isSuccess) {
			UmpLog.i("更新密钥成功");
			// Clearing the flag means a later terminal id on the same connection does not sign in
			// again.
			isNeedSignIn = false;
			if(ACTION_TYPE_QUERY != swipeType) {
				updatePromptText("正在准备交易...");
			}
		} else {
			// On failure the prompt and the SIGNFAILED message are sent, and the return skips
			// every swipe or query step.
			UmpLog.i("密钥更新失败");
			updatePromptText("设备登陆失败,请重试");
			onFailedRetryDo("设备登陆失败,请重试");
			return;
		}
		location = ((UmpAppliction) getApplicationContext()).getFormatLocation();
		if (INTENT_TYPE_CARDNO == swipeType) { // 只要卡号
			UmpLog.i("只要卡号");
			saveKeyUpdatedTime();
			// 启动写操作, 输入金额
			swipeIf.swipeForCardNo(amount);
		} else if (INTENT_TYPE_PASSWORD == swipeType) {
			UmpLog.i("只要密码");
		} else if (swipeType == INTENT_TYPE_APKPAYMODULE) {
			doKeyUpated();
		} else if (swipeType == INTENT_TYPE_DEVICEINIT
				|| swipeType == INTENT_TYPE_BINDANDALL) {
			UmpLog.i("更新工作密钥成功，保存更新时间！");
			saveKeyUpdatedTime();
			UmpLog.i("设备初始化，判断是否需要绑定");
			updatePromptText("正在检测是否需要绑定");
			// "B1" asks the reader for a bind mac, "00" goes on to payment, and "B2" reports a
			// failure. Any other value is only logged, and no further device call is made.
			if ("B1".equals(deviceSignIn.signResult)) {// B1：需要绑定
				swipeIf.requestBindMac(isNeedShowMoney);
			} else if ("00".equals(deviceSignIn.signResult)) {// 是否已经绑定过
				UmpLog.i(" 已经绑定过了");
				doKeyUpated();
			} else if ("B2".equals(deviceSignIn.signResult)) {// B2:已与其他手机号绑定
				UmpLog.i("该设备已与其他手机号绑定。");
				updatePromptText("该设备已与其他手机号绑定。");
				onFailedRetryDo("该设备已与其他手机号绑定。");
			} else {
				UmpLog.e("返回绑定情况异常");
			}
		} else if (swipeType == ACTION_TYPE_QUERY) {
			// A query sends the amount "0" before asking for the query mac, which then comes back
			// through onGetMacDo.
			amount = "0".getBytes();
			swipeIf.requestQueryMac();
		}
	}
	
	/**
	 * 设置当前使用的交易设备对象
	 * @param iswipeif 交易设备对象
	 */
	public void changeSwipeDevice(SwipeDevice iswipeif) {
		swipeIf = iswipeif;
	}

	public void onKeyNeedUpdate() {
	}

	/** 获取mac后执行操作 **/
	protected void onGetMacDo(String macValue) {
		// The mac takes one of three routes: a query posts it to the handler, an unfinished bind
		// passes it to postToUi, and all other cases return it as the result.
		if (swipeType == ACTION_TYPE_QUERY) {
			updatePromptText("正在查询订单信息...");
			Message msg = new Message();
			msg.what = QUERY;
			msg.obj = macValue;
			messageHandler.sendMessage(msg);
		} else if (!ISBINDEDSUCCESS && (swipeType == INTENT_TYPE_DEVICEINIT
				|| swipeType == INTENT_TYPE_BINDANDALL)) {
			if (deviceSignIn != null) {
				deviceSignIn.postToUi(traceNo, terlId, location, macValue);
			}
		} else {
			// 保存mac数据
			dataBack.putExtra(INTENT_KEY_MAC, macValue);
			mac = macValue;
			// 结束
			setResultBack(200, dataBack);
		}
	}

	/** 更新提示语 **/
	public void updatePromptText(String text) {
		// Prompt messages keep what at 0 and are dropped once the activity is finishing.
		if(isFinishing()){
			return;
		}
		Message msg = new Message();
		msg.obj = text;
		messageHandler.sendMessage(msg);
	}
	/**
	 * 更新提示语
	 * @param text
	 * @param time
	 */
	public void updatePromptText(String text,int time) {
		if(isFinishing()){
			return;
		}
		Message msg = new Message();
		msg.obj = text;
		// The prompt is posted after time milliseconds.
		messageHandler.sendMessageDelayed(msg, time);
	}
	/**
	 * 开启PIN输入界面
	 * @param listener
	 */
	public void openPINInput(TextCallback listener,String pinStr) {
		// Only one listener is kept, so a later call replaces an earlier one before its PIN
		// arrives.
		pinInputListener = listener;
		UpayPinInputActvitiy.openPininputActivity(SwipeBaseActivity.this,
				pinStr, REQUESTCODE_PININPUT);
	}
	/** 成功获取二磁道数据后执行操作 **/
	protected void onGetEnTrackDo(String enCodeTrack) {
		// 保存刷卡结果
		this.enCodeTrack = enCodeTrack;
		UmpLog.e(TAG, "enCodeTrack:" + this.enCodeTrack);
		// This extra uses the literal key "enCodeTrack". setResultBack later stores the same value
		// under INTENT_KEY_ENCODETRACK ("encodeTrack"), so the result carries it under both keys.
		dataBack.putExtra("enCodeTrack", this.enCodeTrack);

			// 获取位置信息
			location = ((UmpAppliction) getApplicationContext()).getFormatLocation();
			// Only the card-number-only flow finishes here; the other flows wait for further
			// callbacks.
			if (INTENT_TYPE_CARDNO == swipeType) {
				setResultBack();
			}
	}

	/**
	 * 保存密钥更新的时间
	 */
	private void saveKeyUpdatedTime() {
		// The key joins the terminal id and the user's mobile, so each device and user pair keeps
		// its own timestamp. terlId must already be set, which onGetTerIdDo does first.
		String key = terlId + UserManager.getInstantce().getUserMobile();
		String time = SwipeBindController.getCurrentDate();
		SaveDataHelp.saveData(this, key, time);
		UmpLog.i("保存密钥更新时间key:" + key + "时间:" + time);
	}

	/** 获取卡芯片数据后执行操作 **/
	protected void onGetEmvData(String emvData, String cardSerial) {
		this.emvData = emvData;
		this.cardSerial = cardSerial;
		// cardSerial is not put into dataBack here; setResultBack adds it under
		// INTENT_KEY_CARDSERIAL.
		dataBack.putExtra(INTENT_KEY_EMVDATA, emvData);
	}

	protected void onFailedRetryDo(String promptStr) {
		if (isFinishing()) {
			return;
		}
		Message msg = new Message();
		// onUswipeFailedDo sends SWIPEFAILED and a plain prompt leaves what at 0. The handler tells
		// these apart by what.
		msg.what = SIGNFAILED;
		msg.obj = promptStr;
		messageHandler.sendMessage(msg);
	}

	/** 各自实现刷卡错误发生后的提示和操作 **/
	public void onUswipeFailedDo(String promptStr) {
		if (isFinishing()) {
			return;
		}
		Message msg = new Message();
		msg.what = SWIPEFAILED;
		msg.obj = promptStr;
		messageHandler.sendMessage(msg);
	}

	protected void doNextAfterDeviceBindedMobile() {
		// Payment flows mark the bind as done and start the swipe. When isNeedShowMoney is false,
		// an empty amount is sent so the reader does not show the sum. Other flows report
		// RESULT_REQUESTBIND and close.
		if (INTENT_TYPE_BINDANDALL == swipeType
				|| swipeType == INTENT_TYPE_APKPAYMODULE) {
			ISBINDEDSUCCESS = true;
			UmpLog.i("刷卡器上要显示的金额为：" + new String(amount));
			if (isNeedShowMoney) {
				UmpLog.i("需要刷卡器显示金额");
				swipeIf.swipeForPayment(amount);
			} else{
				UmpLog.i("不需要刷卡器显示金额");
				swipeIf.swipeForPayment("".getBytes());
			}
		} else {
			setResultBack(SwipeBaseActivity.RESULT_REQUESTBIND);
			finish();
		}
	}

	/**
	 * 密钥设置成功后执行的操作
	 */
	protected void doKeyUpated() {
		// The timestamp is saved before payment starts, on both the bound "00" route and the
		// APK-module route.
		saveKeyUpdatedTime();
		doNextAfterDeviceBindedMobile();
	}

	/**
	 * 返回成功结果
	 */
	protected void setResultBack() {
		setResultBack(Activity.RESULT_OK);
	}

	public void setResultBack(int resultCode) {
		setResultBack(resultCode, null);
	}

	public void setResultBack(int resultCode, Intent data) {
		// The encrypting prompt appears for every code except RESULT_CANCELED, including RESULT_OK
		// and 200.
		if (resultCode != Activity.RESULT_CANCELED) {
			updatePromptText("正在加密...");
		}
		// 保存刷卡结果
		Intent intent = data == null ? new Intent() : data;
		UmpLog.i(TAG, "刷卡返回数据:--encodeTrack--" + enCodeTrack + "设备号terlId:"
				+ terlId);
		intent.putExtra(INTENT_KEY_CARDPIN, cardPin);
		intent.putExtra(INTENT_KEY_KSN, terlId);
		intent.putExtra(INTENT_KEY_MAC, mac);
		intent.putExtra(INTENT_KEY_LOCATION, location);
		intent.putExtra(INTENT_KEY_TRACENO, traceNo);
		intent.putExtra(INTENT_KEY_ENCODETRACK, enCodeTrack);
		intent.putExtra(INTENT_KEY_DEVICETYPE, deviceType);
		intent.putExtra(INTENT_KEY_RANDOM, randomNumber);
		intent.putExtra(INTENT_KEY_EMVDATA, emvData);
		intent.putExtra(INTENT_KEY_CARDSERIAL, cardSerial);
		// deviceConnectTypeCheckHelp and swipeIf must both be non-null here, because both are
		// dereferenced without a check.
		intent.putExtra(INTENT_KEY_TYPE_BLT,
				deviceConnectTypeCheckHelp.getDeviceType());
		// 返回
		setResult(resultCode, intent);
		// The reader session is stopped before the activity finishes.
		swipeIf.stopSession();
		finish();
	}

	/**
	 * 检测刷卡器类型
	 */
	abstract void startAudioDeviceCheck();

	protected void OnDevicePresentDo() {
		updatePromptText("设备已连接");
		UmpLog.i("swipeType:" + swipeType);
		isNeedSignIn = true;
		// The sign-in flag is reset before readTerminalId so that the next terminal id triggers a fresh
		// sign-in.
		swipeIf.readTerminalId();
	}

	/** 未获取到刷卡器操作提示后执行操作 **/
	protected void showFailedDialog(String promptStr) {
		if (isFinishing()) {
			return;
		}
		// Like the other prompt methods, this returns early while the activity is finishing.
		GlobalUtil.alertDia(this, "提示", promptStr,
				new SwipeCancelClickListener(this), new SwipeBackKeyListener(
						this));
	}

	/** 用户主动取消 **/
	public void cancelOpertaion() {
		// A user cancel goes through setResultBack, so the canceled result still carries every
		// collected extra but shows no prompt.
		setResultBack(Activity.RESULT_CANCELED);
	}

	/** 刷卡失败退出 **/
	public void swipeFaileDo(String errorCode) {
		swipeFaileDo(errorCode, false);
	}

	/**
	 * Unlike setResultBack, this returns only the error code. It stops the session only when the
	 * device is at fault, and otherwise leaves that to onDestroy.
	 */
	public void swipeFaileDo(String errorCode, boolean isDeviceIssued) {
		if (isDeviceIssued) {// 设备有问题强制设备释放
			swipeIf.stopSession();
		}
		Intent data = new Intent();
		data.putExtra(INTENT_KEY_ERRORCODE, errorCode);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	/**
	 * A failure to open the location settings screen is caught and only printed.
	 */
	public static void openLocation_Source_Settings(Context context) {
		try {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns true only for non-null ids that start with "88" or "99". For example, "8800123"
	 * gives true, while "1200123" and null give false.
	 */
	public  static boolean isCanPrintDevice(String posID) {
		if (posID != null) {
			if (posID.startsWith("88")
					|| posID.startsWith("99")) {
				return true;
			} else
				return false;

		} else
			return false;

	}


	/**
	 * 换刷卡设备触发
	 */
	public abstract void changeDeviceType();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE_PININPUT:
			//获得PIN回调
			if(pinInputListener != null) {
				// The PIN is read from data whatever resultCode is, and is only delivered if a
				// listener was set through openPINInput.
				pinInputListener.onResult(UpayPinInputActvitiy.getPinStrFromIntentData(data));
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the back key is consumed, and every other key returns false without reaching
			// super.
			swipeFaileDo(ERRORCODE_CANCELED);
			isConsumed = true;
			break;
		}
		return isConsumed;
	}
}
