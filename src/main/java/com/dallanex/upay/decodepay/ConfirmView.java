/*
 * Builds the payment confirmation screen from a parameter map: read-only rows for the order, the
 * credit and debit service fees converted from fen to yuan, and a pay button. Pressing pay starts
 * a card swipe through the location helper. The swipe result comes back in onSwipeResult, which
 * stores the card data in fields and in dataMap and then calls Req_Pay to send the payment request
 * through httpController. A successful response with icData first goes through IC card rewrite.
 * Every parsed payment response then reaches onRequestResult, which on retCode "0000" merges the
 * results into the shared dataMap and forwards to SignNameLayout.
 */
package com.dallanex.upay.decodepay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.FunctionInActivity;
import com.dallanex.upay.SwipeBaseActivity;
import com.dallanex.upay.SwipeResultInfo;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.values.ColorValues;
import com.dallanex.upay.layout.values.DimenValues;
import com.dallanex.upay.bindmerchant.ProtocolView;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.swipe.IcReWriteCallback;
import com.dallanex.upay.swipe.IcRewriter;
import com.dallanex.upay.swipe.SwipeKeyHelper;
import com.dallanex.upay.util.Base64;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GetBaiduLoaction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SignEncodeUtil;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * 支付确认页面：显示订单信息和服务费，刷卡后发起支付。
 */
@SuppressLint("ViewConstructor")
public class ConfirmView extends DallanexBaseLayout implements SwipeResultInfo, NetListener {
	//商户未开通时的提示文字
	private static final String SUPPORTLESS = "商户未开通";
	/**
	 * 上下文环境.
	 */
	protected FunctionInActivity context;
	/**
	 * 支付过程中所有需要用到的参数都用一个map来封装,方便管理.
	 */
	protected Map dataMap;
	/**
	 * 商户号
	 */
	private String merId;
	/**
	 * 收款方名称
	 */
	private String payee;
	/**
	 * 交易金额(分)
	 */
	private String amount;
	/**
	 * 备注
	 */
	private String memo;
	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 交易流水
	 */
	public String tradeFlowNo;
	/**
	 * 持卡人
	 */
	private String cardHolder;

	/**
	 * 收单商户
	 */
	protected String receMerId;

	/**
	 * 交易流水
	 */
	protected String traceNo;

	/**
	 * 收单扫码类型 默认传空
	 */
	protected String pospPayType = "";
	/**
	 * 备注栏
	 */
	protected TableRow bz_row;
	/**
	 * 分隔线
	 */
	public ImageView line_phone_iv;
	/**
	 * 信用卡服务费(分)
	 */
	private String creditFee;
	/**
	 * 储蓄卡服务费(分)
	 */
	private String debitFee;
	/**
	 * 设备类型
	 */
	private String deviceType;
	/**
	 * 用户当前定位位置
	 */
	protected String posLocation;
	/**
	 * 随机数
	 */
	private String randomNumber;
	/**
	 * MAC校验
	 */
	private String mac;
	/**
	 * 输入模式
	 */
	private String posInputType;
	/**
	 * IC卡数据
	 */
	protected String emvData;
	/**
	 * 卡序列号
	 */
	protected String cardSerial;
	/**
	 * 加密磁道信息
	 */
	private String encodeTrack;
	/**
	 * 付款手机号
	 */
	private String mobileId;
	/**
	 * 刷卡器终端号
	 */
	protected String posId;
	/**
	 * 刷卡器凭密(经过加密的)
	 */
	private String pin;
	/**
	 * 类型
	 */
	private int typeBlt;
	/**
	 * 收款方
	 */
	protected EditText et_ReceiveName;
	/**
	 * 付款手机号
	 */
	protected EditText et_PhoneNum;
	/**
	 * 商户订单号
	 */
	protected EditText et_merOrderNo;
	/**
	 * 备注
	 */
	protected EditText et_Memo;
	/**
	 * 订单号
	 */
	protected EditText et_OrderNo;
	/**
	 * 订单金额
	 */
	protected EditText et_Amount;
	/**
	 * 信用卡服务费
	 */
	protected EditText et_creditFee;
	/**
	 * 借记卡服务费
	 */
	protected EditText et_debitFee;
	/**
	 * 信用卡服务费一行
	 */
	private TableRow creditCharge_row;
	/**
	 * 储蓄卡服务费一行
	 */
	private TableRow debitCharge_row;

	/**
	 * 数据请求请求控制器
	 */
	protected UmpHttpController httpController;
	/**
	 * 刷卡并支付按钮
	 */
	protected Button payBtn;
	/**
	 * 备注栏的分隔线
	 */
	private ImageView memo_divideLine;
	/**
	 * 是否同意协议
	 */
	public boolean isAcceptProtocol = true;
	/**手机号*/
	public EditText phoneEdt;
	/**刷卡返回的pin*/
	private String servPinCode;

	/**定位并启动刷卡*/
	private GetBaiduLoaction baiduLocation;

	/**付款手机号一行*/
	public TableRow phone_row;
	/**
	 * 支付请求
	 */
	private static final int REQ_PAY = 54456;

	/**
	 * The Handler with no argument is bound to the looper of the thread that builds this view, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1 does anything; every other code is ignored.
			switch (msg.what) {
				case 1:
					// The isdialogvisible flag stops repeated code 1 messages from stacking
					// several identical failure dialogs.
					if (!isdialogvisible) {
						isdialogvisible = true;
						GlobalUtil.alertDia(context, "", "设备连接失败，请重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing the flag when the dialog button is pressed lets a later
								// failure show the dialog again.
								isdialogvisible=false;
							}
						});
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Read and written only by the handler above and by its dialog callback.
	 */
	boolean isdialogvisible = false;

	/**
	 * 支付确认页面的构造:
	 * @param activity 上下文环境
	 * @param params 数据参数
	 * @param onlySwipe 界面标志(当前未使用)
	 */
	@SuppressWarnings("rawtypes")
	public ConfirmView(FunctionInActivity activity, Map params,
					   boolean onlySwipe) {
		super(activity);
		this.context = activity;
		this.dataMap = params;
		// Passing this as the listener routes every response from httpController to
		// onRequestSuccess or onRequestFailure below.
		httpController = new UmpHttpController(activity, this);
		baiduLocation = new GetBaiduLoaction(activity);
		// These fields must be filled before initView, which writes them into the rows; each value
		// is cast to String, so a non-String entry throws ClassCastException.
		payee = (String) params.get("receMerName");
		amount = (String) params.get("amount");
		merId = (String) params.get("merId");
		receMerId = (String) params.get("receMerId");
		tradeFlowNo = (String) params.get("tradeFlowNo");
		cardHolder = (String) params.get("userName");
		memo = (String) params.get("bz");
		orderId = (String) params.get("orderNo");
		creditFee = (String) params.get("creditFee");
		debitFee = (String) params.get("debitFee");
		mobileId = (String) params.get("mobileId");
		// Vertical orientation stacks the title view above the scroll view that initView adds.
		setOrientation(LinearLayout.VERTICAL);
		initView(activity, onlySwipe);
	}

	/**
	 * 将分转成元,并返回
	 * @param fen 分
	 * @return 元
	 */
	public static double convertFenToYuan(String fen) {
		// Returns 0 for null, empty or unparsable input, because the exception is caught and yuan
		// keeps its start value. Example: "1250" gives 1250 / 100 = 12.5, and "abc" gives 0.
		double yuan = 0;
		if (!TextUtils.isEmpty(fen)) {
			try {
				// Dividing by 100 always ends in a finite decimal, so BigDecimal.divide without a
				// rounding mode does not throw here.
				yuan = (new BigDecimal(fen)).divide(new BigDecimal(100))
						.doubleValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return yuan;
	}

	/**
	 * 获取表格表单的容器
	 * @param activity 上下文环境
	 * @return 表格容器对象
	 */
	@SuppressWarnings("deprecation")
	private TableLayout getTableLayout(FunctionInActivity activity) {
		TableLayout tl = new TableLayout(activity);
		tl.setBackgroundResource(Utils.getDrawableID(activity, "list_bg"));
		// Column 1 holds the value field; stretching and shrinking it lets the values take
		// whatever width the labels leave.
		tl.setColumnStretchable(1, true);
		tl.setColumnShrinkable(1, true);
		LayoutParams lp = Utils.L_FW();
		// Side margins are 10dp and the top margin is 2dp, with no bottom margin.
		lp.setMargins(DipPixChange.dip2px(activity, 10), DipPixChange.dip2px(
				activity, 2), DipPixChange.dip2px(activity, 10), 0);
		tl.setLayoutParams(lp);
		return tl;
	}

	/**
	 * 信用卡服务费未开通时显示提示
	 */
	private boolean hideCreditFee(String creditFee) {
		// Writes the not-opened text into the credit fee field and returns false, which
		// updateServiceFeeDependFee keeps as isCrShow.
		et_creditFee.setText("" + SUPPORTLESS);
		return false;
	}

	/**
	 * 请求支付后台回来的结果
	 */
	final void onRequestResult(final Map map) {
		String code = (String) map.get("retCode");
		String msg = (String) map.get("retMsg");
		// Only retCode "0000" counts as success; any other code, null included, shows retMsg in an
		// alert. Both callers close the wait dialog before calling this method.
		if ("0000".equals(code)) {
			// 显示结果界面
			onPaySuccessed(map);
		} else
			GlobalUtil.alertDia(context, "提示", msg);
	}

	/**
	 * 生成一行只读的文字加输入框
	 * @param context 上下文环境
	 * @return 表格行
	 */
	@Override
	protected TableRow getTextAndEditTableRow(Context context) {
		// Overrides the base row builder: the value field is disabled, transparent and unpadded,
		// so every row built here reads as a plain label and value.
		TableRow inputRow = (TableRow) View.inflate(context, Utils
				.getLayoutID(context, "input_row_text_edit"), null);
		EditText ed = (EditText) inputRow.findViewById(Utils.getIdID(context,
				"inputEditEt"));
		ed.setBackgroundColor(Color.TRANSPARENT);
		ed.setEnabled(false);
		ed.setPadding(0, 0, 0, 0);
		return inputRow;
	}

	/**
	 * 是否隐藏备注栏
	 */
	public void hideMemoView () {
		// Hides both the memo row and its divider, so no divider line is left behind. It needs
		// initView to have run first, because bz_row and memo_divideLine are only set there.
		if (bz_row.getVisibility() == View.VISIBLE) {
			bz_row.setVisibility(View.GONE);
		}
		if (memo_divideLine.getVisibility() == View.VISIBLE) {
			memo_divideLine.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面
	 * @param activity 上下文
	 * @param showSwipe 界面标志(当前未使用)
	 */
	@SuppressWarnings("deprecation")
	protected void initView(FunctionInActivity activity, boolean showSwipe) {
		/**
		 * 界面头部的返回键和title
		 */
		{// TOP
			// The title bar is added straight to this layout, while the body goes into the
			// instructions container, which is later wrapped in a ScrollView, so only the body
			// scrolls.
			View topView = getTopTitleView(activity, "确认信息");
			addView(topView);
		}
		LinearLayout instructions = new LinearLayout (context);
		instructions.setOrientation(VERTICAL);
		LayoutParams llp = Utils.L_FF();
		llp.setMargins(DipPixChange.dip2px(context, 10), 0, DipPixChange.dip2px(context, 10), 0);
		instructions.setLayoutParams(llp);
		{// body
			{//订单信息
				// 标题(订单信息)
				instructions.addView(getTableLayoutTitleView("订单信息：", 20));

				//最外面布局
				TableLayout tableLayout = getTableLayout(activity);
				{//收款方
					TableRow tr = getTextAndEditTableRow(activity);
					// The value is written into the field before setTextAndEdit runs; that call
					// only sets the label and returns this same EditText, which it finds by the
					// same id.
					EditText ed = (EditText) tr.findViewById(Utils.getIdID(context, "inputEditEt"));
					//商户名
					ed.setText(payee);
					et_ReceiveName = setTextAndEdit(tr, "收款方", "");
					//布局
					tableLayout.addView(tr);
					//分隔线
					tableLayout.addView(getDivideLine("list_line", activity));
				}
				{//顾客手机号
					phone_row = getTextAndEditTableRow(activity);
					// phoneEdt and et_PhoneNum end up pointing at the same EditText; the row and
					// its divider are kept in public fields.
					phoneEdt = (EditText) phone_row.findViewById(Utils.getIdID(context, "inputEditEt"));
					phoneEdt.setText(mobileId);
					// The phone field is made non-focusable as well as disabled, so touch cannot
					// give it focus.
					phoneEdt.setEnabled(false);
					phoneEdt.setFocusable(false);
					phoneEdt.setFocusableInTouchMode(false);
					et_PhoneNum = setTextAndEdit(phone_row, "付款手机", "");
					tableLayout.addView(phone_row);

					//分隔线
					line_phone_iv = getDivideLine("list_line", activity);
					tableLayout.addView(line_phone_iv);
				}
				{//备注
					// The memo row and its divider are kept in fields so that hideMemoView can
					// remove both.
					bz_row = getTextAndEditTableRow(activity);
					EditText ed = (EditText) bz_row.findViewById(Utils.getIdID(context, "inputEditEt"));
					ed.setText(memo);
					et_Memo = setTextAndEdit(bz_row, "备注", "");
					tableLayout.addView(bz_row);
					//备注的分隔线
					memo_divideLine = getDivideLine("list_line", activity);
					tableLayout.addView(memo_divideLine);
				}
				{//商户订单号
					TableRow tr = getTextAndEditTableRow(activity);
					EditText ed = (EditText) tr.findViewById(Utils.getIdID(context, "inputEditEt"));
					ed.setText(orderId);
					et_merOrderNo = setTextAndEdit(tr, "商户订单号", "");
					tableLayout.addView(tr);
					//分隔线
					tableLayout.addView(getDivideLine("list_line", activity));
				}
				{//U付订单号
					TableRow tr = getTextAndEditTableRow(activity);
					EditText ed = (EditText) tr.findViewById(Utils.getIdID(context, "inputEditEt"));
					ed.setText(tradeFlowNo);
					et_OrderNo = setTextAndEdit(tr, "U付订单号", "");
					tableLayout.addView(tr);
					tableLayout.addView(getDivideLine("list_line", activity));
				}
				{//订单金额
					TableRow tr = getTextAndEditTableRow(activity);
					// The amount field is filled only when amount is non-empty. Example: "1250"
					// fen becomes 12.5 and is then passed to FormatYuan.
					et_Amount = setTextAndEdit(tr, "订单金额", "");
					tableLayout.addView(tr);
					TextView tv = (TextView) tr.findViewById(Utils.getIdID(
							context, "inputUnitTv"));
					// The unit view is shown only for the amount and fee rows.
					tv.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(amount)) {
						et_Amount.setText(GlobalUtil.FormatYuan(""
								+ convertFenToYuan(amount)));
					}
				}
				//订单信息布局到整个界面的容器
				instructions.addView(tableLayout);
			}
			{//服务费布局
				// 服务费表格
				final TableLayout tableLayout = getTableLayout(activity);
				// The fee title gets a 2dp top margin, while the order title got 20dp.
				instructions.addView(getTableLayoutTitleView("服务费：", 2));
				creditCharge_row = getTextAndEditTableRow(activity);
				SpannableString creditcard = GlobalUtil.getAlignText("信用卡",0,1);
				et_creditFee = setTextAndEdit(creditCharge_row, creditcard,"");
				TextView tv = (TextView) creditCharge_row
						.findViewById(Utils.getIdID(context, "inputUnitTv"));
				// Rows appear in the order they are added: credit row, divider, then debit row.
				// The debit row's unit view is made visible before the row is added.
				tableLayout.addView(creditCharge_row);
				tv.setVisibility(View.VISIBLE);
				//储蓄卡服务费
				debitCharge_row = getTextAndEditTableRow(activity);
				SpannableString debitcard = GlobalUtil.getAlignText("储蓄卡",0,1);
				et_debitFee = setTextAndEdit(debitCharge_row, debitcard,"");
				tv = (TextView) debitCharge_row.findViewById(Utils.getIdID(
						context, "inputUnitTv"));
				tv.setVisibility(View.VISIBLE);
				//分隔线
				tableLayout.addView(getDivideLine("list_line", activity));
				tableLayout.addView(debitCharge_row);
				//服务费布局插入到整个界面中
				instructions.addView(tableLayout);
			}
			//根据信用卡和储蓄卡所缴纳的服务费更新界面
			updateServiceFeeDependFee(creditFee, debitFee);

			//子类可在支付按钮前追加视图
			View promotionEntranceView = addProtocolText();
			if(promotionEntranceView!=null)
				instructions.addView(promotionEntranceView);

			/**
			 * 支付按钮
			 */
			{
				payBtn = GlobalUtil.getNextStepButton(context);
				// The click calls the no-argument startSwipeAndPay, so a subclass that overrides
				// it changes what the pay button does.
				payBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSwipeAndPay();
					}
				});
				LayoutParams params = Utils.L_FW();
				params.setMargins(DipPixChange.dip2px(context, 10), DipPixChange
								.dip2px(context, 10),
						DipPixChange.dip2px(context, 10), 0);
				payBtn.setLayoutParams(params);
				instructions.addView(payBtn);
			}
			ScrollView scrollView = new ScrollView(activity);
			// fillViewport stretches the body to the screen height when the content is shorter
			// than the screen.
			scrollView.setFillViewport(true);
			scrollView.addView(instructions);
			addView(scrollView);
		}
	}

	/**
	 * 生成部分文字可点击的文本
	 * @param title 文本
	 * @param textSize 文本字大小
	 * @param start 文本可点击的起始点
	 * @param end 文本可点击的终点
	 * @param listener 可点击的处理事件
	 * @return 做完修饰的TextView
	 */
	public TextView lable(String title,int textSize,int start,int end,final OnClickListener listener) {
		// The span covers characters start to end of title. LinkMovementMethod, set below, is
		// needed for a ClickableSpan to receive clicks. Example from protocolText: start 2 and end
		// 8 cover the six characters after the first two.
		SpannableString styledText = new SpannableString(title);
		styledText.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				// Calling super first keeps the default link drawing before the color is replaced.
				super.updateDrawState(ds);
				ds.setColor(ColorValues.Dallanex_color_link);
			}
		}, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		TextView tx = new TextView(activity);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tx.setPadding(DipPixChange.dip2px(activity, 3), DipPixChange.dip2px(activity, 3), DipPixChange.dip2px(activity, 3), DipPixChange.dip2px(activity, 3));
		tx.setLayoutParams(lp);
		tx.setText(styledText);
		tx.setTextSize(textSize);
		tx.setLineSpacing(7, 1f);
		tx.setTextColor(Color.rgb(51, 51, 51));
		tx.setMovementMethod(LinkMovementMethod.getInstance());
		return tx;
	}

	/**
	 * 自定义表格的头
	 * @param titleStr 所需的文本
	 * @param topDip 距离
	 * @return 自定义表格表头
	 */
	public TextView getTableLayoutTitleView(String titleStr, int topDip) {
		// Section title in 17sp black text, with 10dp side margins and topDip as the top margin.
		TextView tv = new TextView(context);
		tv.setText(titleStr);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setTextColor(Color.BLACK);
		LayoutParams lp = Utils.L_FW();
		lp.setMargins(DipPixChange.dip2px(context, 10), DipPixChange.dip2px(
				context, topDip), DipPixChange.dip2px(context, 10), 0);
		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * 支付按钮前追加的视图,默认没有
	 * @return 需要追加的视图,没有时返回null
	 */
	public View addProtocolText() {
		// Hook for subclasses; a non-null return is inserted just above the pay button.
		return null;
	}

	/**
	 * 设置文本（并显示文本）
	 * @param row 上下容器
	 * @param textContent 左边文字
	 * @param hintContent 配置相关的提示...
	 * @return 对应的即时变化的Edittext
	 */
	protected EditText setTextAndEdit(TableRow row, String textContent,
									  String hintContent) {
		// The label is set only when textContent is non-empty, and the hint is applied under the
		// same check on textContent. Every call in this class passes an empty hint.
		int tvId = Utils.getIdID(context, "inputTextTv");
		int etId = Utils.getIdID(context, "inputEditEt");
		View v = row.findViewById(tvId);
		TextView tv = (TextView) v;
		if (!TextUtils.isEmpty(textContent)) {
			tv.setText(textContent);
		}
		v = row.findViewById(etId);
		EditText et = (EditText) v;
		if (!TextUtils.isEmpty(textContent)) {
			et.setHint(hintContent);
		}
		return et;
	}

	/**
	 * 设置文本（左边文字带格式）
	 * @param row 上下容器
	 * @param textContent 左边文字
	 * @param hintContent 提示
	 * @return 对应的Edittext
	 */
	private EditText setTextAndEdit(TableRow row, SpannableString textContent,
									String hintContent) {
		// Same steps as the String overload, for labels that carry spans, such as the aligned fee
		// labels.
		int tvId = Utils.getIdID(context, "inputTextTv");
		int etId = Utils.getIdID(context, "inputEditEt");
		TextView tv = (TextView) row.findViewById(tvId);
		if (!TextUtils.isEmpty(textContent)) {
			tv.setText(textContent);
		}
		EditText et = (EditText) row.findViewById(etId);
		if (!TextUtils.isEmpty(textContent)) {
			et.setHint(hintContent);
		}
		return et;
	}

	/**
	 * 显示信用卡服务费
	 * @param creditFee 服务费
	 */
	private boolean showCreditFee(String creditFee) {
		// Makes the credit row visible and fills it. It always returns true, which the caller
		// keeps as isCrShow.
		if (creditCharge_row.getVisibility() != View.VISIBLE)
			creditCharge_row.setVisibility(View.VISIBLE);
		// An empty fee is shown as is. Passing it through convertFenToYuan would turn it into 0 and
		// show a zero fee.
		if ("".equals(creditFee))
			et_creditFee.setText(creditFee);
		else {
			// Example: "200" fen becomes 2.0 and then goes through FormatYuan.
			String showFeeYuan = GlobalUtil.FormatYuan(""
					+ convertFenToYuan(creditFee));
			et_creditFee.setText(showFeeYuan);
		}
		return true;
	}

	/**
	 * 显示储蓄卡
	 * @param debitFee 储蓄卡服务费
	 * @param hasShown 信用卡服务费是否已显示
	 */
	private void showDebitFee(String debitFee, boolean hasShown) {
		// Same display rule as showCreditFee: an empty string is shown as is, and any other value
		// is converted from fen to yuan.
		if (debitCharge_row.getVisibility() != View.VISIBLE)
			debitCharge_row.setVisibility(View.VISIBLE);
		if ("".equals(debitFee))
			et_debitFee.setText(debitFee);
		else {
			String showFeeYuan = GlobalUtil.FormatYuan(""
					+ convertFenToYuan(debitFee));
			et_debitFee.setText(showFeeYuan);
		}
	}

	/**
	 * 开始刷卡并支付
	 */
	@SuppressWarnings("unchecked")
	protected void startSwipeAndPay() {
		//请求
		String amountFen = "" + Integer.parseInt((String) dataMap.get("amount"));
		// The amount is parsed as an int, so leading zeros go away ("0100" becomes "100"), and a
		// non-integer or out-of-range value throws NumberFormatException. Passing this as
		// SwipeResultInfo makes the swipe outcome arrive in onSwipeResult.
		baiduLocation.startSwipe(this, amountFen, SwipeBaseActivity.INTENT_TYPE_BINDANDALL, false);
	}
	/**
	 * 开始刷卡并支付
	 */
	@SuppressWarnings("unchecked")
	protected void startSwipeAndPay(int waitTime) {
		//请求
		String amountFen = "" + Integer.parseInt((String) dataMap.get("amount"));
		// Same as the no-argument version, except waitTime is passed where that version passes
		// SwipeBaseActivity.INTENT_TYPE_BINDANDALL.
		baiduLocation.startSwipe(this, amountFen, waitTime, false);
	}
	/**
	 * 根据信用卡和储蓄卡所缴纳的服务费来更新界面
	 * @param creditFee 信用卡服务费(分)
	 * @param debitFee 储蓄卡服务费(分)
	 */
	protected void updateServiceFeeDependFee(String creditFee, String debitFee) {
		// Each fee takes one of three paths: "" shows a blank value, a non-negative integer is
		// shown in yuan, and anything else, null or negative, shows the not-opened text. Examples:
		// "150" shows 1.5, and "-1" shows the not-opened text. Non-numeric text throws
		// NumberFormatException.
		boolean isCrShow = true;
		//信用卡服务费是否开通
		if ("".equals(creditFee)) {
			isCrShow = showCreditFee(creditFee);
		} else if (creditFee != null && Integer.parseInt(creditFee) >= 0) {
			isCrShow = showCreditFee(creditFee);
		} else {
			isCrShow = hideCreditFee(creditFee);
		}
		//储蓄卡服务费是否开通
		if ("".equals(debitFee)) {
			showDebitFee(debitFee, isCrShow);
		} else if (debitFee != null && Integer.parseInt(debitFee) >= 0) {
			showDebitFee(debitFee, isCrShow);
		} else {
			// For debit the not-opened text is written directly; the row's visibility is left
			// unchanged.
			et_debitFee.setText(SUPPORTLESS);
		}
	}

	/**
	 * 支付前检测数据是否有问题
	 * @return 磁道信息和MAC都不为空时返回true
	 */
	public boolean checkPayData() {
		// Both the encrypted track and the MAC come from onSwipeResult; if either is null or
		// empty, Req_Pay sends nothing.
		return !TextUtils.isEmpty(encodeTrack) &&
				!TextUtils.isEmpty(mac);

	}

	/**
	 * 请求支付
	 */
	public void Req_Pay(String[][] urlparams) {
		// When the data check fails, only an alert is shown, and neither the progress dialog nor
		// the request is started.
		if (checkPayData() == false) {
			GlobalUtil.alertDia(context, "提示",
					"刷卡器超时卡信息读取失败，请重试");
		} else {
			// 显示进度框
			httpController.showProgress("正在支付，请稍候...", false);
			//输入模式
			posInputType = SwipeBaseActivity.getPosInputType(emvData, pin);
			// The amount is parsed the same way as in startSwipeAndPay, so the amount sent matches
			// the one the swipe was started with.
			String receAmount = "" + Integer.parseInt((String) dataMap.get("amount"));
			String[][] baseParams = new String[][] {
					{"amount", receAmount},
					{"posLocation", posLocation},
					{"traceNo", traceNo},
					{"posInputType", posInputType},
					{"servConditionCode", "14"},
					{"posId", posId},
					{"receMerId", receMerId},
					{"tradeFlowNo", tradeFlowNo},
					{"pospPayType", pospPayType},
					{"enTrack", encodeTrack},
					{"OSType", "AND"},
					{"appType", "PER"},
					{"mac", mac},
					{"pin", pin},
					{"uposType", deviceType},
					{"icData", emvData},
					{"cardSerial", cardSerial}};
			// The swipe path calls Req_Pay(null); in that case the logged-in user's mobile number
			// is added to the request.
			if(urlparams == null) {
				baseParams = GlobalUtil.unite(new String[][]{
								{"mobileId", UserManager.getInstantce().getUserMobile()}}
						, baseParams);
			}
			// Only deviceType "2" adds randomNumber and a dataDigest. The digest is built from
			// receAmount, so it covers the same amount string that is sent.
			if("2".equals(deviceType)){
				// Terminal data loaded for posId goes into the digest as termSN.
				String termSN = SwipeKeyHelper.loadTerminalData(posId, context);
				String dataDigest = SignEncodeUtil.getWaitDigestStr(context,
						posId, traceNo, posLocation, receMerId, receAmount,
						encodeTrack, "", termSN);
				baseParams = GlobalUtil.unite(new String[][]{
						{"randomNumber", randomNumber},
						{"dataDigest", dataDigest}
				},baseParams);
			}
			// Caller parameters, which may be null, are merged with the base set and wrapped under
			// the fixed request code. REQ_PAY is the id that lets onRequestSuccess recognise this
			// response.
			ArrayList reqPairs = HttpDataReqUtil.getReqPairs("404002",
					GlobalUtil.unite(urlparams, baseParams));
			httpController.httpRequest(REQ_PAY, reqPairs);
		}
	}

	/**
	 * 支付成功后跳转到签名页面
	 * @param map 支付结果map
	 */
	protected void onPaySuccessed(final Map map) {
		// Copies result fields into the shared dataMap, which SignNameLayout receives. A key
		// missing from the response is stored as null.
		dataMap.put("refNo", map.get("refNo"));
		dataMap.put("bankName", map.get("bankName"));
		dataMap.put("cardId", map.get("cardId"));
		dataMap.put("orderNo", map.get("orderNo"));
		dataMap.put("upayTradeNo", map.get("upayTradeNo"));
		dataMap.put("outMerId", map.get("outMerId"));
		//含服务费的交易金额
		dataMap.put("amountWithFee", map.get("amount"));
		DallanexBaseLayout layout = new SignNameLayout(context, dataMap);
		context.ForwardView(layout);
	}

	/**
	 * 支付请求失败
	 */
	@Override
	public void onRequestFailure(QueuedRequest data) {
		// Skips the dialog work when the activity is finishing, since showing a dialog then can
		// fail with a window token error.
		if (!context.isFinishing()) {
			httpController.closeWaiteDialog();
			GlobalUtil.alertDia(context, "提示", "网络连接超时");
		}
	}

	/**
	 * 支付请求成功
	 */
	@Override
	public void onRequestSuccess(QueuedRequest data) {
		if (!context.isFinishing()) {
			// Only the REQ_PAY response is parsed; any other request id just closes the wait
			// dialog.
			int requestId = data.requestId;
			if (requestId == REQ_PAY) {
				UmpLog.i("支付返回",(String)data.result);
				Map map = HttpDataRecUtil.xmlDataToMap((String) data.result);
				String icData = (String) map.get("icData");
				//是否需要回写
				if (TextUtils.isEmpty(icData)) {
					UmpLog.i("不需要回写直接进入到返回码判断逻辑");
					httpController.closeWaiteDialog();
					onRequestResult(map);
				} else {
					reWriteIc(map);
				}
			} else {
				httpController.closeWaiteDialog();
			}
		}
	}

	/**
	 * 刷卡结束
	 */
	@Override
	public void onSwipeResult(int aRequestCode, int resultCode, Intent aData) {
		// Only result code 200 continues; any other code returns silently, without an alert.
		if (resultCode == 200) {

			// servPinCode and pin are both read from the same "pin" extra.
			servPinCode = aData.getStringExtra("pin");
			traceNo = aData.getStringExtra("traceNo");
			posId = aData.getStringExtra("posId");
			// posId, pin, encodeTrack and traceNo go into dataMap so that later layouts receiving
			// the map can read them.
			dataMap.put("posId", posId);
			encodeTrack = aData.getStringExtra("encodeTrack");//加密磁道信息
			posLocation = aData.getStringExtra("location");
			mac = aData.getStringExtra("mac");
			pin = aData.getStringExtra("pin");
			deviceType = aData.getStringExtra("deviceType");
			randomNumber = aData.getStringExtra("random");
			cardSerial = aData.getStringExtra("cardSerial");
			emvData = aData.getStringExtra("emvData");
			// typeBlt defaults to -1 when the extra is missing and is passed to IcRewriter.
			typeBlt = aData.getIntExtra("typeBlt", -1);

			dataMap.put("pin", servPinCode);
			dataMap.put("encodeTrack", encodeTrack);
			dataMap.put("traceNo", traceNo);

			// The null argument makes Req_Pay add the user's mobile number itself.
			Req_Pay(null);
		}
	}

	/**
	 * 用于显示协议字段和是否愿意同意协议按钮
	 * @return 包装此些的LinearLayout
	 */
	public View protocolText() {
		LinearLayout protocolLayout = new LinearLayout(context);
		LayoutParams protocolLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		protocolLayout.setLayoutParams(protocolLayoutParams);
		protocolLayout.setClickable(false);
		protocolLayout.setOrientation(HORIZONTAL);
		protocolLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		CheckBox cb = new CheckBox(context);
		LayoutParams cblp = Utils.L_WW();
		cblp.gravity = Gravity.RIGHT;
		cb.setLayoutParams(cblp);
		// The box starts checked to match the default isAcceptProtocol of true, and the listener
		// keeps the field in step afterwards.
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				UmpLog.i("协议" + isChecked);
				isAcceptProtocol = isChecked;
			}
		});
		// End index 2 + 6 = 8 makes only the agreement name clickable; tapping it forwards to
		// ProtocolView.
		TextView tx = lable("同意用户付款协议", DimenValues.Dallanex_size_procotol_normal, 2,
				"用户付款协议".length() + 2, new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.ForwardView(new ProtocolView(context));
					}
				});
		// The params object is the one created in lable, so changing its gravity here applies
		// without calling setLayoutParams again.
		LayoutParams tvlp = (LayoutParams) tx.getLayoutParams();
		tvlp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		protocolLayout.addView(cb);
		protocolLayout.addView(tx);
		return protocolLayout;
	}

	/***************************************************************************
	 * 以下为IC卡回写
	 **************************************************************************/
	protected void reWriteIc(final Map map) {
		// Both callbacks close the wait dialog and pass the same map to onRequestResult. The
		// payment outcome therefore comes from the server retCode whether the rewrite succeeds or
		// fails.
		IcRewriter icWriter = new IcRewriter(context, new IcReWriteCallback() {
			@Override
			public void onIcReWriteSuccess(String aval) {
				UmpLog.i("onIcReWriteSuccess");
				httpController.closeWaiteDialog();
				onRequestResult(map);
			}

			@Override
			public void onIcReWriteFailed() {
				UmpLog.i("onIcReWriteFailed");
				httpController.closeWaiteDialog();
				onRequestResult(map);
			}
		}, emvData, typeBlt);

		String icDataStr = (String) map.get("icData");
		// The server's icData is Base64 text; the decoded bytes are what the rewriter receives.
		byte[] icData = Base64.decode(icDataStr);
		// Adds the swipe-time values to the response map before it is handed to the rewriter.
		map.put("posLocation", posLocation);
		map.put("posInputType", posInputType);
		map.put("traceNo", traceNo);
		map.put("posId", posId);
		String tradeDate = (String) map.get("tradeDate");
		String tradeTime = (String) map.get("tradeTime");
		// Overwrites tradeTime with the date string followed by the time string.
		map.put("tradeTime", tradeDate + tradeTime);
		map.put("enTrack", encodeTrack);
		map.put("merId", receMerId);
		map.put("cardSerial", cardSerial);
		String icRetCode = (String) map.get("retCode");
		// Starts the rewrite with the server retCode, the decoded IC bytes, the enriched map and
		// 0.
		icWriter.startRewrite(icRetCode, icData, map,0);
	}
}
