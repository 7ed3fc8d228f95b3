/*
 * Drives the payment app end to end under Robolectric through the AppDriver rule, against a stub
 * server seeded in setUp. Each test logs in, opens the pay function, fills in views found by hint,
 * label or position, and pumps the looper until the screen changes. The stub records every request
 * by its message code, so tests read back what the app sent with lastRequest and then check the
 * stored trades, balances and signatures. Card swipes go through swipe(), which loads the
 * simulated BLE reader before the swipe screen starts and passes that screen's result back to the
 * caller by hand. The helpers chain as payPage, toConfirm, swipeAndPay and payToSignPage, and each
 * one leaves app.current on the pay screen.
 */
package com.dallanex.upay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.itron.sim.SimReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * 付款类工作（付款、选收款方、签名、收据、快速签约、撤销；余额查询在 SwipeTest）从登录后的首页起，
 * 刷卡用蓝牙刷卡器替身 SimReader.BLE，服务器用支付服务替身；后面是这些工作所依的规则与出错路径。
 */
@RunWith(UpayTestRunner.class)
public class PayTest {
	/**
	 * The digits before '=' in the track are the card number that the stub keys balances on, and
	 * the masked PAN checks below are built from it.
	 */
	static final String MOBILE = "13800138000", PWD = "abc123";
	static final String TRACK = "6222020200112233445=49121200000000000";
	@Rule
	public final AppDriver app = new AppDriver();

	/**
	 * Order matters: the merchant must exist before bindMerchant links it to the user, and the
	 * reader's terminal ID is bound to the same mobile.
	 */
	@Before
	public void setUp() {
		SimReader.setWaitLimit(8000);
		app.server.addUser(MOBILE, PWD);
		// The two numbers are fees in cents. The confirm page shows them as 0.50 and 0.30, and
		// feeWhenMerchantHasNone shows that the first is the credit-card fee.
		app.server.addMerchant("800001", "一号商户", 50, 30);
		app.server.bindMerchant(MOBILE, "800001");
		app.server.bindReader(SimReader.BLE.getTerminalId(), MOBILE);
	}

	/** 登录到首页 */
	UpayActivity home() {
		return app.loginToHome(MOBILE, PWD);
	}

	/** 首页点开某功能 */
	FunctionInActivity open(UpayActivity home, String name) {
		app.openFunction(home, name);
		// follow() moves app.current to the activity the function started; the cast fails at once
		// if a different screen opened.
		return (FunctionInActivity) app.follow();
	}

	/**
	 * Returns the first EditText in the current window whose hint matches exactly, and fails the
	 * test instead of returning null.
	 */
	EditText field(String hint) {
		for (EditText e : AppDriver.views(EditText.class, root()))
			if (e.getHint() != null && hint.equals(e.getHint().toString()))
				return e;
		throw new AssertionError("no field " + hint);
	}

	/**
	 * Only visible buttons match, so a hidden button with the same label left over from an earlier
	 * page is skipped. On failure it dumps all the screen text.
	 */
	static Button button(View root, String text) {
		for (Button b : AppDriver.views(Button.class, root))
			if (text.equals(b.getText().toString()) && b.getVisibility() == View.VISIBLE)
				return b;
		throw new AssertionError("no button " + text + " in\n" + AppDriver.texts(root));
	}

	/** 刷卡：卡和密码先交给刷卡器，建起刷卡页，等它结束，把结果交回发起的界面 */
	void swipe(Activity from, Runnable card) {
		// Card data and PIN are queued on the reader before the swipe screen is created, so the
		// screen finds them as soon as it reads.
		card.run();
		// peek leaves the start request in place, so the same intent can be handed back to
		// receiveResult below.
		Intent req = shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity sw = app.follow();
		assertTrue(app.pump(() -> sw.isFinishing(), 30000));
		// Robolectric does not route results between activities, so the finished swipe screen's
		// code and intent are delivered to the caller here.
		shadowOf(from).receiveResult(req, shadowOf(sw).getResultCode(), shadowOf(sw).getResultIntent());
		// Makes the caller current again so that root() and later lookups search its window and
		// not the finished swipe screen.
		app.current = from;
	}

	/**
	 * Every lookup depends on app.current being kept up to date by follow(), swipe() and the
	 * helpers.
	 */
	View root() {
		return app.current.getWindow().getDecorView();
	}

	/** 首页 → 我要付款，等已签约商户列表 */
	FunctionInActivity payPage() {
		FunctionInActivity fa = open(home(), "我要付款");
		// The page is ready once the signed-merchant query 404012 has gone out and no dialog is
		// showing, which means no retry prompt is up.
		assertTrue(app.pump(() -> app.server.lastRequest("404012") != null && AppDriver.latestDialog() == null, 10000));
		return fa;
	}

	EditText amountField() {
		// Position-based: the second EditText on the page view is the amount, and the first is the
		// payee (see choosePayee).
		return AppDriver.views(EditText.class, ((FunctionInActivity) app.current).currentView).get(1);
	}

	/** 付款页填金额点下一步，到确认页 */
	void toConfirm(FunctionInActivity fa, String amount) {
		amountField().setText(amount);
		button(root(), "下一步").performClick();
		// The page switches to ConfirmView after the fee quote 404003 is sent, and
		// payBoundMerchantByCard reads that request afterwards.
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.ConfirmView, 15000));
	}

	/** 确认页点下一步，刷卡并输密码，等支付应答 */
	void swipeAndPay(FunctionInActivity fa) {
		button(root(), "下一步").performClick();
		swipe(fa, () -> { SimReader.BLE.swipeCard(TRACK); SimReader.BLE.enterPin("123456"); });
		// Stops on either outcome: the signature page after success, or a dialog starting with 提示
		// when the server refuses, as in refusedPayment.
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.SignNameLayout
				|| AppDriver.dialogText().startsWith("提示"), 15000));
	}

	/** 首页起付 12.34 元到签名页 */
	FunctionInActivity payToSignPage() {
		FunctionInActivity fa = payPage();
		toConfirm(fa, "12.34");
		swipeAndPay(fa);
		// Unlike swipeAndPay, this helper accepts only the success path.
		assertTrue(fa.currentView instanceof com.dallanex.upay.decodepay.SignNameLayout);
		return fa;
	}

	static String text(View root) {
		return AppDriver.texts(root);
	}

	/**
	 * Returns null until some toast has been shown, which is why the signature test polls for
	 * non-null.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------------------------------------------------------------- 各项工作

	/** 付款：已签约商户、金额、终端号、服务费 404003、确认页、刷卡、支付 404002 */
	@Test
	public void payBoundMerchantByCard() {
		FunctionInActivity fa = payPage();
		String page = text(root());
		// The payee field shows the bound merchant's id and name, and the payer's mobile appears
		// on the page.
		assertTrue(page, page.contains("800001 一号商户") && page.contains(MOBILE));
		toConfirm(fa, "12.34");
		Map<String, String> quote = app.server.lastRequest("404003");
		// Amounts go to the server in cents: 12.34 becomes 1234.
		assertEquals("1234", quote.get("amount"));
		assertEquals(SimReader.BLE.getTerminalId(), quote.get("posId"));
		String confirm = text(root());
		assertTrue(confirm, confirm.contains("12.34") && confirm.contains("0.50") && confirm.contains("0.30"));
		swipeAndPay(fa);
		Map<String, String> pay = app.server.lastRequest("404002");
		assertEquals("1234", pay.get("amount"));
		assertEquals("800001", pay.get("receMerId"));
		assertEquals(MOBILE, pay.get("mobileId"));
		Map<String, String> trade = app.server.trades().get(0);
		// The stored trade charges the amount plus the 50-cent fee, 1234 + 50 = 1284, while the
		// pay request itself carried only 1234.
		assertEquals("1284", trade.get("Amount"));
		// The stored PAN keeps the first six and last four of the 19 digits and masks the nine in
		// between.
		assertEquals("622202*********3445", trade.get("PAN"));
		// The stub's card balance starts at 1000000 and drops by the 1284 charged.
		assertEquals(1000000L - 1284, app.server.cardBalance("6222020200112233445"));
		assertTrue(fa.currentView instanceof com.dallanex.upay.decodepay.SignNameLayout);
		// The signature page shows the charged total 12.84, not the 12.34 that was entered.
		assertTrue(text(root()).contains("12.84"));
	}

	/** 选收款方：多个已签约商户时可选，选中的下次还选它 */
	@Test
	public void choosePayee() {
		// A second bound merchant makes the payee selectable; the first binding is still
		// preselected.
		app.server.addMerchant("800002", "二号商户", 0, 0);
		app.server.bindMerchant(MOBILE, "800002");
		FunctionInActivity fa = payPage();
		EditText payee = AppDriver.views(EditText.class, fa.currentView).get(0);
		assertEquals("800001 一号商户", payee.getText().toString());
		payee.performClick();
		assertTrue(text(root()).contains("选择商户"));
		ListView lv = AppDriver.views(ListView.class, fa.currentView).get(0);
		// Clicks row 1, the second merchant. The row view is built from the adapter so that
		// performItemClick has a view to pass.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertTrue(fa.currentView instanceof com.dallanex.upay.merchant.PayAmountView);
		assertEquals("800002 二号商户", payee.getText().toString());
		// Closing the activity and opening the pay page again checks that the choice is remembered
		// beyond this activity.
		fa.finish();
		payPage();
		assertEquals("800002 二号商户", AppDriver.views(EditText.class, ((FunctionInActivity) app.current).currentView).get(0).getText().toString());
	}

	/** 签名上传 401010，收据页 */
	@Test
	public void signatureAndReceipt() {
		FunctionInActivity fa = payToSignPage();
		button(root(), "下一步").performClick();
		// Pressing next with an empty pad is refused with a toast, and the page stays where it is.
		assertTrue(app.pump(() -> toast() != null, 5000));
		assertEquals("请您先签名!", toast());
		AppDriver.sign(root());
		button(root(), "下一步").performClick();
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.PaySwipeResultView, 15000));
		String upayTradeNo = app.server.lastRequest("401010").get("upayTradeNo");
		// The stub stores the uploaded image under the trade number sent in 401010. A first byte
		// of 0x89 is the start of the PNG signature.
		byte[] png = app.server.signature(upayTradeNo);
		assertNotNull(png);
		assertEquals((byte) 0x89, png[0]);
		String receipt = text(root());
		// The receipt shows the masked card, the charged total and the reader's terminal ID.
		assertTrue(receipt, receipt.contains("收据单") && receipt.contains("622202*********3445")
				&& receipt.contains("12.84元") && receipt.contains("880000000001"));
		// 打印的收据与屏幕上的一致（卡号）
		root().findViewById(com.dallanex.upay.layout.DallanexFormLayout.id_pinterBtn).performClick();
		// The print button starts another activity, whose printerData extra must hold the same
		// masked card number as the screen.
		Intent print = shadowOf(fa).getNextStartedActivity();
		assertTrue(String.valueOf(print.getSerializableExtra("printerData")).contains("622202*********3445"));
		button(root(), "完成").performClick();
		assertTrue(fa.isFinishing());
	}

	/** 收据页“签约” → 快速签约 404015 → 签约单 */
	@Test
	public void quickSignUp() {
		FunctionInActivity fa = payToSignPage();
		AppDriver.sign(root());
		button(root(), "下一步").performClick();
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.PaySwipeResultView, 15000));
		// 签约 on the receipt page switches to the sign-up form, whose three fields are name, ID
		// number and bank card, in that order.
		button(root(), "签约").performClick();
		List<EditText> form = AppDriver.views(EditText.class, fa.currentView);
		form.get(0).setText("李四");
		form.get(1).setText("11010119900101123X");
		// 签约的卡须是刚付款的卡
		form.get(2).setText("6222020200112233446");
		button(root(), "提交签约").performClick();
		// A card that differs from the paid card in its last digit is refused with this exact
		// dialog, and the form stays so it can be corrected.
		assertTrue(app.pump(() -> AppDriver.dialogText().equals("提示: 银行卡号与交易卡号不符"), 10000));
		AppDriver.latestDialog().dismiss();
		form.get(2).setText("6222020200112233445");
		button(root(), "提交签约").performClick();
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.QuickSignUpResultView, 10000));
		// 404015 carries the merchant just paid, the corrected card and the ID number.
		Map<String, String> q = app.server.lastRequest("404015");
		assertEquals("800001", q.get("receMerId"));
		assertEquals("6222020200112233445", q.get("bankAccount"));
		assertEquals("11010119900101123X", q.get("identityCode"));
		assertTrue(text(root()).contains("签约成功"));
	}

	/** 撤销：交易查询 → 记录详情“撤销” → 刷原卡 → 401016 → 撤销结果 */
	@Test
	public void cancelTrade() {
		// Makes one completed payment, then goes back home to open the trade query from the home
		// screen's button.
		payToSignPage();
		UpayActivity ua = home();
		ua.findViewById(com.dallanex.upay.personal.R.id.trade_search_btn).performClick();
		ViewManageActivity q = (ViewManageActivity) app.follow();
		// 终端号由刷卡器读来后再点查询
		app.pump(() -> text(root()).contains(SimReader.BLE.getTerminalId()), 10000);
		q.findViewById(com.dallanex.upay.personal.R.id.transation_btn_next).performClick();
		assertTrue(app.pump(() -> q.currentView instanceof com.dallanex.upay.view.DallanexTransactQueryResult, 15000));
		ListView lv = AppDriver.views(ListView.class, q.currentView).get(0);
		// Opens the detail of row 0, the payment just made.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		button(root(), "撤销").performClick();
		// Cancelling needs the original card swiped again; this uses the same swipe helper, with
		// the query screen as caller.
		swipe(q, () -> { SimReader.BLE.swipeCard(TRACK); SimReader.BLE.enterPin("123456"); });
		// 应答延迟 1.7 秒才显示：边跑边拨主线程的钟
		assertTrue(app.pump(() -> {
			// Advances the main looper clock by 100 ms on each poll so the delayed result can
			// post. Without this, CancelResultLayout never appears.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return q.currentView instanceof com.dallanex.upay.canceltransaction.CancelResultLayout;
		}, 15000));
		// The cancel request names the charged total 1284, fee included, not 1234.
		assertEquals("1284", app.server.lastRequest("401016").get("tradeAmount"));
		// After the cancel, the stored trade's State changes to 2, and the reader was given the
		// same amount.
		assertEquals("2", app.server.trades().get(0).get("State"));
		assertEquals(SimReader.BLE.getLastAmount(), "1284");
	}

	// ---------------------------------------------------------------- 规则与出错路径

	/** 金额：整数最多 7 位、小数 2 位，格式、零和一百万元上限；不合格时不读刷卡器、不下单 */
	@Test
	public void amountFormatAndCap() {
		FunctionInActivity fa = payPage();
		EditText amount = amountField();
		// The field filters input as it is typed: an eighth integer digit is dropped (12345678
		// becomes 1234567) and a third decimal is cut (1.234 becomes 1.23).
		amount.setText("12345678");
		assertEquals("1234567", amount.getText().toString());
		amount.setText("1.234");
		assertEquals("1.23", amount.getText().toString());
		amount.setText("");
		button(root(), "下一步").performClick();
		assertEquals("提示: 请输入金额", AppDriver.dialogText());
		AppDriver.latestDialog().dismiss();
		amount.setText("12");
		// A 41-character remark is refused with a dialog, carrying this message, before any amount
		// check runs.
		field("请输入备注").setText("12345678901234567890123456789012345678901");
		button(root(), "下一步").performClick();
		assertEquals("提示: 请输入正确的姓名", AppDriver.dialogText());
		AppDriver.latestDialog().dismiss();
		field("请输入备注").setText("");
		amount.setText("0");
		button(root(), "下一步").performClick();
		assertEquals("金额输入格式错误，请重试", toast());
		// 1000000.01 is one cent over the cap and gets a toast.
		amount.setText("1000000.01");
		button(root(), "下一步").performClick();
		assertEquals("金额超出限制", toast());
		// Pumps for half a second so that any quote request that slipped through would reach the
		// stub before the check that none was sent.
		app.pump(() -> false, 500);
		assertNull(app.server.lastRequest("404003"));
		amount.setText("1000000");
		button(root(), "下一步").performClick();
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.ConfirmView, 15000));
		// Exactly one million is accepted: 1000000 × 100 = 100000000 cents in the quote.
		assertEquals("100000000", app.server.lastRequest("404003").get("amount"));
	}

	/** 查已签约商户时网络不通：可重试，重试成功后显示商户 */
	@Test
	public void merchantListRetry() {
		UpayActivity home = home();
		String url = com.dallanex.upay.data.Constants.PAYURL;
		// PAYURL is a static field read by the app, so pointing it at a closed local port makes
		// the merchant query fail.
		com.dallanex.upay.data.Constants.PAYURL = "http://127.0.0.1:1/wirelessbusi/commenurl";
		FunctionInActivity fa = open(home, "我要付款");
		assertTrue(app.pump(() -> AppDriver.dialogText().contains("网络异常,请重试"), 30000));
		// Restoring the URL before pressing retry lets the second query reach the stub.
		com.dallanex.upay.data.Constants.PAYURL = url;
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.pump(() -> AppDriver.views(EditText.class, fa.currentView).get(0).getText().toString().equals("800001 一号商户"), 10000));
	}

	/** 查已签约商户时网络不通，在重试框上按返回键：与“取消”一样关掉付款页 */
	@Test
	public void merchantListFailureBackClosesPage() {
		UpayActivity home = home();
		com.dallanex.upay.data.Constants.PAYURL = "http://127.0.0.1:1/wirelessbusi/commenurl";
		FunctionInActivity fa = open(home, "我要付款");
		assertTrue(app.pump(() -> AppDriver.dialogText().contains("网络异常,请重试"), 30000));
		// The back key goes straight to the dialog as an ACTION_UP event, and the pay page must
		// finish as it does on cancel.
		AppDriver.latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(fa.isFinishing());
	}

	/** 商户未开通信用卡：确认页信用卡服务费显示“商户未开通”，按借记卡费收 */
	@Test
	public void feeWhenMerchantHasNone() {
		// A credit fee of -1 shows as not opened. A separate user bound only to this merchant
		// makes it the preselected payee.
		app.server.addMerchant("800003", "三号商户", -1, 20);
		app.server.addUser("13900139000", PWD);
		app.server.bindMerchant("13900139000", "800003");
		FunctionInActivity fa = open(app.loginToHome("13900139000", PWD), "我要付款");
		assertTrue(app.pump(() -> app.server.lastRequest("404012") != null && AppDriver.latestDialog() == null, 10000));
		toConfirm(fa, "10");
		String confirm = text(root());
		// With the credit fee missing, the 20-cent debit fee appears as 0.20.
		assertTrue(confirm, confirm.contains("商户未开通") && confirm.contains("0.20"));
	}

	/** 卡里钱不够：支付被拒，显示服务器的原因，不进签名页 */
	@Test
	public void refusedPayment() {
		// A balance of 100 cents is below the 1284 charge, so the stub refuses the payment.
		app.server.setCardBalance("6222020200112233445", 100);
		FunctionInActivity fa = payPage();
		toConfirm(fa, "12.34");
		swipeAndPay(fa);
		assertEquals("提示: 余额不足", AppDriver.dialogText());
		assertTrue(fa.currentView instanceof com.dallanex.upay.decodepay.ConfirmView);
		// After the refusal the page stays on confirm and the balance is left untouched.
		assertEquals(100, app.server.cardBalance("6222020200112233445"));
	}

	/** 签名上传两次都失败：提示后仍到收据页，签名留在缓存，再回首页时补传 */
	@Test
	public void failedSignatureUploadKeptInCache() {
		FunctionInActivity fa = payToSignPage();
		String url = com.dallanex.upay.data.Constants.PAYURL;
		// Breaking the URL only after the payment succeeds makes just the signature upload fail.
		com.dallanex.upay.data.Constants.PAYURL = "http://127.0.0.1:1/wirelessbusi/commenurl";
		AppDriver.sign(root());
		button(root(), "下一步").performClick();
		assertTrue(app.pump(() -> AppDriver.dialogText().contains("电子签名"), 30000));
		com.dallanex.upay.data.Constants.PAYURL = url;
		assertEquals("提示: 交易成功，电子签名因网络不稳定失败", AppDriver.dialogText());
		// Back does not close this dialog; only its positive button moves on to the receipt.
		AppDriver.latestDialog().onBackPressed();
		assertTrue(AppDriver.latestDialog() != null);
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.pump(() -> fa.currentView instanceof com.dallanex.upay.decodepay.PaySwipeResultView, 5000));
		// The trade number is taken from the last stored trade, because no 401010 request reached
		// the stub.
		String upayTradeNo = app.server.trades().get(app.server.trades().size() - 1).get("SerialNo");
		assertNull(app.server.signature(upayTradeNo));
		home();
		// Going home again uploads the cached signature through the restored URL.
		assertTrue(app.pump(() -> app.server.signature(upayTradeNo) != null, 10000));
	}
}
