/*
 * Validates the amount page's form on submit. If every check passes, it shows a progress dialog
 * and starts reading the terminal with the page as callback. The checks run in order, and the
 * first failure shows an alert or toast and stops.
 */
package com.dallanex.upay.merchant;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dallanex.upay.AtronConnecter;
import com.dallanex.upay.util.GlobalUtil;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定提交事件处理
 * 
 */
class BindSubmitListener implements View.OnClickListener {

	final PayAmountView page;

	BindSubmitListener(PayAmountView page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// 格式化输入的金额
		page.formatAmountField();

		String payee = page.payeeEdit.getText().toString();
		// 判断电话号码输入是否正确
		if (TextUtils.isEmpty(page.mobileEdit.getText().toString())
				|| page.mobileEdit.getText().toString().length() != 11) {
			GlobalUtil.alertDia(page.activity, "提示", "请输入正确的电话号码");
			return;
		}

		if (page.memoEdit.getText().toString().length() > 40) {
			GlobalUtil.alertDia(page.activity, "提示", "请输入正确的姓名");
			return;
		}
		String amountYuan = page.amountEdit.getText().toString();
		// Accepts whole numbers or up to two decimals, such as 12, 12.5 or 12.50, and rejects
		// 12.505.
		Pattern pattern = Pattern.compile("^[0-9]+(.[0-9]{1,2})?$");
		Matcher matcher = pattern.matcher(amountYuan);
		if (TextUtils.isEmpty(amountYuan) || !matcher.matches()) {
			GlobalUtil.alertDia(page.activity, "提示", "请输入金额");
			return;
		}
		try {
			// Converts yuan to fen: 1000000 becomes 100000000 and passes, while 1000000.01 becomes
			// 100000001 and is refused.
			BigDecimal amountFen = new BigDecimal(page.amountEdit.getText()
					.toString().trim()).multiply(new BigDecimal(100));
			if (amountFen.longValue() > 100000000) { // 单笔金额不允许超过一百万
				Toast.makeText(page.activity, "金额超出限制", Toast.LENGTH_LONG).show();
				return;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(page.activity, "金额输入格式错误，请重试",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (page.validateInput(payee, amountYuan)) {
			page.httpController.showProgress("正在提交信息，请稍候...", true);
			page.atronConnecter = AtronConnecter.getInstance();
			page.atronConnecter.readTernimal(page.activity, page);
		}
	}

}
