/*
 * Form view shown inside FunctionInActivity's view stack after a payment. It prefills the name and
 * mobile fields from the payment data map. submitSignUp validates four inputs and sends one
 * request, whose reply comes back to onRequestSuccess. On retCode "0000" it merges the payment
 * data with the submitted values and forwards to QuickSignUpResultView without saving this form on
 * the stack, so backing out of the result skips the form. The title back button calls
 * activity.backView directly.
 */
package com.dallanex.upay.decodepay;

import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 付款后快速签约（银行卡资金归集签约）：填写姓名、身份证号、银行卡号和手机号，提交签约请求，
 * 成功后进入签约单页面 QuickSignUpResultView。
 */
public class QuickSignUpView extends DallanexBaseLayout implements NetListener {

	/** 签约请求的交易码（代码中没有现成的交易码，由服务端约定） */
	public static final String FUNCODE_QUICKSIGN = "404015";
	/**
	 * Matched against requestId in onRequestSuccess.
	 */
	private static final int REQ_QUICKSIGN = 415;

	final FunctionInActivity activity;
	/** 付款结果数据，签约单从中取收款商户名称 */
	private Map dataMap;
	/** 付款时的签名，签约单上显示 */
	private Bitmap nameBmp;
	/**
	 * This view is the controller's listener.
	 */
	private UmpHttpController httpController;

	EditText nameEt;
	EditText identityEt;
	EditText cardEt;
	EditText mobileEt;
	/** 本次提交的签约数据，成功后带到签约单 */
	private Map signData;

	public QuickSignUpView(FunctionInActivity activity, Map dataMap, Bitmap nameBmp) {
		super(activity);
		this.activity = activity;
		this.dataMap = dataMap;
		this.nameBmp = nameBmp;
		httpController = new UmpHttpController(activity, this);
		// initView reads dataMap, so the fields are assigned before it is called.
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		View titleView = getTopTitleView(activity, "快速签约");
		// 标题返回键回到付款结果页，而不是功能首页
		Button backBtn = (Button) titleView.findViewById(Utils.getIdID(activity, "backBtnBt"));
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// backView pops the most recently saved view; if nothing was saved, the activity
				// finishes.
				activity.backView();
			}
		});
		addView(titleView);

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = Utils.L_FF();
		lp.setMargins(DipPixChange.dip2px(activity, 10), 0, DipPixChange.dip2px(activity, 10), 0);
		ll.setLayoutParams(lp);

		TableLayout table = new TableLayout(activity);
		table.setBackgroundResource(Utils.getDrawableID(activity, "list_bg"));
		// Column 1 holds the values and edit fields; it stretches and shrinks so long text stays
		// within the row width.
		table.setColumnStretchable(1, true);
		table.setColumnShrinkable(1, true);
		LinearLayout.LayoutParams lpTable = Utils.L_FW();
		lpTable.setMargins(DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(activity, 20), DipPixChange.dip2px(activity, 10), 0);
		table.setLayoutParams(lpTable);

		// 签约商户（只读）
		TableRow merRow = getTextAndTextTableRow(activity);
		setTextAndText(merRow, "签约商户", (String) dataMap.get("receMerName"));
		table.addView(merRow);
		table.addView(getDivideLine("list_line", activity));

		TableRow nameRow = getTextAndEditTableRow(activity);
		nameEt = setTextAndEdit(nameRow, "姓名", "请输入持卡人姓名");
		String userName = (String) dataMap.get("userName");
		// The field is prefilled only when the payment data has a non-empty name; otherwise the
		// hint shows.
		if (!TextUtils.isEmpty(userName)) {
			nameEt.setText(userName);
		}
		table.addView(nameRow);
		table.addView(getDivideLine("list_line", activity));

		TableRow identityRow = getTextAndEditTableRow(activity);
		identityEt = setTextAndEdit(identityRow, "身份证号", "请输入身份证号码");
		identityEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		table.addView(identityRow);
		table.addView(getDivideLine("list_line", activity));

		TableRow cardRow = getTextAndEditTableRow(activity);
		cardEt = setTextAndEdit(cardRow, "银行卡号", "请输入银行卡号");
		cardEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		table.addView(cardRow);
		table.addView(getDivideLine("list_line", activity));

		TableRow mobileRow = getTextAndEditTableRow(activity);
		mobileEt = setTextAndEdit(mobileRow, "手机号码", "请输入手机号码");
		mobileEt.setInputType(InputType.TYPE_CLASS_PHONE);
		String mobileId = (String) dataMap.get("mobileId");
		if (!TextUtils.isEmpty(mobileId)) {
			mobileEt.setText(mobileId);
		}
		table.addView(mobileRow);

		Button signBtn = GlobalUtil.getNextStepButton(activity);
		signBtn.setText("提交签约");
		signBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSignUp();
			}
		});
		LinearLayout.LayoutParams lpBtn = Utils.L_FW();
		lpBtn.setMargins(DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(activity, 10), 0);
		signBtn.setLayoutParams(lpBtn);

		ll.addView(table);
		ll.addView(signBtn);
		addView(ll);
	}

	/**
	 * 校验输入后发送签约请求
	 */
	final void submitSignUp() {
		String userName = nameEt.getText().toString().trim();
		String identityCode = identityEt.getText().toString().trim();
		// Spaces are removed from the card number, including inner ones: "1234 5678 9012" gives
		// "123456789012".
		String bankAccount = cardEt.getText().toString().replace(" ", "");
		String mobileId = mobileEt.getText().toString().trim();
		// 校验失败时各检查方法自己提示
		if (!GlobalUtil.checkName(activity, userName)
				|| !GlobalUtil.checkIdentity(activity, identityCode)
				|| !GlobalUtil.checkCardNumber(activity, bankAccount)) {
			// The checks short-circuit, so only the first failing check shows its message.
			return;
		}
		// validateMoblie shows no message of its own, so the toast is shown here.
		if (!GlobalUtil.validateMoblie(mobileId)) {
			GlobalUtil.showToast(activity, "请输入正确的手机号码");
			return;
		}
		// The submitted values are saved before sending, so the reply handler merges what was
		// actually sent even if the fields are edited later.
		signData = new HashMap();
		signData.put("userName", userName);
		signData.put("identityCode", identityCode);
		signData.put("bankAccount", bankAccount);
		signData.put("mobileId", mobileId);

		httpController.showProgress("正在提交签约，请稍候...", false);
		// A new trace number is generated for every submission; the merchant, payment and pos ids
		// come from the payment data.
		String[][] params = {
				{ "mobileId", mobileId },
				{ "userName", userName },
				{ "identityCode", identityCode },
				{ "bankAccount", bankAccount },
				{ "receMerId", (String) dataMap.get("receMerId") },
				{ "upayTradeNo", (String) dataMap.get("upayTradeNo") },
				{ "posId", (String) dataMap.get("posId") },
				{ "traceNo", GlobalUtil.getPostRpid() },
				{ "posLocation", ((UmpAppliction) activity.getApplication()).getFormatLocation() },
				{ "OSType", "AND" },
				{ "appType", "PER" } };
		ArrayList reqPairs = HttpDataReqUtil.getReqPairs(FUNCODE_QUICKSIGN, params);
		httpController.httpRequest(REQ_QUICKSIGN, reqPairs);
	}

	@Override
	public void onRequestFailure(QueuedRequest request) {
		// No dialog is shown once the activity is finishing.
		if (!activity.isFinishing()) {
			httpController.closeWaiteDialog();
			GlobalUtil.alertDia(activity, "提示", "网络连接超时");
		}
	}

	@Override
	public void onRequestSuccess(QueuedRequest request) {
		if (activity.isFinishing()) {
			return;
		}
		httpController.closeWaiteDialog();
		// Replies to any other request id are dropped after the dialog has been closed.
		if (request.requestId != REQ_QUICKSIGN) {
			return;
		}
		UmpLog.i("签约返回", (String) request.result);
		Map map = HttpDataRecUtil.xmlDataToMap((String) request.result);
		if ("0000".equals(map.get("retCode"))) {
			// 付款数据加上签约数据交给签约单；签约表单不入栈，签约单返回时回到付款结果页
			Map resultMap = new HashMap(dataMap);
			resultMap.putAll(signData);
			activity.ForwardView(new QuickSignUpResultView(activity, nameBmp, resultMap), false);
		} else {
			// The server's retMsg is shown and the form stays open for another try.
			GlobalUtil.alertDia(activity, "提示", (String) map.get("retMsg"));
		}
	}
}
