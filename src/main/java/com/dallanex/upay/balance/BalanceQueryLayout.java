/*
 * Runs a one-shot card balance query screen: the constructor builds two read-only rows for the
 * card number and balance plus a bottom notice, then launches the card swipe at once.
 * onSwipeResult saves the swipe data in fields, checks it and sends the query through
 * httpController. onRequestSuccess parses the XML reply, shows the card number, then calls
 * showBalance directly or first runs an IC card rewrite whose IcRewriteCallback calls showBalance.
 * Because processIcData reads the fields set in onSwipeResult, a swipe must finish before any
 * reply is handled. Cancellation, bad swipe data, network failure, unparsable replies and failure
 * codes all end the function through exitFunction.
 */
package com.dallanex.upay.balance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.swipe.IcRewriter;
import com.dallanex.upay.swipe.SwipeKeyHelper;
import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SignEncodeUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class BalanceQueryLayout extends DallanexBaseLayout implements SwipeResultInfo, NetListener {

	/**
	 * The hosting activity; this class and ExitDialogListener cast it to FunctionInActivity to
	 * leave the function.
	 */
	Context context;
	/**
	 * Package-private so IcRewriteCallback can close the wait dialog after the rewrite; created in
	 * the constructor with this layout as its listener.
	 */
	UmpHttpController httpController;
	/**
	 * Ids given to the two value EditTexts by createInputRow and looked up again with findViewById
	 * to write the card number and balance.
	 */
	private int cardIdViewId = 0x4001;
	private int balanceViewId = 0x4002;
	/**
	 * Swipe values saved in onSwipeResult and copied into the reply map by processIcData;
	 * posInputType is set by requestBalance instead.
	 */
	private String posId;
	private String traceNo;
	private String location;
	private String posInputType;
	private String encryptedTrack;
	private String cardSerial;
	private String emvData;
	// 刷卡返回的typeBlt
	private int swipeType;
	private final int mode = 1;

	public BalanceQueryLayout(final FunctionInActivity activity) {
		super(activity);
		this.context = activity;
		// 添加标题
		View title = initTitle("", "bk_on", "bk_off", "余额查询");
		this.addView(title);
		// 监听
		Button backBtn = (Button) title.findViewById(id_title_btn);
		backBtn.setOnClickListener(new BackClickListener(this, activity));
		//布局
		RelativeLayout body = new RelativeLayout(activity);
		// These margins (10dp on the sides, 20dp on top) end up on listLay through its later
		// setLayoutParams call, which replaces the L_FW params it gets first.
		RelativeLayout.LayoutParams params = Utils.R_FW();
		params.setMargins(DipPixChange.dip2px(activity, 10),
							DipPixChange.dip2px(activity, 20),
							DipPixChange.dip2px(activity, 10), 0);
		// 内部列表
		LinearLayout listLay = new LinearLayout(activity);
		listLay.setOrientation(LinearLayout.VERTICAL);
		listLay.setLayoutParams(Utils.L_FW());
		listLay.setBackgroundResource(Utils.getDrawableID(activity, "list_bg"));
		// 卡段
		View cardId = createInputRow( "银行卡卡号", this.cardIdViewId, "");
		LinearLayout.LayoutParams cardParams = Utils.L_FW();
		cardParams.setMargins(0, DipPixChange.dip2px(activity, 10), 0,
				DipPixChange.dip2px(activity, 10));
		cardId.setLayoutParams(cardParams);
		listLay.addView(cardId);
		listLay.addView(getDivideLine("list_line",activity));
		// 余额
		View balance = createInputRow( "银行卡余额", this.balanceViewId, "");
		LinearLayout.LayoutParams balanceParams = Utils.L_FW();
		balanceParams.setMargins(0, DipPixChange.dip2px(activity, 10), 0,
				DipPixChange.dip2px(activity, 10));
		balance.setLayoutParams(balanceParams);

		listLay.addView(balance);

		listLay.setLayoutParams(params);
		body.addView(listLay);
		// 底部提示
		RelativeLayout.LayoutParams noticeParams = Utils.R_FW();
		noticeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		noticeParams.setMargins(DipPixChange.dip2px(activity, 10), 0,
				DipPixChange.dip2px(activity, 10),
				DipPixChange.dip2px(activity, 10));
		int noticeTextId = Utils.getStringID(context, "ump_notice_balance_text1");
		View notice = initNoticeView(getResources().getString( noticeTextId));
		notice.setLayoutParams(noticeParams);
		body.addView(notice);
		httpController = new UmpHttpController(activity, this);
		this.addView(body);
		// Registration comes before the swipe activity is started, so this layout is already
		// registered when the swipe result for REQUESTCODE_SWIPE can arrive.
		activity.registOnActivityResult(this);
		Intent it = SwipeBaseActivity.getSwipePayIntent("0".getBytes(), SwipeBaseActivity.INTENT_TYPE_BINDANDALL, activity, "31");
		activity.startActivityForResult(it, ViewManageActivity.REQUESTCODE_SWIPE);
	}

	/**
	 * Builds one horizontal row: a black label takes 1.4 of 4.4 weight units (about 32% of the
	 * width) and a borderless, non-focusable EditText takes the other 3, carrying editViewId so
	 * its text can be set later.
	 */
	private View createInputRow(String name, int editViewId, String hint) {
		LinearLayout bg = new LinearLayout(context);
		bg.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLeft.setMargins(DipPixChange.dip2px(context, 5),
				0, 0, 0);
		paramsLeft.weight = 1.4f;
		TextView textView = new TextView(context);
		textView.setText(name);
		textView.setTextSize(15);
		textView.setTextColor(Color.BLACK);
		textView.setLayoutParams(paramsLeft);

		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsRight.weight = 3f;
		EditText editText = new EditText(context);
		editText.setTextColor(Color.argb(0xff, 65, 105, 255));
		editText.setTextSize(15);
		editText.setPadding(0, 0, 0, 0);
		editText.setFocusable(false);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setHint(hint);
		editText.setId(editViewId);
		editText.setLayoutParams(paramsRight);
		bg.addView(textView);
		bg.addView(editText);
		return bg;
	}

	/**
	 * 查询余额
	 */
	private void requestBalance(String posId, String mac, String traceNo, String location,
			String enTrack, String pin, String deviceType, String randomNumber, String cardSerial,String icData) {
		// posInputType is derived from the IC data and PIN and kept in the field because
		// processIcData copies it into the reply map.
		String posInputType = SwipeBaseActivity.getPosInputType(icData,pin);
		this.posInputType = posInputType;
		ArrayList pairs = null;
		String[][] data = new String[][] { { "mobileId", UserManager.getInstantce().getUserMobile() },
				{ "posLocation", location }, { "traceNo", traceNo }, { "posInputType", posInputType },
				{ "servCode", "14" }, { "posId", posId }, { "fundType", "156" }, { "OSType", "AND" },
				{ "appType", "PER" }, { "enTrack", enTrack }, { "mac", mac }, { "pin", pin },
				{ "uposType", deviceType }, { "icData", icData }, { "cardSerial", cardSerial } };
		// Only when deviceType is "2" are randomNumber and a dataDigest, built from the terminal
		// data loaded for posId and the swipe values, merged into the parameters.
		if ("2".equals(deviceType)) {
			String terminalData = SwipeKeyHelper.loadTerminalData(posId, context);
			String dataDigest = SignEncodeUtil.getWaitDigestStr(context,posId, traceNo, location,"", "", enTrack, "", terminalData);
			String[][] addData = new String[][] { { "randomNumber", randomNumber }, { "dataDigest", dataDigest } };
			data = GlobalUtil.unite(addData, data);
		}
		// The pairs are built under the code "401014" and sent with request id 1; the reply comes
		// back through onRequestSuccess or onRequestFailure.
		pairs = HttpDataReqUtil.getReqPairs("401014", data);
		httpController.httpRequest(1, pairs);
	}

	/**
	 * Called either directly from onRequestSuccess or from IcRewriteCallback after the IC rewrite,
	 * whether the rewrite worked or not.
	 */
	final void showBalance(Map rep) {
		String amount = "";
		// Only retCode "0000" shows the balance; any other code ends the function and shows a
		// failure toast.
		if (rep.get("retCode").equals("0000")) {
			// The amount arrives in hundredths: "12345" moved two places left gives 123.45, which
			// amount2Str then formats before the yuan sign is stripped.
			amount = "" + new BigDecimal((String) rep.get("amount")).movePointLeft(2);
			amount = GlobalUtil.amount2Str(amount).replaceAll("￥", "");
			((EditText) findViewById(this.balanceViewId)).setText(amount);
		} else {
			((FunctionInActivity)context).exitFunction();
			GlobalUtil.showToast(context, "对不起，查询余额失败");
		}
	}

	/**
	 * Starts the IC card rewrite with the EMV data and swipe type saved by onSwipeResult; the wait
	 * dialog stays open until IcRewriteCallback closes it.
	 */
	protected void processIcData(Map rep) {
		// 返回中带有icData时进行IC卡回写
		IcRewriter icWriter = new IcRewriter((Activity) activity, new IcRewriteCallback(this, rep), emvData,
				swipeType);
		// The reply's icData is Base64 text; the decoded bytes are what the rewriter receives.
		byte[] data = Base64.decode((String) rep.get("icData"));
		// IcRewriteCallback holds this same map object, so the keys added here are present when
		// showBalance later reads it.
		rep.put("posLocation", this.location);
		rep.put("posInputType", this.posInputType);
		rep.put("traceNo", this.traceNo);
		rep.put("posId", this.posId);
		// tradeTime is replaced by tradeDate followed by the old tradeTime, so "0315" and "142530"
		// give "0315142530".
		rep.put("tradeTime", ((String) rep.get("tradeDate")) + ((String) rep.get("tradeTime"))); // 组装交易时间
		rep.put("enTrack", encryptedTrack);
		rep.put("merId", UserManager.getInstantce().getMerId());
		rep.put("cardSerial", this.cardSerial);
		icWriter.startRewrite((String) rep.get("retCode"), data, rep, 0);
	}

	/**
	 * Returns true only when both encodeTrack and mac are non-empty; TextUtils.isEmpty treats null
	 * and "" alike.
	 */
	public boolean isSwipeDataValid(String mac, String encodeTrack, String pinBlock) {
		boolean result = false;
		if (!TextUtils.isEmpty(encodeTrack) && !TextUtils.isEmpty(mac)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onRequestFailure(QueuedRequest req) {
		((FunctionInActivity)context).exitFunction();
		GlobalUtil.showToast(context, "网络超时,查询余额失败");
	}

	@Override
	public void onRequestSuccess(QueuedRequest req) {
		// Nothing is done once the activity is finishing, so no view is touched after the function
		// has closed.
		if(((FunctionInActivity)context).isFinishing()){
			return;
		}
		UmpLog.i("IndexView", req.result.toString());
		Map rep = null;
		// An unparsable reply is handled like a failed query: the function exits and a toast is
		// shown.
		try {
			rep = HttpDataRecUtil.xmlDataToMap(req.result.toString());
		} catch (Exception e) {
			((FunctionInActivity)context).exitFunction();
			GlobalUtil.showToast(context, "对不起，查询余额失败");
			e.printStackTrace();
			return;
		}
		// 显示部分卡信息
		if (!TextUtils.isEmpty((String) rep.get("cardId"))) {
			((EditText) findViewById(this.cardIdViewId)).setText((String) rep.get("cardId"));
		}
		// 判断是否需要IC回写，需要的话后续会走回写交易
		if (TextUtils.isEmpty((String) rep.get("icData"))) {
			// Without icData the query is complete, so the wait dialog closes and the result shows
			// now; otherwise processIcData continues with the rewrite.
			UmpLog.i("不需要回写,直接去判断返回码");
			httpController.closeWaiteDialog();
			showBalance(rep);
		} else {
			processIcData(rep);
		}
	}

	@Override
	public void onSwipeResult(int requestCode, int resultCode, Intent data) {
		// Cancelling and the RESULT_CANLEBINDED result both leave the function without sending any
		// request.
		if (resultCode == Activity.RESULT_CANCELED) {
			((FunctionInActivity)context).exitFunction();
		} else if (resultCode == SwipeBaseActivity.RESULT_CANLEBINDED) {
			((FunctionInActivity)context).exitFunction();
		} else {
			String traceNo = data.getStringExtra("traceNo");
			String encodeTrack = data.getStringExtra("encodeTrack");
			String posId = data.getStringExtra("posId");
			String mac = data.getStringExtra("mac");
			String loc = data.getStringExtra("location");
			String pin = data.getStringExtra("pin");
			String cardSerial = data.getStringExtra("cardSerial");
			String emvData = data.getStringExtra("emvData");
			data.getStringExtra("merId");
			String deviceType = data.getStringExtra("deviceType");
			String randomNumber = data.getStringExtra("random");
			// typeBlt falls back to -1 when the extra is absent.
			int typeBlt = data.getIntExtra("typeBlt", -1);
			// These fields must be set before the request goes out, since processIcData reads them
			// when the reply arrives.
			this.traceNo = traceNo;
			this.encryptedTrack = encodeTrack;
			this.posId = posId;
			this.location = loc;
			this.cardSerial = cardSerial;
			this.emvData = emvData;
			this.swipeType = typeBlt;
			// 清除上次返回的卡号
			((EditText) findViewById(this.cardIdViewId)).setText("");
			// The emvData extra is sent as the request's icData; on invalid data the alert's
			// button exits through ExitDialogListener.
			if (isSwipeDataValid(mac, encodeTrack, pin)) {
				httpController.showProgress("正在查询余额请稍候...", true);
				requestBalance(posId, mac, traceNo, loc, encodeTrack, pin, deviceType, randomNumber, cardSerial, emvData);
			} else {
				GlobalUtil.alertDia(context, "提示", "刷卡器超时卡信息读取失败，请重试", new ExitDialogListener(
						BalanceQueryLayout.this));
			}
		}
	}
}
