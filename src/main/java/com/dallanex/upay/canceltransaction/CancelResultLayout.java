/*
 * Builds the screen that DallanexCancelTransaction.showResult pushes after a cancel attempt. The
 * constructor adds the title bar first. It then compares the result string with the two RESULT
 * constants and adds either a failure body (icon, message, description row, notice footer) or a
 * success form of the trade's fields. A result matching neither constant leaves only the title
 * bar. The title button finishes the activity, while the hardware back key calls exitFunction
 * instead.
 */
package com.dallanex.upay.canceltransaction;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallanex.upay.IKeyDownListener;
import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.data.TradeBean;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.StringUtil;
import com.dallanex.upay.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CancelResultLayout extends DallanexBaseLayout implements
		IKeyDownListener {

	/**
	 * Package-visible so BackClickListener can reach the activity and finish it.
	 */
	ViewManageActivity activity;

	private TradeBean trade;

	public CancelResultLayout(ViewManageActivity context, String result,
			TradeBean trade, String failedDesc) {
		super(context);
		this.activity = context;
		this.trade = trade;
		initTitleBar();
		if (DallanexCancelTransaction.RESULT_FAILED.equals(result)) {
			showFailure("抱歉，撤销失败!", failedDesc);
		} else if (DallanexCancelTransaction.RESULT_SUCCESS.equals(result)) {
			showSuccess();
		}
	}

	/**
	 * Builds one caption/value row. Both children have zero width with weights 1 and 3, so the
	 * caption gets a quarter and the value three quarters of the space left after the caption's 5
	 * dp margin; a 400 px remainder splits into 100 and 300.
	 */
	private View createRow(String caption, String content) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 创建此项目的布局参数
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DipPixChange.dip2px(activity, 5), 0, 0, 0);
		layoutParams.weight = 1;

		TextView itemCaption = new TextView(activity);
		itemCaption.setText(caption);
		itemCaption.setTextSize(15);
		itemCaption.setTextColor(Color.BLACK);
		itemCaption.setLayoutParams(layoutParams);

		layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 3;

		// The value sits in a non-focusable EditText with no background and is set as its hint
		// rather than its text.
		EditText itemContent = new EditText(activity);
		itemContent.setTextSize(16);
		itemContent.setFocusable(false);
		itemContent.setBackgroundColor(Color.TRANSPARENT);
		itemContent.setTextColor(Color.argb(0xff, 0x41, 0x69, 0xff));
		itemContent.setHint(content);
		itemContent.setLayoutParams(layoutParams);
		layout.addView(itemCaption);
		layout.addView(itemContent);
		return layout;
	}

	@Override
	public boolean KeyDownCallback(int keyCode, KeyEvent event) {
		// Consumes only the back key and routes it to exitFunction; returning false leaves other
		// keys to other handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.exitFunction();
			return true;
		}
		return false;
	}

	public void initTitleBar() {
		// The bar's button is looked up by the inherited id_title_btn and wired to
		// BackClickListener.
		View view = initTitle("返回", "bk_on", "bk_off",
				"撤销结果");
		Button back = (Button) view.findViewById(id_title_btn);
		back.setOnClickListener(new BackClickListener(this));
		addView(view);

	}

	public void showFailure(String result, String failedDesc) {
		RelativeLayout rl = new RelativeLayout(activity);

		{
			LinearLayout layout = new LinearLayout(activity);
			// The description block's BELOW rule points at this id, so changing one requires
			// changing the other.
			layout.setId(0x7007);
			RelativeLayout.LayoutParams layoutParams = Utils.R_FW();
			layoutParams.setMargins(DipPixChange.dip2px(activity, 10), 10, 10,
					10);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams imgLayoutParams = Utils.L_WW();
			ImageView imgResult = new ImageView(activity);
			imgResult.setLayoutParams(imgLayoutParams);
			imgResult.setImageResource(Utils.getDrawableID(activity, "cry"));
			layout.addView(imgResult);
			
			LinearLayout.LayoutParams tvLayoutParams = Utils.L_WW();
			TextView txtResult = new TextView(activity);
			txtResult.setLayoutParams(tvLayoutParams);
			txtResult.setTextColor(Color.RED);
			txtResult.setText(result);
			layout.addView(txtResult);
			rl.addView(layout);
		}

		{
			RelativeLayout.LayoutParams layoutParams = Utils.R_FW();
			layoutParams.setMargins(DipPixChange.dip2px(activity, 10), 0,
					DipPixChange.dip2px(activity, 10), 0);
			// Anchors the description card under the header by id, so it follows whatever height
			// the header takes.
			layoutParams.addRule(RelativeLayout.BELOW, 0x7007);
			LinearLayout desRl = new LinearLayout(activity);
			desRl.setBackgroundResource(Utils.getDrawableID(activity, "list_bg"));
			desRl.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams desLayoutParams = Utils.L_FW();
			View descItem = createRow("描述", failedDesc);
			descItem.setLayoutParams(desLayoutParams);
			desRl.addView(descItem);
			rl.addView(desRl);
		}
		{
			RelativeLayout.LayoutParams layoutParams = Utils.R_WW();
			layoutParams.setMargins(DipPixChange.dip2px(activity, 10), 0, 10,
					10);
			// The notice footer is pinned to the parent's bottom rather than chained below the
			// description.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			View footerRl = initNoticeView(getResources().getString(
					R.string.ump_notice_fundcollect_text));
			footerRl.setLayoutParams(layoutParams);

			rl.addView(footerRl);
		}

		addView(rl);

	}

	public void showSuccess() {
		// The rows go into a LinkedHashMap so the form lists them in insertion order. The merchant
		// number comes from the UserManager singleton.
		DallanexFormLayout layout = new DallanexFormLayout(activity);
		Map<String, String> rows = new LinkedHashMap<String, String>();
		rows.put("商户编号", StringUtil.makeSafe(UserManager.getInstantce()
				.getMerId()));
		rows.put("终端编号", StringUtil.makeSafe(trade.getTerminalNo()));
		rows.put("发卡行", StringUtil.makeSafe(trade.getBankName()));
		rows.put("银行卡卡号",
				GlobalUtil.getFormateCardNo(StringUtil.makeSafe(trade.getPAN())));
		rows.put("有效期", StringUtil.makeSafe(trade.getExpDate()));
		rows.put("交易类型", "撤销");
		// A null amount shows the fixed text " 0.00". Otherwise the stored amount, in fen like the
		// amount sent to the swiper, is converted to yuan and then formatted.
		String amountText = null == trade.getAmount() ? " 0.00"
				: GlobalUtil.amount2Str(GlobalUtil.convertFenToYuan(trade
						.getAmount()));
		rows.put("交易金额", amountText);
		rows.put("交易日期", StringUtil.makeSafe(trade.getTradeTime()));
		rows.put("订单号", StringUtil.makeSafe(trade.getOrderNo()));
		rows.put("终端流水号", StringUtil.makeSafe(trade.getTraceNo()));
		rows.put("参考号", StringUtil.makeSafe(trade.getRefNo()));
		addView(layout.getCancelTrasactionResult("撤销成功", rows));
	}

}
