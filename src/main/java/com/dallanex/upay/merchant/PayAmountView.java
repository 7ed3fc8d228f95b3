/*
 * Payment-entry screen that builds a form of payee, amount, payer mobile and memo, loads the
 * user's contracted merchants on creation and fills the payee from them. Server replies return
 * through onRequestSuccess and onRequestFailure, keyed by request id: 21456 carries the merchant
 * list from queryBoundMerchants and 21455 the reply to sendPayRequest. When OnGetTerminal supplies
 * a terminal id, the amount is converted to fen, collected with the merchant and memo into
 * formFields, and sent. A successful reply completes formFields and forwards to ConfirmView, while
 * activity results reach onSwipeResult, registered in the constructor and again before opening
 * merchant binding.
 */
package com.dallanex.upay.merchant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallanex.upay.AtronConnecter;
import com.dallanex.upay.AtronConnecter.OnGetTerminalListener;
import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.DallanexBindMerActivity;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.MerChantListBean;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.decodepay.ConfirmView;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayAmountView extends DallanexBaseLayout implements OnGetTerminalListener, SwipeResultInfo, NetListener{
	AtronConnecter atronConnecter;
	/**
	 * Replaced on every initComponents call; it sends each request, shows and closes the progress
	 * dialog, and reports replies to this view as its NetListener.
	 */
	UmpHttpController httpController;
	private String deviceSerial;
	private String cardTrack;
	private String cardNumber;
	/**
	 * Set by OnGetTerminal on success; traceNo is taken fresh from GlobalUtil.getPostRpid for each
	 * attempt.
	 */
	private String posId;
	private String traceNo;
	private String operatorId;
	private String sessionId;
	/**
	 * Arrow image in the payee row; setArowShowAndEdit shows it when several merchants can be
	 * chosen.
	 */
	private View arrowView;
	final FunctionInActivity activity;
	/**
	 * Payee field, showing the selected merchant as id and name separated by a space.
	 */
	EditText payeeEdit;
	/**
	 * Stays null until a merchant list arrives from the 21456 reply or a binding result;
	 * MerListClickListener treats null as not yet loaded and queries again.
	 */
	public ArrayList merChantList;
	/**
	 * Set only by selectMerchant; OnGetTerminal reads its id and name, so a payment needs a
	 * merchant chosen first.
	 */
	private MerChantListBean selectedMerchant;
	private ContextHolder contextHolder;

	private static int requestCodePrimary = 0x1001;
	private static int requestCodeSecondary = 0x1002;
	private TextView noticeView;
	private SharedPreferences merInfoPrefs;

	/**
	 * Full-width vertical layout with 10dp side margins and a 20dp top margin, converted to pixels
	 * for the device.
	 */
	private LinearLayout createVerticalLayout(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = DipPixChange.dip2px(context, 10);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin * 2;
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	public PayAmountView(FunctionInActivity activity) {
		super(activity);
		this.activity = activity;
		merInfoPrefs = activity.getSharedPreferences("merinfo",
				Context.MODE_PRIVATE);
		// Must come before queryBoundMerchants, which needs httpController and whose reply fills
		// the payee field that buildLayout creates.
		initComponents(activity);
		queryBoundMerchants();
		activity.registOnActivityResult(this);
	}

	/**
	 * Amount in fen as a decimal string, for example 1234 for 12.34 yuan; set by OnGetTerminal and
	 * subtracted from the 21455 reply's amount to get the service charge.
	 */
	private String amountFen;
	/**
	 * Values handed to ConfirmView; created fresh in OnGetTerminal and completed with server
	 * fields on a successful 21455 reply.
	 */
	private Map formFields;
	/**
	 * onSwipeResult calls this again on result RESULT_BINDEDMERCHANT, after removing the old
	 * views. Each call creates a new httpController and ContextHolder and runs buildLayout on this
	 * view again.
	 */
	private void initComponents(FunctionInActivity activity) {
		httpController = new UmpHttpController(activity, this);
		contextHolder = new ContextHolder(activity);
		buildLayout();
	}

	/**
	 * Sends transaction 404003 under request id 21455 with posId, traceNo, posInputType,
	 * receMerId, memo and amount, plus fixed OSType and appType values, the UserManager mobile and
	 * the application's formatted location.
	 */
	private void sendPayRequest(String sessionId, String traceNo,
			String posId, String appType, String posInputType,
			String cardSn, String cardNo, String operatorId,
			String cardTrack, String payeeId, String receMerId,
			String formatMobileID, String memo, String amount) {
		String[][] values = {{"posId",posId},{"traceNo",traceNo},{"OSType","AND"},{"appType","PER"},
				{"posInputType",posInputType},{"receMerId",receMerId},{"mobileId",UserManager.getInstantce().getUserMobile()},
				{"memo",memo},{"amount",amount},
				{"posLocation",((UmpAppliction)activity.getApplication()).getFormatLocation()}};
		ArrayList params = HttpDataReqUtil.getReqPairs("404003",values);

		httpController.httpRequest(21455, params);
	}

	/**
	 * Chooses the payee by list size: a null or empty list asks the user to sign up with a
	 * merchant, one entry is selected and locked, and several select the saved merchant or else
	 * the first, leaving the choice open. For example, list [A, B] with B's id saved selects B
	 * with the arrow shown.
	 */
	void handleMerchantList(ArrayList merchantList) {
		int merCount;
		if (merchantList != null)
			merCount = merchantList.size();
		else
			merCount = 0;
		if (merCount == 0) {
			UmpLog.i("0,跳转到绑定页面");
			showUnboundDialog();
		} else if (merCount == 1) {
			UmpLog.i("1.直接显示商户，并且选择商户不可以点击");
			selectMerchant((MerChantListBean) merchantList.get(0), false);
			setArowShowAndEdit(false);
		} else {
			UmpLog
					.i(">1.显示历史商户，或者第一个商户，并且上选择商户可以 点击");
			MerChantListBean existMerchant = findBoundMerchant(merchantList);
			if (existMerchant == null) {
				existMerchant = (MerChantListBean) merchantList.get(0);
			}
			selectMerchant(existMerchant, true);
			setArowShowAndEdit(true);
		}
	}

	/**
	 * Reads the merchant id that selectMerchant saved for the current user mobile and returns the
	 * first list entry with that id, or null when nothing is saved or no entry matches.
	 */
	private MerChantListBean findBoundMerchant(ArrayList merchantList) {
		String boundMerchantId = MerchantDataStore.loadMerchantData(activity,
				UserManager.getInstantce().getUserMobile());
		if (!TextUtils.isEmpty(boundMerchantId)) {
			for (Iterator it = merchantList.iterator(); it.hasNext();) {
				MerChantListBean merchant = (MerChantListBean) it.next();
				if (boundMerchantId.equals(merchant.getMerId())) {
					return merchant;
				}
			}
		}
		return null;
	}

	/**
	 * Shows a progress dialog and sends transaction 404012 with the user's mobile under id 21456;
	 * both reply callbacks close the dialog unless the activity is finishing.
	 */
	final void queryBoundMerchants() {
		httpController.showProgress("正在获取已签约商户信息", true);
		ArrayList params = HttpDataReqUtil.getReqPairs("404012",new String[][]{
			{"mobileId",UserManager.getInstantce().getUserMobile()}});
		httpController.httpRequest(21456, params);
	}

	/**
	 * Assigned in buildLayout, so each rebuild through initComponents replaces them with new
	 * fields.
	 */
	EditText amountEdit;
	EditText mobileEdit;
	EditText memoEdit;
	private View buildLayout() {
		setOrientation(LinearLayout.VERTICAL);
		View topTitleView = getTopTitleView(activity, "我要付款");
		addView(topTitleView);
		// Looked up inside this layout, so the title view must already be added; its back button
		// is turned into the add button that opens merchant binding.
		Button backBtn = (Button) findViewById(Utils
				.getIdID(activity, "backBtnBt"));
		backBtn.setText("新增");
		backBtn.setOnClickListener(new BindMerClickListener(this));
		backBtn.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams lp = Utils.L_FF();
		lp.setMargins(DipPixChange.dip2px(activity, 10), 0, DipPixChange
				.dip2px(activity, 10), 0);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setFillViewport(true);
		scrollView.setLayoutParams(lp);
		View noticeComponent = initNoticeView(activity.getResources().getString(
				Utils.getStringID(activity, "ump_notice_getpay_text1")));
		noticeView = (TextView) noticeComponent.findViewById(id_notice_txt);

		LinearLayout mainLayout = createVerticalLayout(activity);

		TableLayout receiverUi = new TableLayout(activity);
		receiverUi.setColumnStretchable(1, true);
		receiverUi.setColumnShrinkable(1, true);
		receiverUi.setBackgroundResource(Utils.getDrawableID(activity,
				"list_bg"));
		LinearLayout.LayoutParams tableReceiverRowLayoutParams = Utils.L_FW();
		tableReceiverRowLayoutParams.setMargins(0, DipPixChange.dip2px(activity,
				10), 0, 0);

		receiverUi.setLayoutParams(tableReceiverRowLayoutParams);
		// 收款方
		TableRow tableRow;
		tableRow = getTextEditAndArrowTableRow(activity);
		setTextAndEdit(tableRow, "    收款方", "请选择收款方");
		payeeEdit = (EditText) tableRow.findViewById(Utils.getIdID(activity,
				"inputEditEt"));
		arrowView = (ImageView) tableRow.findViewById(Utils.getIdID(activity,
				"inputEditArowIv"));
		// Not focusable, so tapping does not raise the keyboard and the click goes to
		// MerListClickListener instead of editing.
		payeeEdit.setFocusable(false);
		payeeEdit.setOnClickListener(new MerListClickListener(this));
		receiverUi.addView(tableRow);
		mainLayout.addView(receiverUi);

		TableLayout table = new TableLayout(activity);
		table.setColumnStretchable(1, true);
		table.setColumnShrinkable(1, true);
		table.setBackgroundResource(Utils.getDrawableID(activity, "list_bg"));
		TableLayout.LayoutParams tableRowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		tableRowLayoutParams.setMargins(0, DipPixChange.dip2px(activity, 10),
				0, 0);
		table.setLayoutParams(tableRowLayoutParams);
		// 付款金额
		tableRow = getTextAndEditTableRow(activity);
		View tv = tableRow.findViewById(Utils.getIdID(activity,
				"inputUnitTv"));
		tv.setVisibility(View.VISIBLE);
		amountEdit = setTextAndEdit(tableRow, "付款金额", "请输入付款金额");
		// Allows digits and a decimal point only; AmountTextWatcher then trims the text to the
		// allowed digit counts.
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		amountEdit.setFocusableInTouchMode(true);
		amountEdit.setFocusable(true);
		amountEdit.clearFocus();
		amountEdit.addTextChangedListener(new AmountTextWatcher(this));
		table.addView(tableRow);

		// 分割线
		table.addView(getDivideLine("list_line", activity));
		// 手机
		tableRow = getTextAndEditTableRow(activity);
		mobileEdit = setTextAndEdit(tableRow, "付款手机", "请输入手机号");
		// Prefilled with the user's mobile and disabled, so the payer mobile that OnGetTerminal
		// sends is this value rather than typed input.
		mobileEdit.setText(UserManager.getInstantce().getUserMobile());
		mobileEdit.setEnabled(false);
		mobileEdit.setFocusable(false);
		mobileEdit.setFocusableInTouchMode(false);
		mobileEdit.setOnTouchListener(new MobileFieldTouchListener(this));
		table.addView(tableRow);

		tableRow = getTextAndEditTableRow(activity);
		tableRow.setVisibility(View.GONE);
		table.addView(tableRow);

		// 分割线
		table.addView(getDivideLine("list_line", activity));
		// 备注
		tableRow = getTextAndEditTableRow(activity);
		memoEdit = setTextAndEdit(tableRow, "备注", "请输入备注");
		memoEdit.setSingleLine();
		memoEdit.setOnTouchListener(new MemoFieldTouchListener(this));
		table.addView(tableRow);
		mainLayout.addView(table);

		// button
		Button button = GlobalUtil.getNextStepButton(activity);
		button.setOnClickListener(new BindSubmitListener(this));// 确认按钮
		mainLayout.addView(button);
		// noitce
		int dip10 = DipPixChange.dip2px(activity, 10);
		RelativeLayout rootLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rlp = Utils.R_FW();
		rlp.setMargins(0, 0, 0, dip10);
		// Pins the notice to the bottom of its RelativeLayout, 10dp above the edge.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		noticeComponent.setLayoutParams(rlp);
		rootLayout.addView(noticeComponent);
		mainLayout.addView(rootLayout);
		scrollView.addView(mainLayout);

		addView(scrollView);

		return this;
	}

	/**
	 * Confirmation prompt shown when no merchant is bound; the second listener only dismisses the
	 * dialog.
	 */
	private void showUnboundDialog() {
		GlobalUtil.alertDia(activity, "提示", "您还未与任何商户签约，是否前往签约？",
				new DismissRetryListener(this), new DismissClickListener(this), true);
	}

	/**
	 * Rewrites the amount text through GlobalUtil.FormatYuan and sets empty text back to empty;
	 * each setText also passes through AmountTextWatcher.
	 */
	final void formatAmountField() {
		String amount = amountEdit.getText().toString();
		if ("".equals(amount)) {
			amountEdit.setText("");
		} else {
			amountEdit.setText(GlobalUtil.FormatYuan(amount));
		}
	}

	/**
	 * onSwipeResult treats request code REQ_BINDACTIVITY as a binding result.
	 */
	final void openBindMerchant() {
		Intent intent = new Intent(activity, DallanexBindMerActivity.class);
		// 确认页刷卡时会换掉结果监听，这里重新登记，签约结果才能回到本页刷新商户列表
		activity.registOnActivityResult(this);
		activity.startActivityForResult(intent, ViewManageActivity.REQ_BINDACTIVITY);
	}

	/**
	 * True shows the arrow and enables the payee field; false hides the arrow as INVISIBLE,
	 * keeping its space, and disables the field. Each setter runs only when the state differs, and
	 * null views are skipped.
	 */
	private void setArowShowAndEdit(boolean state) {
		if (arrowView != null) {
			if (state) {
				if (arrowView.getVisibility() != View.VISIBLE)
					arrowView.setVisibility(View.VISIBLE);
			} else {
				if (arrowView.getVisibility() == View.VISIBLE)
					arrowView.setVisibility(View.INVISIBLE);
			}
		}
		if (payeeEdit != null) {
			if (state) {
				if (!payeeEdit.isEnabled()) {
					payeeEdit.setEnabled(true);
				}
			} else {
				if (payeeEdit.isEnabled()) {
					payeeEdit.setEnabled(false);
				}
			}
		}
	}

	@Override
	public void OnGetTerminal(String posId, String aid, int resultCode) {
		// A resultCode of 1 or an empty posId counts as failure: the wait dialog closes and the
		// code is posted to ConnectFailHandler, which alerts only for 1, so an empty posId with
		// another code just closes the dialog.
		if (resultCode == 1 || TextUtils.isEmpty(posId)) {
			httpController.closeWaiteDialog();
			handler.sendEmptyMessage(resultCode);
		} else {
			this.posId = posId;
			traceNo = GlobalUtil.getPostRpid();
			long fen;
			try {
				// Converts yuan to fen, so 12.34 gives 1234, while longValue cuts off a third
				// decimal, so 12.345 gives 1234. Empty or non-numeric text throws
				// NumberFormatException, caught below, and no request is sent.
				BigDecimal amount = new BigDecimal(amountEdit.getText()
						.toString().trim());
				fen = amount.multiply(new BigDecimal(100)).longValue();
			} catch (RuntimeException e) {
				e.printStackTrace();
				Toast.makeText(activity, "金额输入格式错误，请重试",
						Toast.LENGTH_LONG).show();
				return;
			}
			amountFen = fen + "";
			formFields = new HashMap();
			formFields.put("posId", posId);
			formFields.put("amount", amountFen);
			formFields.put("terminalId", SaveDataHelp.readData(
					activity, "UmpterminalId"));
			formFields.put("traceNo", traceNo);

			formFields.put("receMerId", selectedMerchant.getMerId());
			formFields.put("receMerName", selectedMerchant.getMerName());
			formFields.put("mobileId", mobileEdit.getText()
					.toString());
			formFields.put("bz", memoEdit.getText()
					.toString());
			sendPayRequest(sessionId,
					traceNo,
					posId,
					"APK",
					"901",
					deviceSerial,
					cardNumber,
					operatorId,
					cardTrack,
					UserManager.getInstantce().getMerId(),
					selectedMerchant.getMerId(),
					mobileEdit.getText().toString(),
					memoEdit.getText().toString(), amountFen);
		}
	}

	/**
	 * Set by ConnectFailHandler when it shows the connect-failure alert and cleared by
	 * ResetConnectFlagListener when that alert's button is clicked; repeated failures add no extra
	 * alerts in between.
	 */
	boolean connectFailShown = false;
	private Handler handler = new ConnectFailHandler(this);

	/**
	 * Does nothing when no connector is set.
	 */
	public void releaseTerminal() {
		if (atronConnecter != null)
			atronConnecter.releaseDevice();
	}

	/**
	 * 选择收款方
	 */
	public void selectMerchant(MerChantListBean info, boolean editable) {
		// For example, id 1001 with name Shop gives the text 1001 Shop.
		payeeEdit.setText(info.getMerId() + " " + info.getMerName());
		selectedMerchant = info;
		if (payeeEdit.isEnabled() != editable)
			payeeEdit.setEnabled(editable);
		// Saved per user mobile, so findBoundMerchant can restore this choice when a later list
		// has several merchants.
		MerchantDataStore.saveMerchantData(activity, info.getMerId(),
				UserManager.getInstantce().getUserMobile());
	}

	// 根据result中的结果显示对应的提示
	public void showErrorDialog(String msg) {
		GlobalUtil.alertDia(activity, new EmptyPositiveClickListener(this), new EmptyNegativeClickListener(this), msg, false);
	}

	/**
	 * Checks the payee, then that an amount is present, then its format and positivity, toasting
	 * the first failure and returning false; an amount of 0.00 is rejected by one of the last two
	 * checks. The || short-circuits, so BigDecimal parses only text that isValideAmount accepted.
	 */
	protected boolean validateInput(String payeeText, String amountText) {
		if (TextUtils.isEmpty(payeeText)) {
			GlobalUtil.showToast(activity, "请选择收款方");
			return false;
		}
		if (TextUtils.isEmpty(amountText)) {
			GlobalUtil.showToast(activity, "请输入金额");
			return false;
		}
		if (!GlobalUtil.isValideAmount(amountText)
				|| new BigDecimal(amountText).doubleValue() <= 0) {
			GlobalUtil.showToast(activity, "金额输入格式错误，请重试");
			return false;
		}
		return true;
	}

	@Override
	public void onRequestFailure(QueuedRequest request) {
		// Once the activity is finishing, no dialog is shown or closed.
		if (activity.isFinishing()) {
			return;
		}
		httpController.closeWaiteDialog();
		UmpLog.i("PayAmountView", (String) request.result);

		switch (request.requestId) {
		// 已签约商户查询（21456，queryBoundMerchants 的请求号）失败时可重试或关闭；其他请求号
		// 失败时弹出通用的请求失败提示。
		case 21456:
			GlobalUtil.alertDia(activity, new BindRebindListener(this),
					new FinishPageListener(this), true);
			break;
		default:
			GlobalUtil.alertHttpRequestFailure(activity);
			break;
		}
	}

	@Override
	public void onRequestSuccess(QueuedRequest request) {
		if (activity.isFinishing()) {
			return;
		}
		httpController.closeWaiteDialog();
		String resultStr = (String) request.result;

		UmpLog.i("PayAmountView", resultStr);
		// Ids other than 21456 and 21455 fall through the switch and are ignored.
		switch (request.requestId) {
			case 21456:
				Map map;
				try {
					// An unparseable reply shows a data error and leaves merChantList unchanged.
					map = HttpDataRecUtil.getBindedMerList(resultStr);
				} catch (Exception e) {
					e.printStackTrace();
					GlobalUtil.alertDia(activity, "", "服务器返回数据出错");
					break;
				}
				String retCode = (String) map.get("retCode");
				// On 0000 the merInfos string becomes the new merChantList and picks the payee;
				// any other code shows retMsg in an error dialog.
				if ("0000".equals(retCode)) {
					String merchantInfo = (String) map.get("merInfos");
					merChantList = HttpDataRecUtil.parseMerIdentify(merchantInfo);
					handleMerchantList(merChantList);
				} else {
					String resultMessage = (String) map.get("retMsg");
					showErrorDialog(resultMessage);
				}
				break;
			case 21455:
				httpController.closeWaiteDialog();
				UmpLog.i("IndexView", request.result.toString());
				Map resultMap = HttpDataRecUtil.xmlDataToMap(resultStr);
				String resultRetCode = (String) resultMap.get("retCode");

				if ("0000".equals(resultRetCode)) {
					String amount = (String) resultMap.get("amount");
					// The service charge in fen is the server's total minus the entered amount;
					// for example, 1240 returned for amountFen 1234 gives 6.
					long serviceCharge = Long.parseLong(amount)
							- Long.parseLong(amountFen);
					String srcFlow = (String) resultMap.get("tradeFlowNo");
					String orderNo = (String) resultMap.get("orderNo");
					String creditFee = (String)resultMap.get("creditFee");
					String debitFee = (String)resultMap.get("debitFee");

					// srcFlow and tradeFlowNo both get the reply's tradeFlowNo.
					formFields.put("srcFlow", srcFlow);
					formFields.put("serviceCharge", serviceCharge
							+ "");
					formFields.put("tradeFlowNo", srcFlow);
					formFields.put("orderNo", orderNo);
					formFields.put("debitFee", debitFee);
					formFields.put("creditFee", creditFee);
					formFields.put("amount", amountFen);
					formFields.put("", "");
					activity.ForwardView(new ConfirmView(activity,
							formFields, false));
				} else {
					GlobalUtil.alertDia(activity, "", "查询服务费失败");
				}
				break;

		}
	}

	/**
	 * Handles binding results for REQ_BINDACTIVITY and result codes from any other request.
	 */
	@Override
	public void onSwipeResult(int requestCode, int resultCode, Intent data) {
		UmpLog.i("SwipeActivity返回" + resultCode);
		if (requestCode == ViewManageActivity.REQ_BINDACTIVITY) {
			ArrayList list = null;
			switch (resultCode) {
			case SwipeBaseActivity.RESULT_BINDEDMERCHANT:
				// Uses the merInfos extra when present; without it, or if parsing yields null, the
				// list is fetched from the server again. Other binding results are ignored.
				if (data != null && data.hasExtra("merInfos")) {
					String merInfoStr = data.getStringExtra("merInfos");
					list = HttpDataRecUtil.parseMerIdentify(merInfoStr);
					merChantList = list;
				}
				if (list == null) {
					queryBoundMerchants();
				} else {
					handleMerchantList(list);
				}
				break;
			default:
				break;
			}
		} else {
			// RESULT_CANLEBINDED and unknown codes finish the activity, RESULT_BINDEDMERCHANT
			// rebuilds the form, and RESULT_REQUESTBIND opens binding.
			switch (resultCode) {
			case SwipeBaseActivity.RESULT_CANLEBINDED:
				activity.finish();
				break;
			case SwipeBaseActivity.RESULT_BINDEDMERCHANT:
				// 先清掉旧的标题栏和表单，再重建
				removeAllViews();
				// initComponents does not query merchants again; merChantList and selectedMerchant
				// carry over to the rebuilt form.
				initComponents(activity);
				break;
			case SwipeBaseActivity.RESULT_REQUESTBIND:
				openBindMerchant();
				break;
			default:
				activity.finish();
				break;
			}
		}
	}
}
