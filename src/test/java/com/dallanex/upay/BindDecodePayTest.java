/*
 * Runs the merchant binding, QR scan and typed-order payment flows from login onward, following
 * each activity the app starts. forward() builds the next started activity with its own
 * ActivityController and pushes the parent, its intent and the controller onto parents; backward()
 * pops that entry once the child finishes, destroys the child and hands its result code and intent
 * back to the parent. run() alternates app.pump with these two steps until its condition holds or
 * neither step can move, and the dialog and text helpers build on it. Assertions check the screens
 * as well as the requests app.server recorded.
 */
package com.dallanex.upay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import com.dallanex.creditcard.twodimension.CaptureActivity;
import com.dallanex.upay.bindmerchant.ProtocolView;
import com.dallanex.upay.decodepay.DecodePayConfirmView;
import com.dallanex.upay.decodepay.SignNameLayout;
import com.dallanex.upay.decodepay.TradeNoInputView;
import com.dallanex.upay.view.MerchantListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itron.sim.SimReader;

/**
 * 绑定商户、扫码、按订单号付款：从启动页登录起，像用户一样点下去，支付服务替身经 HTTP 应答。
 */
@RunWith(UpayTestRunner.class)
public class BindDecodePayTest {
	/**
	 * ORDER is all digits, the form the typed-order page accepts, while "12a4" is refused.
	 */
	static final String PHONE = "13800138000", PWD = "abc12345", ORDER = "2026121700000001";
	/** 支付服务替身自带的两个商户 */
	static final String WATER = "60000001 示例水务公司", GAS = "60000002 示例燃气公司";
	@Rule
	public final AppDriver app = new AppDriver();
	/** 启动当前界面的界面及其启动意图，用来把结果交回去 */
	final Deque<Object[]> parents = new ArrayDeque<Object[]>();

	@Before
	public void setUp() {
		SimReader.setWaitLimit(8000);
		app.server.addUser(PHONE, PWD);
	}

	// ---------------------------------------------------------------- 绑定商户

	@Test
	public void bindMerchantFromPayPage() {
		app.loginToHome(app.startToLogin(), PHONE, PWD);
		app.openFunction((UpayActivity) app.current, "我要付款");
		// A new user has no signed merchants, so the pay page asks to sign one and confirming
		// leads to reader setup and the bind page.
		confirm("您还未与任何商户签约，是否前往签约？");
		bindReaderAndWait(true);
		DallanexBindMerActivity bind = (DallanexBindMerActivity) app.current;
		assertEquals(WATER, editText(0).getText().toString()); // 404005 的第一个商户
		// The water merchant needs one signing field, so two EditTexts show: the merchant field
		// and the user number.
		assertEquals(2, AppDriver.views(EditText.class, bind.currentView).size());
		assertEquals("请输入用户编号", editText(1).getHint().toString());
		// 选商户：换成燃气公司，签约字段随之变为户号、户名
		editText(0).performClick();
		ListView lv = AppDriver.views(ListView.class, bind.getWindow().getDecorView()).get(0);
		// Clicking the merchant field swaps currentView to MerchantListView; performItemClick at
		// position 1 picks the second of its two merchants.
		assertTrue(bind.currentView instanceof MerchantListView);
		assertEquals(2, lv.getCount());
		lv.performItemClick(null, 1, 1);
		assertEquals(GAS, editText(0).getText().toString());
		// The gas merchant needs two signing fields, so the form grows to three EditTexts.
		assertEquals(3, AppDriver.views(EditText.class, bind.currentView).size());
		assertEquals("请输入户号", editText(1).getHint().toString());
		assertEquals("请输入户名", editText(2).getHint().toString());
		// 协议页，返回键回到绑定页
		clickSpan("同意用户付款协议");
		assertTrue(bind.currentView instanceof ProtocolView);
		assertTrue(AppDriver.texts(bind.currentView).contains("用户付款协议"));
		// Back here pops the protocol view and keeps the chosen merchant, unlike
		// bindMerchantChecks where back finishes the activity.
		bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GAS, editText(0).getText().toString());
		// 完成绑定（404014），结果交回付款页，付款页重查已签约商户
		editText(1).setText("0571-2233");
		editText(2).setText("张^三:,#"); // 签约串的分隔符不能输入
		assertEquals("张三", editText(2).getText().toString());
		// new char[120] is all '\0', so replace gives 120 '5's, 20 more than the field keeps.
		editText(1).setText(new String(new char[120]).replace('\0', '5')); // 最多 100 位
		assertEquals(100, editText(1).length());
		editText(1).setText("0571-2233");
		clickText("完成绑定");
		confirm("商户签约成功");
		// run() follows the bind page finishing and hands its result back to the pay page, which
		// must then list the gas merchant.
		assertTrue(run(() -> app.current instanceof FunctionInActivity
				&& AppDriver.texts(app.current.getWindow().getDecorView()).contains(GAS), 15000));
		// userSigns joins each field as key:value with ^ between fields: accountNo:0571-2233 and
		// userName:张三 give the string below, which is why ^ and : are filtered from input.
		assertEquals("accountNo:0571-2233^userName:张三", app.server.lastRequest("404014").get("userSigns"));
		assertEquals(java.util.Arrays.asList("60000002"), app.server.boundMerchants(PHONE));
	}

	/** 新增进入，刷卡器已绑定；只剩一个可签约商户；签约字段为空、未同意协议时不提交；返回键不签约 */
	@Test
	public void bindMerchantChecks() {
		// Pre-binding the water merchant and the BLE reader to this phone makes the pay page list
		// a merchant and lets reader setup skip the bind prompt.
		app.server.bindMerchant(PHONE, "60000001", "userNo:88886666");
		app.server.bindReader(SimReader.BLE.getTerminalId(), PHONE);
		app.loginToHome(app.startToLogin(), PHONE, PWD);
		app.openFunction((UpayActivity) app.current, "我要付款");
		// Waits until the merchant list has loaded, no alert is showing and the water merchant is
		// visible, so 新增 is on screen before it is clicked.
		assertTrue(run(() -> app.server.lastRequest("404012") != null && alert() == null
				&& AppDriver.texts(app.current.getWindow().getDecorView()).contains(WATER), 15000));
		clickText("新增");
		bindReaderAndWait(false); // 刷卡器已绑定本手机：设备初始化直接回到绑定页
		DallanexBindMerActivity bind = (DallanexBindMerActivity) app.current;
		assertEquals(GAS, editText(0).getText().toString());
		// The water merchant is already bound, so only the gas one remains and the page fills it
		// in and locks it.
		assertFalse(editText(0).isEnabled()); // 只剩一个可签约商户，不能换
		editText(1).setText("0571-2233");
		clickText("完成绑定");
		// The empty name field stops the submit with a toast.
		assertEquals("请输入户名", ShadowToast.getTextOfLatestToast());
		editText(2).setText("张三");
		AppDriver.views(CheckBox.class, bind.currentView).get(0).setChecked(false);
		clickText("完成绑定");
		assertEquals("请同意联动优势用户协议", ShadowToast.getTextOfLatestToast());
		// The 300 ms pump gives any request the clicks might have started time to arrive before
		// checking that no 404014 was sent.
		app.pump(() -> false, 300);
		assertNull(app.server.lastRequest("404014"));
		bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bind.isFinishing());
		// Back from the form finishes with result code 72 and leaves the bound merchants as they
		// were.
		assertEquals(72, shadowOf(bind).getResultCode());
		assertEquals(java.util.Arrays.asList("60000001"), app.server.boundMerchants(PHONE));
	}

	// ---------------------------------------------------------------- 扫码 + 付款

	@Test
	public void scanQrAndPay() throws Exception {
		// The amount 1250 is shown as 12.50 on the confirm page, so amounts are given in cents.
		app.server.addOrder(ORDER, "60000001", 1250);
		app.server.setDefaultBalance(100000);
		app.loginToHome(app.startToLogin(), PHONE, PWD);
		app.openFunction((UpayActivity) app.current, "扫码支付");
		assertTrue(run(() -> app.current instanceof CaptureActivity, 5000));
		// 页面打开的摄像头送来预览帧（NV21：先是 w*h 字节亮度）
		Camera cam = ReflectionHelpers.getField(app.current, "camera");
		ShadowCamera shadow = shadowOf(cam);
		assertTrue(shadow.isPreviewing());
		Camera.Size size = cam.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// w*h*3/2 is the NV21 size: w*h luma bytes plus w*h/2 chroma bytes, e.g. 640x480 gives
		// 307200 + 153600 = 460800.
		shadow.invokePreviewCallback(new byte[w * h * 3 / 2]); // 没有二维码的帧：接着扫
		app.pump(() -> false, 200);
		assertFalse(app.current.isFinishing());
		BitMatrix m = new QRCodeWriter().encode(ORDER, BarcodeFormat.QR_CODE, w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		// Writes the QR matrix into the luma plane row by row: byte i is column i % w, row i / w
		// (w=640, i=1300 gives column 20, row 2), dark modules 0 and light ones 255.
		for (int i = 0; i < w * h; i++)
			frame[i] = (byte) (m.get(i % w, i / w) ? 0 : 255);
		shadow.invokePreviewCallback(frame);
		assertTrue(run(() -> app.current instanceof FunctionInActivity
				&& AppDriver.texts(app.current.getWindow().getDecorView()).contains("12.50"), 15000));
		// The capture page must release the camera once it hands the decoded order on.
		assertTrue(shadow.isReleased());
		String shown = AppDriver.texts(app.current.getWindow().getDecorView());
		assertTrue(shown, shown.contains(WATER) && shown.contains(ORDER));
		// orderSource is "0" for a scanned order and "1" for a typed one in
		// typedOrderNumberChecks.
		assertEquals("0", app.server.lastRequest("404020").get("orderSource"));
		clickText("下一步");
		// The BLE reader is not bound yet, so the bind prompt comes first; the swipe and PIN are
		// fed to the reader only after 请刷卡 appears.
		confirm("新刷卡器支付需绑定");
		assertTrue(app.pump(() -> AppDriver.texts(app.current.getWindow().getDecorView()).contains("请刷卡"), 20000));
		SimReader.BLE.swipeCard("6222020200112233445=25121010000012345678");
		SimReader.BLE.enterPin("123456");
		// 支付（404002，扫码付款类型 2805）成功后到签名页
		assertTrue(run(() -> app.current instanceof FunctionInActivity
				&& ((FunctionInActivity) app.current).currentView instanceof SignNameLayout, 30000));
		assertEquals("2805", app.server.lastRequest("404002").get("pospPayType"));
		assertEquals(ORDER, app.server.lastRequest("404002").get("tradeFlowNo"));
		// Exactly one trade is recorded, so the payment was sent once.
		assertEquals(1, app.server.trades().size());
	}

	/** 手动输入：不是数字不查；查无此单、已付过的单都提示，返回键回到输入页再输 */
	@Test
	public void typedOrderNumberChecks() {
		app.server.addOrder("2026121700000002", "60000002", 800);
		app.server.setOrderPaid("2026121700000002");
		app.loginToHome(app.startToLogin(), PHONE, PWD);
		app.openFunction((UpayActivity) app.current, "扫码支付");
		assertTrue(run(() -> app.current instanceof CaptureActivity, 5000));
		clickText("手动输入订单号");
		assertTrue(run(() -> app.current instanceof FunctionInActivity, 5000));
		FunctionInActivity fn = (FunctionInActivity) app.current;
		assertTrue(fn.currentView instanceof TradeNoInputView);
		EditText no = AppDriver.views(EditText.class, fn.currentView).get(0);
		// "12a4" holds a letter, so the page refuses it locally and no 404020 lookup is made.
		no.setText("12a4");
		clickText("下一步");
		assertEquals("请输入正确U付订单号", ShadowToast.getTextOfLatestToast());
		assertNull(app.server.lastRequest("404020"));
		no.setText("2026121799999999");
		clickText("下一步");
		// A well-formed number switches to the confirm view at once; the lookup answer arrives
		// afterwards as an alert.
		assertTrue(fn.currentView instanceof DecodePayConfirmView);
		assertEquals("提示: 订单不存在", waitAlert());
		assertEquals("1", app.server.lastRequest("404020").get("orderSource"));
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
		clickText("下一步"); // 没查到订单，不刷卡
		app.pump(() -> false, 300);
		// peekNextStartedActivity after a 300 ms pump shows that 下一步 started nothing without a
		// found order.
		assertNull(shadowOf(fn).peekNextStartedActivity());
		fn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back returns to the same TradeNoInputView instance, so the no field is reused for the
		// next entry.
		assertTrue(fn.currentView instanceof TradeNoInputView);
		no.setText("2026121700000002");
		clickText("下一步");
		assertEquals("提示: 订单已支付", waitAlert());
	}

	// ---------------------------------------------------------------- 帮助方法

	/** 跟进当前界面启动的界面（留着它的控制器，结束时走完生命周期） */
	boolean forward() {
		// getNextStartedActivity consumes the intent, so one without a component is dropped and
		// not followed, and false is returned.
		Activity parent = app.current;
		Intent next = shadowOf(parent).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return false;
		try {
			// setup() runs the new activity through create to resume; the controller is kept so
			// backward() can end its lifecycle.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			parents.push(new Object[] { parent, next, c });
			app.current = c.get();
			return true;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 当前界面已结束：走完它的生命周期，把结果交回启动它的界面 */
	boolean backward() {
		// Only a finishing activity that forward() started can be returned from; others are left
		// to the caller.
		if (!app.current.isFinishing() || parents.isEmpty())
			return false;
		Activity child = app.current;
		Object[] p = parents.pop();
		((ActivityController<?>) p[2]).pause().stop().destroy();
		app.current = (Activity) p[0];
		shadowOf(app.current).receiveResult((Intent) p[1], shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		return true;
	}

	/** 跑应用：跟进新界面、交回结果，直到 cond 成立（最多 ms 毫秒） */
	boolean run(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// The pump also wakes on a newly started activity or a finishing followed child, so
			// navigation happens without waiting out the time; Math.max keeps the pump's limit at
			// least 1 ms.
			app.pump(() -> cond.getAsBoolean() || shadowOf(app.current).peekNextStartedActivity() != null
					|| app.current.isFinishing() && !parents.isEmpty(), Math.max(1, end - System.currentTimeMillis()));
			if (cond.getAsBoolean())
				return true;
			// If the pump stopped but there is nothing to follow or return from, the loop ends
			// early and the final check decides.
			if (!forward() && !backward())
				break;
		}
		return cond.getAsBoolean();
	}

	static AlertDialog alert() {
		Dialog d = AppDriver.latestDialog();
		// ProgressDialog extends AlertDialog, so it is excluded; any other latest dialog yields
		// null.
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) ? (AlertDialog) d : null;
	}

	String waitAlert() {
		assertTrue(run(() -> alert() != null, 15000));
		return AppDriver.dialogText(alert());
	}

	/** 等到含 text 的提示框，点确定 */
	void confirm(String text) {
		String got = waitAlert();
		// Matching by contains lets callers pass only part of the dialog text, e.g. the message of
		// 提示: 订单已支付.
		assertTrue(got, got.contains(text));
		alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	/** 设备初始化：新刷卡器先绑定本手机（404011），再等绑定页列出可签约商户（404005） */
	void bindReaderAndWait(boolean newReader) {
		// true means the BLE reader is not yet bound to this phone, so the bind prompt and its
		// success dialog are confirmed first.
		if (newReader) {
			confirm("新刷卡器支付需绑定");
			confirm("绑定成功");
		}
		// Waits for the bind page with bindView built, the merchant list request sent and the
		// first field filled, so editText(0) has a value to check.
		assertTrue(run(() -> app.current instanceof DallanexBindMerActivity
				&& ((DallanexBindMerActivity) app.current).bindView != null
				&& app.server.lastRequest("404005") != null && editText(0).getText().length() > 0, 15000));
		// The merchant list is requested with the terminal id the BLE reader reports.
		assertEquals(SimReader.BLE.getTerminalId(), app.server.lastRequest("404005").get("posId"));
	}

	/** 当前界面第 i 个输入框 */
	EditText editText(int i) {
		// Casts the current activity to ViewManageActivity and searches only its currentView.
		return AppDriver.views(EditText.class, ((ViewManageActivity) app.current).currentView).get(i);
	}

	TextView textView(String text) {
		for (TextView t : AppDriver.views(TextView.class, app.current.getWindow().getDecorView()))
			if (text.equals(t.getText().toString()))
				return t;
		// Needs an exact text match; the failure message lists every visible text, and the return
		// after fail only satisfies the compiler.
		fail("界面上没有 " + text + "\n" + AppDriver.texts(app.current.getWindow().getDecorView()));
		return null;
	}

	void clickText(String text) {
		// performClick returns false when no click listener is attached, which fails the
		// assertion.
		assertTrue(textView(text).performClick());
	}

	/** 点文字里的链接 */
	void clickSpan(String text) {
		TextView t = textView(text);
		// Calls onClick of the first ClickableSpan over the whole text, so the link must be the
		// first span.
		ClickableSpan[] spans = ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class);
		spans[0].onClick(t);
	}
}
