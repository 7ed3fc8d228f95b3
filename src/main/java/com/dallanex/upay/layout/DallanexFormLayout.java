/*
 * Builds Android view trees in code for payment transaction screens. Each screen has a header from
 * getLeadView, then a ScrollView holding a two-column TableLayout of label/value rows from
 * getTableRow, divider images, a signature row with a map button, and a print button. Each form
 * method fills its table and, in step, an ArrayList of text lines that reaches
 * PrinterClickListener through getPinterBtn. The mapButton field is replaced every time
 * getSignTableRow runs, so setMapBtnEnable and setMapBtnClickListener reach only the latest button
 * and must be called after it is built. The two update*TitlesContentView methods need getTitleView
 * to have run first, and createQueryListView stores the list and adapter that the two query
 * getters return.
 */
package com.dallanex.upay.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.UmpAppliction;
import com.dallanex.upay.adapter.MerchantQueryAdapter;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.sdk.SignImageLoader;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

public class DallanexFormLayout {

	
	/**
	 * Set as the id of the value TextView in every getTableRow row. Callers look it up on a single
	 * row to restyle amounts, so it is unique only within one row.
	 */
	public static final int id_labelReulstTv = 1331976;
	/**
	 * Id given to each map button created in getSignTableRow.
	 */
	public static final int id_mapBt = 1331977;
	public static final int  id_pinterBtn = 2312208;
	/**
	 * Id set on the result ListView built by createQueryListView.
	 */
	public static final int  LISTVIEWID = 54670695;
	/**
	 * These codes are compared against formID in the getFromView overloads and against the parsed
	 * MsgType in getQueryDetailView.
	 */
	public static final int SWIPELIST = 1;// 刷卡单
	public static final int SIGNLIST = 2;// 刷卡小票
	public static final int TYPELIST = 3;// 资金归集
	public static final int LINELIST = 5;// 自定义列表
	public static final int QUERYLIST = 6;// 对账列表
	
	
	/**
	 * Id of the ImageView that shows the signature drawable in getSignTableRow.
	 */
	public static final int signImageID = 2311729;
	
	/**
	 * Set by getTitleView. Both must be non-null before either update*TitlesContentView method
	 * builds anything.
	 */
	private LinearLayout titleLayout;
	private TableLayout formTableLayout;
	/**
	 * Created by createQueryListView and returned by the two query getters; null until a QUERYLIST
	 * view has been built.
	 */
	private ListView queryResultListView;
	private MerchantQueryAdapter queryResultAdapter;
	/**
	 * Points at the map button made by the most recent getSignTableRow call; null before the first
	 * one.
	 */
	private Button mapButton;
	/**
	 * Holds the Activity passed to the constructor, used for every view, resource lookup and dp
	 * conversion below.
	 */
	Context context;
	public DallanexFormLayout(Activity context) {
		this.context = context;
	}
	/**
	 * Appends a scroll form to ll with a 4 dp top margin and fills it from the capitalized keys
	 * that fillMerchantRows reads. The order matters: buildSignSection creates the map button that
	 * bindPrintAndMap then disables or wires, and it adds the signature lines to printList before
	 * the print button receives that list. Returns the signature row, not ll.
	 */
	public  LinearLayout updateViewItem(Map dataMap,String signImgName,ArrayList printList,LinearLayout ll){
		TableLayout tableLayout = addScrollForm(ll, DipPixChange.dip2px(context, 4));
		//交易记录详情信息生成
		fillMerchantRows(dataMap, printList, tableLayout);
		//生成持卡人签名或者账单详情签名部分
		LinearLayout ll_signlayout = buildSignSection(signImgName, printList);
		//添加打印按钮和地图按钮
		bindPrintAndMap(dataMap, printList, tableLayout, ll_signlayout);
		return ll_signlayout;
	}
	
	
	/**
	 * Returns null and builds nothing unless getTitleView ran first. Each call adds another scroll
	 * form under titleLayout rather than filling formTableLayout, so repeated calls stack forms
	 * one below another.
	 */
	public  LinearLayout updateTitlesContentView(Map dataMap, String signImgName){
		
		if(formTableLayout!=null&&titleLayout!=null){
			ArrayList printList = new ArrayList();
			//交易记录详情信息生成
			TableLayout tableLayout = addScrollForm(titleLayout, DipPixChange.dip2px(context, 4));
			fillMerchantRows(dataMap, printList, tableLayout);
			//生成持卡人签名或者账单详情签名部分
			LinearLayout ll_signlayout = buildSignSection(signImgName, printList);
			//添加打印按钮和地图按钮
			bindPrintAndMap(dataMap, printList, tableLayout, ll_signlayout);
			return ll_signlayout;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Creates the 交易记录 header and an empty scroll form, and keeps both in fields; call it before
	 * either update*TitlesContentView method.
	 */
	public  View getTitleView(){
		titleLayout = getLeadView("交易记录");
		formTableLayout = addScrollForm(titleLayout,DipPixChange.dip2px(context, 4));
		return titleLayout;
	}
	/**
	 * Builds a short form with order number, status, terminal id and amount, with no signature,
	 * print or map controls. Does nothing if getTitleView has not run.
	 */
	public  void updateFailedTitlesContentView(Map dataMap, String signImgName){
		
		if(formTableLayout!=null&&titleLayout!=null){
			ArrayList printList = new ArrayList();
			//交易记录详情信息生成
			TableLayout tableLayout = addScrollForm(titleLayout, DipPixChange.dip2px(context, 4));
			TableRow trOrderNo = getTableRow(context,"   订单号：",(String)dataMap.get("OrderNo"),null);
			tableLayout.addView(trOrderNo);
			String state =(String)dataMap.get("State");
			// Only the exact string "0" counts as success; null or any other value shows 失败.
			if ("0".equals(state)) {
				state="成功";
			} else {
				state="失败";
			}
			TableRow trState = getTableRow(context,"交易状态：",state,null);
			tableLayout.addView(trState);
			TableRow trTerminal = getTableRow(context,"终端编号：",(String)dataMap.get("termialId"),null);
			tableLayout.addView(trTerminal);
			TableRow trAmount = getTableRow(context,"交易金额：",GlobalUtil.amount2Str(GlobalUtil.convertFenToYuan((String)dataMap.get("Amount"))),null);
			tableLayout.addView(trAmount);
			// findViewById is called on the row, not the table, so it finds this row's value view
			// even though every row uses the same id.
			TextView tvAmount = (TextView) trAmount.findViewById(id_labelReulstTv);
			setAmountTextViewStyle(tvAmount);
		}
	}
	/**
	 * Without a signature image name the ImageView stays empty, but the row and its new map button
	 * are still built. The three print lines are appended to the caller's list in either case.
	 */
	private LinearLayout buildSignSection(String signImgName, ArrayList printList) {
		LinearLayout ll_signlayout  = null;
		BitmapDrawable bd = null;
		if(!TextUtils.isEmpty(signImgName)){
			
			Bitmap signBitmap = SignImageLoader.loadScaledBitmap(context, signImgName);

			bd = new BitmapDrawable(signBitmap);
		}
		ll_signlayout = getSignTableRow(context,"持卡人签名：",bd);
		printList.add("持卡人签名:");
		printList.add("____________________________");
		printList.add("0x1C_0x21_0x01本人确认以上交易，同意将其计入本卡账户。");
		return ll_signlayout;
	}
	/**
	 * No-op while no map button has been built.
	 */
	public void setMapBtnEnable(boolean flag){
		if(mapButton!=null)
			mapButton.setEnabled(flag);
	}
	
	/**
	 * No-op while no map button has been built; otherwise it replaces the listener on the latest
	 * button only.
	 */
	public void setMapBtnClickListener(View.OnClickListener click){
		if(mapButton!=null)
			mapButton.setOnClickListener(click);
	}
	
	/**
	 * Passes the string under the "Latitude" key to UmpAppliction.getLongitude and getLatitude. If
	 * either result is 0, the map button is disabled, but its click listener is still set. The
	 * button affected is the one buildSignSection just created. The method then appends the
	 * signature row and a wrap-content print button to the table.
	 */
	private void bindPrintAndMap(Map dataMap, ArrayList printList,
			TableLayout tableLayout, LinearLayout ll_signlayout) {
		String location = (String) dataMap.get("Latitude");
		double longitude = UmpAppliction.getLongitude(location);
		double latitude = UmpAppliction.getLatitude(location);
		// 没有有效坐标时禁用地图按钮
		if(longitude==0||latitude==0){
			setMapBtnEnable(false);
		}
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		tableLayout.addView(ll_signlayout);
		Button btn_print = getPinterBtn(context,printList);
		btn_print.setLayoutParams(params);
		tableLayout.addView(btn_print);
		setMapBtnClickListener(new MapLocationClickListener(this,dataMap));
	}
	
	/**
	 * Each call makes a new button bound to the given list. The same list object goes to
	 * PrinterClickListener, so lines the caller appends afterwards end up in that object too.
	 */
	public Button getPinterBtn(Context context, ArrayList printList) {
		Button btn_print = new Button(context);
		btn_print.setId(id_pinterBtn);
		LinearLayout.LayoutParams params = Utils.L_FW();
		params.setMargins(0, DipPixChange.dip2px(context, 10), 0, 0);
		btn_print.setBackgroundResource(Utils.getDrawableID(context,"btn_print" ));
		btn_print.setOnClickListener(new PrinterClickListener(this,context,printList));
		return btn_print;
	}
	public ListView getQueryResultListView(){
		return queryResultListView;
	}
	public MerchantQueryAdapter getQueryResultAdapter(){
		return queryResultAdapter;
	}
	/**
	 * Only SWIPELIST builds a receipt; any other formID returns null. signBitmap is wrapped
	 * directly in a BitmapDrawable by fillReceiptRows.
	 */
	public LinearLayout getFromView(int formID, Map dataMap, Bitmap signBitmap) {
		LinearLayout mLayout = null;
		if(formID==SWIPELIST){
			mLayout = getLeadView("收据单");
			fillReceiptRows(setFromLinearLayout(mLayout), dataMap, signBitmap);
		}
		return mLayout;
	}
	/**
	 * Rows and print lines come in the same order. The card number is shown and printed from
	 * "cardId". The merchant number row appears only when outMerId is non-empty
	 * and is never printed.
	 */
	private void fillReceiptRows(TableLayout tableLayout, Map dataMap, Bitmap signBitmap){
		ArrayList printList = new ArrayList();
		// The header line keeps the 1D2101 prefix verbatim in the print text, as the card-number
		// and amount lines do.
		printList.add("1D2101             签购单");
		String merId =(String)dataMap.get("outMerId");
		if(!TextUtils.isEmpty(merId)){
			TableRow trOutMerId = getTableRow(context,"商户号：",merId,null);
			tableLayout.addView(trOutMerId);
		}
		String receMerName =(String)dataMap.get("receMerName");
		TableRow trReceMerName = getTableRow(context,"收款方：",receMerName,null);
		tableLayout.addView(trReceMerName);
		printList.add("收款方："+receMerName);
		String posId =(String)dataMap.get("posId");
		TableRow trPosId = getTableRow(context,"终端编号：",posId,null);
		tableLayout.addView(trPosId);
		tableLayout.addView(getDivideLine("zd_line1",context));
		printList.add("终端编号:"+posId);
		
		String bankName =(String)dataMap.get("bankName");
		TableRow trBankName = getTableRow(context,"发卡行：",bankName,null);
		tableLayout.addView(trBankName);
		printList.add("发卡行:"+bankName);
		String bankAccount =(String)dataMap.get("cardId");
		String formatBankAccount = GlobalUtil.getFormateCardNo(bankAccount);
		TableRow trBankAccount = getTableRow(context,"银行卡卡号：",formatBankAccount,null);
		tableLayout.addView(trBankAccount);
		printList.add("银行卡卡号:");
		printList.add("1D2101  "+GlobalUtil.getFormateCardNo((String) dataMap.get("cardId")));
		// The trade date is the device clock at build time, not a value from dataMap. The pattern
		// gives month/day, two spaces, then 24-hour time.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd  HH:mm:ss");
		java.util.Date curDate    =   new    java.util.Date(System.currentTimeMillis());//获取当前时间 
		String formatStr = formatter.format(curDate);     
		TableRow trTradeDate = getTableRow(context,"交易日期：",formatStr,null);
		tableLayout.addView(trTradeDate);
		tableLayout.addView(getDivideLine("zd_line1",context));
		printList.add("交易日期:"+formatStr);
		String outOrderNo =(String)dataMap.get("orderNo");
		TableRow trOrderNo = getTableRow(context,"订单号：",outOrderNo,null);
		tableLayout.addView(trOrderNo);
		printList.add("订单号:"+outOrderNo);
		String traceNo =(String)dataMap.get("traceNo");
		TableRow trTraceNo = getTableRow(context,"终端流水号：",traceNo,null);
		tableLayout.addView(trTraceNo);
		printList.add("终端流水号:"+traceNo);
		String refNo =(String)dataMap.get("refNo");
		TableRow trRefNo = getTableRow(context,"参考号：",refNo,null);
		tableLayout.addView(trRefNo);
		printList.add("参考号:"+refNo);
		tableLayout.addView(getDivideLine("zd_line1",context));
		String amount =(String)dataMap.get("amount");
		TableRow trAmount = getTableRow(context,"金额：",GlobalUtil.amount2Str(GlobalUtil.convertFenToYuan(amount)),null);
		tableLayout.addView(trAmount);
		// The printed amount is the raw convertFenToYuan result, while the on-screen row also
		// passes it through amount2Str.
		printList.add("1D2101金额:RMB " +GlobalUtil.convertFenToYuan(amount));
		
		TextView tvAmount = (TextView) trAmount.findViewById(id_labelReulstTv);
		setAmountTextViewStyle(tvAmount);
		BitmapDrawable bd = new BitmapDrawable(signBitmap);
		
		String bz =(String)dataMap.get("bz");
		TableRow trBz = getTableRow(context,"备注：",bz,null);
		tableLayout.addView(trBz);
		printList.add("备注:"+bz);
		LinearLayout ll_sign = getSignTableRow(context,"持卡人签名：",bd);
		// getSignTableRow才创建地图按钮，监听在它之后设置
		setMapBtnClickListener(new CurrentLocationMapClickListener(this));
		tableLayout.addView(ll_sign);
		printList.add("持卡人签名:");
		printList.add("____________________________");
		
		// The confirmation text appears on screen above the print button. Its print line is
		// appended only after getPinterBtn has received the list, and it becomes the last entry.
		tableLayout.addView(getConfirmTextView(context));
		Button button = getPinterBtn(context,printList);
		tableLayout.addView(button);
		printList.add("0x1C_0x21_0x01本人确认以上交易，同意将其计入本卡账户。");
	}
	
	// 签购单底部的持卡人确认说明
	private TextView getConfirmTextView(Context context) {
		TextView tv = new TextView(context);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		tv.setLayoutParams(params);
		tv.setTextSize(12);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		tv.setTextColor(context.getResources().getColor(R.color.ump_gray));
		tv.setText("本人确认以上交易，同意将其计入本卡账户。");
		return tv;
	}
	
	/**
	 * Reads capitalized keys (MerId, MerName, TermialId as termialId, PAN, TradeTime, Amount),
	 * unlike the lowercase keys in fillReceiptRows. A null termialId becomes an empty string, so
	 * its row and print line are blank. The merchant-name row is skipped when the name is empty,
	 * yet its two print lines are always added. For merchant number, name and terminal, the label
	 * and value print on separate lines.
	 */
	private void fillMerchantRows(Map dataMap, ArrayList printList, TableLayout tableLayout) {
		String termialId =(String)dataMap.get("termialId");
		if(termialId==null)
			termialId = "";
		TableRow trMerId = getTableRow(context,"商户编号：",(String)dataMap.get("MerId"),null);
		
		tableLayout.addView(trMerId);
		printList.add("商户编号:");
		printList.add(" "+(String)dataMap.get("MerId"));
		String merName = (String) dataMap.get("MerName");
		if(!TextUtils.isEmpty(merName)){
			TableRow trMerName = getTableRow(context,"商户名称：",merName,null);
			tableLayout.addView(trMerName);
		}
		printList.add("商户名称：");
		printList.add(" "+merName);
		TableRow trtNo = getTableRow(context,"终端编号：",termialId,null);
		tableLayout.addView(trtNo);
		printList.add("终端编号:");
		printList.add(" "+termialId);
		tableLayout.addView(getDivideLine("zd_line1",context));
		String bankName =(String) dataMap.get("BankName");
		TableRow trBankName = getTableRow(context,"发卡行：",bankName,null);
		tableLayout.addView(trBankName);
		printList.add("发卡行:"+bankName);
		String PAN =(String) dataMap.get("PAN");
		String cardId =GlobalUtil.getFormateCardNo(PAN);
		TableRow trCardId = getTableRow(context,"银行卡卡号：",cardId,null);
		tableLayout.addView(trCardId);
		printList.add("银行卡卡号:");
		printList.add("1D2101  "+GlobalUtil.getFormateCardNo((String) dataMap.get("PAN")));
		String tradeDate =(String) dataMap.get("TradeTime");
		// The date comes from the record's TradeTime via GlobalUtil.formateDateTime, not from the
		// clock as on the receipt.
		String formateDateTime = GlobalUtil.formateDateTime(tradeDate);
		TableRow trFormateDateTime = getTableRow(context,"交易日期：",formateDateTime,null);
		tableLayout.addView(trFormateDateTime);
		printList.add("交易日期:"+formateDateTime);
		tableLayout.addView(getDivideLine("zd_line1",context));
		String outOrderNo =(String) dataMap.get("OrderNo");
		TableRow trOrderNo = getTableRow(context,"订单号：",outOrderNo,null);
		tableLayout.addView(trOrderNo);
		printList.add("订单号:"+outOrderNo);
		String traceNo = (String) dataMap.get("TraceNo");
		TableRow trTraceNo = getTableRow(context,"终端流水号：",traceNo,null);
		tableLayout.addView(trTraceNo);
		printList.add("终端流水号:"+traceNo);
		String refNo =(String) dataMap.get("RefNo");
		TableRow trRefNo = getTableRow(context,"参考号：",refNo,null);
		tableLayout.addView(trRefNo);
		printList.add("参考号:"+refNo);
		tableLayout.addView(getDivideLine("zd_line1",context));
		String amount =(String) dataMap.get("Amount");
		String formatAmount = GlobalUtil.convertFenToYuan(amount);
		TableRow trFormatAmount = getTableRow(context,"金额：",GlobalUtil.amount2Str(formatAmount),null);
		tableLayout.addView(trFormatAmount);
		printList.add("1D2101金额:RMB " +GlobalUtil.amount2Str(formatAmount));
		TextView tvFormatAmount = (TextView) trFormatAmount.findViewById(id_labelReulstTv);
		setAmountTextViewStyle(tvFormatAmount);

	}
	
	/**
	 * Wraps a fresh TableLayout in a ScrollView with the given top margin, attaches it to mLayout,
	 * and returns the table so rows can be added.
	 */
	private TableLayout addScrollForm(LinearLayout mLayout ,int topMargin){
		ScrollView scrollView = getScrollViewLayout(topMargin);
		TableLayout tableLayout = getFormTableLayout();
		scrollView.addView(tableLayout);
		mLayout.addView(scrollView);
		return tableLayout;
	}
	
	/**
	 * Column text styles: labels are black and values blue, both 14 sp. getTableRow applies both,
	 * and a non-null color argument overrides the value color.
	 */
	private void styleLabelView(TextView labelTextView){
		labelTextView.setTextColor(context.getResources().getColor(R.color.ump_black));
		labelTextView.setTextSize(14);
	}
	private void styleValueView(TextView valueTextView){
		valueTextView.setTextColor(context.getResources().getColor(R.color.ump_bule));
		valueTextView.setTextSize(14);
	}
	/**
	 * Returns a new ImageView on each call because a view can have only one parent, so every
	 * divider needs its own instance.
	 */
	public ImageView getDivideLine(String lineName,Context context) {
	
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// lineName is a drawable resource name that GlobalUtil.getRepeatImage tiles across the full
		// width.
		imageView.setBackgroundDrawable(GlobalUtil.getRepeatImage(context, lineName));
		return imageView;
	}

	
	/**
	 * Lays out the label, the signature image and a right-aligned map button in one horizontal row
	 * with a 10 dp top margin. Every call replaces the mapButton field with a new button, which is
	 * why map listeners and enabling are applied after this returns.
	 */
	public  LinearLayout getSignTableRow(Context context,String label,Drawable drawable){
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_ll.setMargins(0, DipPixChange.dip2px(context,10), 0, 0);
		ll.setLayoutParams(lp_ll);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		TextView labelTV = new TextView(context);
		styleLabelView(labelTV);
		labelTV.setText(label);
		ll.addView(labelTV);
		ImageView iv = new ImageView(context);
		iv.setId(signImageID);
		if(drawable!=null)
			iv.setImageDrawable(drawable);
		ll.addView(iv,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout llmap = new LinearLayout(context);
		LinearLayout.LayoutParams lp_llmap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llmap.setLayoutParams(lp_llmap);
		llmap.setGravity(Gravity.RIGHT);
		mapButton = new Button(context);
		mapButton.setId(id_mapBt);
		mapButton.setBackgroundResource(Utils.getDrawableID(context, "btn_map"));
		llmap.addView(mapButton);
		
		ll.addView(llmap);
		return ll;
	}
	
	/**
	 * Builds a vertical container with background zd_bg and a 10 dp top margin. It holds a
	 * centered row of logo then bold 22 sp title, followed by a full-width zd_line image stretched
	 * with FIT_XY. Form builders attach their scroll form below it.
	 */
	public LinearLayout getLeadView(String headTitle) {
		int margin = DipPixChange.dip2px(context, 10);

		LinearLayout leadLayout = new LinearLayout(context);
		leadLayout.setBackgroundResource(Utils.getDrawableID(context, "zd_bg"));
		leadLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams leadParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leadParams.topMargin = margin;
		leadLayout.setLayoutParams(leadParams);
		LinearLayout headLayout = new LinearLayout(context);
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headLayout.setLayoutParams(headParams);
		headLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// These margins are set after setLayoutParams but on the same params object, so they still
		// apply when the view is laid out.
		headParams.setMargins(0, margin, 0, margin);
		TextView textView = new TextView(context);
		textView.setText(headTitle);
		Context textViewContext = textView.getContext();
		textView.setTextSize(22);
		textView.setTextColor(textViewContext.getResources().getColor(
				R.color.ump_black));
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		ImageView logoView = new ImageView(textViewContext);

		int drawableID = Utils.getDrawableID(textViewContext, "zd_logo");

		logoView.setImageResource(drawableID);

		headLayout.addView(logoView);
		headLayout.addView(textView);

		leadLayout.addView(headLayout);

		ImageView lineView = new ImageView(textViewContext);

		lineView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lineView.setLayoutParams(params);
		lineView.setBackgroundDrawable(textViewContext.getResources().getDrawable(R.drawable.zd_line));

		leadLayout.addView(lineView);
		return leadLayout;
	}
	
	/**
	 * Uses the default 4 dp top margin; setFromLinearLayout relies on this overload.
	 */
	public ScrollView getScrollViewLayout() {
		int margin = DipPixChange.dip2px(context, 4);
		return getScrollViewLayout(margin);
	}

	/**
	 * fillViewport lets short content stretch to the scroll view's height, and the vertical
	 * scrollbar is hidden.
	 */
	public ScrollView getScrollViewLayout(int margin) {

		ScrollView scrollView = new ScrollView(context);
		scrollView.setFillViewport(true);
		scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		scrollView.setVerticalScrollBarEnabled(false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		params.leftMargin = 0;
		params.rightMargin = 0;
		params.topMargin = margin;
		scrollView.setLayoutParams(params);
		return scrollView;
	}

	/**
	 * Column 1 is the value column in each getTableRow row. Making it stretchable and shrinkable
	 * lets values take the remaining width and wrap when long, while labels keep their natural
	 * width.
	 */
	public TableLayout getFormTableLayout() {
		TableLayout tl = new TableLayout(context);
		tl.setColumnStretchable(1, true);
		tl.setColumnShrinkable(1, true);
		int padding = DipPixChange.dip2px(context, 4);
		tl.setPadding(0 ,0,padding,padding);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
		tl.setLayoutParams(params);
		return tl;
	}
	/**
	 * Does the same as addScrollForm with the default 4 dp margin.
	 */
	public TableLayout setFromLinearLayout(LinearLayout leadLayout) {
		ScrollView scrollView = getScrollViewLayout();
		TableLayout formLayout = getFormTableLayout();
		scrollView.addView(formLayout);
		leadLayout.addView(scrollView);
		return formLayout;
	}
	
	/**
	 * 获取表格行：左侧标签，右侧结果
	 * 
	 * @param label
	 * @param result
	 * @param color
	 * @return
	 */
	public TableRow getTableRow(Context context, String label, String result,Integer color) {
		TableRow tr_labelResult = new TableRow(context);
		
		TableLayout.LayoutParams lp_tr_labelResult = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		int margin = DipPixChange.dip2px(context, 4);
		lp_tr_labelResult.setMargins(0, margin, 0, margin);
		tr_labelResult.setLayoutParams(lp_tr_labelResult);

		TextView labelTextView = new TextView(context);

		labelTextView.setGravity(Gravity.CENTER_VERTICAL);
		
		styleLabelView(labelTextView);
		labelTextView.setText(label);
		labelTextView.setTextSize(14);

		tr_labelResult.addView(labelTextView);// 交易标题名称

		TextView labelResultTextView = new TextView(context);
		labelResultTextView.setId(id_labelReulstTv);
		labelResultTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		styleValueView(labelResultTextView);

		// An empty or null result leaves the value view without text.
		if (!TextUtils.isEmpty(result))
			labelResultTextView.setText(result);

		// A non-null color replaces the blue set by styleValueView; getCancelTrasactionResult uses
		// this for amount keys.
		if(color!=null)
			labelResultTextView.setTextColor(color.intValue());
		
		tr_labelResult.addView(labelResultTextView);

		return tr_labelResult;
	}

	/**
	 * Callers pass the value TextView found on a row via id_labelReulstTv.
	 */
	public void setAmountTextViewStyle(TextView amountTv) {
		amountTv.setTextSize(16);
		amountTv.setTextColor(context.getResources().getColor(R.color.ump_orange));
	}
	/**
	 * Builds one row per map entry with the key as label, in the map's own iteration order, so
	 * where dividers fall depends on that order; a LinkedHashMap, for example, keeps insertion
	 * order. Entries are cast to String keys and values. Keys containing 金额 get orange values.
	 */
	public View getCancelTrasactionResult(String title, Map resultMap) {
		LinearLayout leadView = getLeadView(title);
		TableLayout formTable = setFromLinearLayout(leadView);
		// count starts at -1 so the first entry is 0. With 13 entries, dividers follow zero-based
		// entries 2, 8 and 11, and none follows the last.
		int count =-1;
		for (java.util.Iterator<Map.Entry<String, String>> iterQuery = resultMap.entrySet().iterator(); iterQuery.hasNext();) {
			count++;
			Map.Entry<String, String> entry = iterQuery.next();
			if(entry.getKey().contains("金额")){
				formTable.addView(getTableRow(context,entry.getKey(),entry.getValue(),context.getResources().getColor(R.color.ump_orange)));
			}else{
				formTable.addView(getTableRow(context,entry.getKey(),entry.getValue(),null));
			}
			// 第3、9、12行之后加分隔线
			if (count==2||count==8||count==11) {
				formTable.addView(getDivideLine("zd_line1",context));
			}
		}
		return leadView;
	}
	
	/**
	 * MsgType must be a numeric string, since Integer.parseInt throws NumberFormatException for
	 * null or non-digits. Only TYPELIST gets the collection-sign layout; every other code, listed
	 * or not, goes to buildDetailView.
	 */
	public View getQueryDetailView(Map dataMap,String signImgName){
		switch(Integer.parseInt((String) dataMap.get("MsgType"))){
		case SWIPELIST:// 刷卡单
			return buildDetailView(dataMap,signImgName);
		case TYPELIST:// 资金归集
			return buildCollectionSignView(dataMap,signImgName);
		case SIGNLIST:// 刷卡小票
			return buildDetailView(dataMap,signImgName);
		default :return buildDetailView(dataMap,signImgName);
		}
	}
	/**
	 * Runs updateViewItem under a 交易记录详情 header and returns the header layout that holds the form.
	 * The signature row that updateViewItem returns is not used.
	 */
	private View buildDetailView(Map dataMap, String signImgName) {
		LinearLayout mPrintlayout = null; // 打印项群组包含放入的子项

		ArrayList printList = new ArrayList();
		LinearLayout leadLayout = getLeadView("交易记录详情");
		updateViewItem(dataMap, signImgName, printList, leadLayout);

		mPrintlayout = leadLayout;
		return mPrintlayout;
	}
	
	/**
	 * Rows come from PayeeMerName, CardHolder, IDCardNo, PAN, Mobile and TradeTime, plus a fixed
	 * company line. Four empty print lines follow the signing time, and no signature lines are
	 * added to the print list here. The map button that getSignTableRow creates is hidden and gets
	 * no listener.
	 */
	private View buildCollectionSignView(Map dataMap, String signImgName) {
		LinearLayout leadLayout = getLeadView("资金归集签约");
		TableLayout formTable = setFromLinearLayout(leadLayout);
		ArrayList printList = new ArrayList();
		
		// An empty label leaves column 0 blank, so the value sits alone in the stretched column.
		TableRow tr_PayeeMerName = getTableRow(context,"", (String) dataMap.get("PayeeMerName"),null);
		formTable.addView(tr_PayeeMerName);
		printList.add("        "+(String) dataMap.get("PayeeMerName"));

		TableRow tr_CardHolder = getTableRow(context,"签约方：", (String) dataMap.get("CardHolder"),null);
		formTable.addView(tr_CardHolder);
		printList.add("签约方："+(String) dataMap.get("CardHolder"));
		
		TableRow tr_company = getTableRow(context,"", "示例支付科技集团",null);
		formTable.addView(tr_company);
		printList.add("        示例支付科技集团");
		
		formTable.addView(getDivideLine("zd_line1",context));
		TableRow tr_IDCardNo = getTableRow(context,"证件号码：", GlobalUtil.getFormateIdentity((String) dataMap.get("IDCardNo")),null);
		formTable.addView(tr_IDCardNo);
		printList.add("证件号码："+GlobalUtil.getFormateIdentity((String) dataMap.get("IDCardNo")));
		TableRow tr_PAN = getTableRow(context,"银行卡卡号：", GlobalUtil.getFormateCardNo((String) dataMap.get("PAN")),null);
		formTable.addView(tr_PAN);
		printList.add("银行卡卡号：");
		printList.add("1D2101  "+GlobalUtil.getFormateCardNo((String) dataMap.get("PAN")));
		
		TableRow tr_Mobile = getTableRow(context,"手机号码：", (String) dataMap.get("Mobile"),null);
		formTable.addView(tr_Mobile);
		printList.add("手机号码："+(String) dataMap.get("Mobile"));
		
		TableRow tr_TradeTime = getTableRow(context,"签约时间：", GlobalUtil.formateDateTime((String) dataMap.get("TradeTime")),null);
		formTable.addView(tr_TradeTime);
		printList.add("签约时间："+GlobalUtil.formateDateTime((String) dataMap.get("TradeTime")));
		printList.add("");
		printList.add("");
		printList.add("");
		printList.add("");
		formTable.addView(getDivideLine("zd_line1",context));
		// An all-empty row that adds vertical space before the signature row.
		TableRow tr_blank = getTableRow(context,"", "",null);
		formTable.addView(tr_blank);
		BitmapDrawable bd = null;
		if(!TextUtils.isEmpty(signImgName)){
			Bitmap signBitmap = SignImageLoader.loadScaledBitmap(context,signImgName);

			bd = new BitmapDrawable(signBitmap);
		}
   		LinearLayout ll_sign = getSignTableRow(context,"持卡人签名：",bd);
   		formTable.addView(ll_sign);
   		if(mapButton!=null)
   			mapButton.setVisibility(android.view.View.GONE);
		
		formTable.addView(getPinterBtn(context,printList));
		
		return leadLayout;
		
	}

	/**
	 * 查询结果返回
	 * 
	 * @param formID
	 * @param resultList
	 * @param dataMerName
	 */
	public LinearLayout getFromView(int formID, ArrayList resultList,String dataMerName) {
		LinearLayout mLayout = null;
		switch(formID){
		case SWIPELIST:// 刷卡单
			break;
		case SIGNLIST:// 刷卡小票
			break;
		case TYPELIST:// 资金归集
			break;
		case LINELIST:// 自定义列表
			break;
		case QUERYLIST:// 对账列表
			mLayout = getLeadView("交易查询结果");
			ListView listView = createQueryListView(resultList);
			mLayout.addView(listView);
		 	break;
		}
		return mLayout;
	}
	/**
	 * Stores the list and adapter in fields for the getters. A background and cache color hint of
	 * 0 make the list transparent. The divider reuses the drawable made for a zd_line1 divider
	 * image. The footer is added before setAdapter, which older Android versions require for
	 * footer views.
	 */
	private ListView createQueryListView(ArrayList datas){
		queryResultListView = new ListView(context);
		queryResultListView.setId(LISTVIEWID);
		queryResultListView.setBackgroundColor(0);
		queryResultListView.setCacheColorHint(0);
		queryResultListView.setVerticalScrollBarEnabled(false);
		int size = datas.size();
		queryResultAdapter = new MerchantQueryAdapter(context, datas);
		queryResultListView.setDivider( getDivideLine("zd_line1",context).getBackground());
		View footerView = View.inflate(context, R.layout.listfooter, null);
		queryResultListView.addFooterView(footerView);
		queryResultListView.setAdapter(queryResultAdapter);
		return queryResultListView;
	}

}
