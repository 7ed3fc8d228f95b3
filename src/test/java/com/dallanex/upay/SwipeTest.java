/*
 * Drives the app's card-reading screen end to end against simulated readers and a simulated
 * server, and checks what the screen hands back to its caller. Each test logs in through login,
 * which answers the reader-type dialog and binds the reader's terminal id to the user. The caller
 * then opens the swipe screen with startSwipe, and awaitResult waits for it to finish and returns
 * its result intent. checkCard and mac rebuild the encrypted track, PIN block and MAC from the
 * server's clear keys for that terminal, so a result passes only if it was built with the keys
 * issued at sign-in. Results between screens are handed over by hand with receiveResult, and
 * app.current is set to the launching screen before app.follow is called.
 */
package com.dallanex.upay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallanex.upay.decodepay.ConfirmView;
import com.dallanex.upay.decodepay.SignNameLayout;
import com.dallanex.upay.personal.R;
import com.itron.sim.SimCrypto;
import com.itron.sim.SimReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qposdevice.QposBluetoothLink;
import zenmeza.qposdevice.QposCard;
import zenmeza.qposdevice.QposDevice;

/**
 * 刷卡/插卡（磁道、55域、密码、MAC）、手机上输密码、订单查询、IC卡脚本回写：
 * 登录后由调用方以刷卡意图打开 SwipeChoseActivity，模拟刷卡器用签到写入的密钥算密码块与MAC。
 */
@RunWith(UpayTestRunner.class)
public class SwipeTest {
	static final String MOBILE = "13800138000";
	/**
	 * TRACK is PAN followed by '=' and 17 more digits, 37 characters in all; the QPOS track check
	 * relies on that length.
	 */
	static final String TRACK = "6222020200112233445=49121200000000000";
	static final String PAN = "6222020200112233445";
	/**
	 * Expected to pass through unchanged; the IC tests compare it verbatim with the swipe result
	 * and with the server requests.
	 */
	static final String FIELD55 = "9F2608A1B2C3D4E5F60718" + "9F270180" + "9F36020031" + "95050000000000";
	@Rule
	public final AppDriver app = new AppDriver();

	/** 从启动页登录：登录时选刷卡器类型（蓝牙则在列表里点设备），到首页 */
	Activity login(SimReader reader) {
		// BLE is marked present only when it is the reader under test, so a login with another
		// reader cannot pick up the Bluetooth simulator.
		SimReader.BLE.setPresent(reader == SimReader.BLE);
		reader.setPresent(true);
		SimReader.setWaitLimit(5000);
		app.server.addUser(MOBILE, "abc12345");
		UpayLoginActivity la = app.startToLogin();
		la.username_edt.setText(MOBILE);
		la.password_edt.setText("abc12345");
		la.findViewById(R.id.login_btn).performClick();
		chooseReaderType(reader);
		// The login screen is awaited only after the reader choice; follow must then land on the
		// home screen.
		assertTrue(app.pump(la::isFinishing, 30000));
		assertTrue(app.follow() instanceof UpayActivity);
		// Binding happens after login; QPOS and PINPAD readers get their own bind calls later in
		// the tests.
		app.server.bindReader(reader.getTerminalId(), MOBILE);
		return app.current;
	}

	/** “请选择刷卡器类型”：音频或蓝牙（蓝牙再点搜到的设备） */
	void chooseReaderType(SimReader reader) {
		// Audio readers take the positive button, while BLE goes through the Bluetooth device list
		// instead.
		app.awaitDialog("请选择刷卡器类型", 10000);
		if (reader == SimReader.BLE)
			app.chooseBluetoothReader();
		else
			app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** 调用方以刷卡意图打开刷卡界面（刷卡的请求码），返回刷卡界面 */
	Activity startSwipe(Activity caller, Intent intent) {
		// follow starts from app.current, so the caller is made current before it launches the
		// swipe screen.
		app.current = caller;
		caller.startActivityForResult(intent, ViewManageActivity.REQUESTCODE_SWIPE);
		return app.follow();
	}

	/**
	 * Result code 200 marks a completed swipe in these tests, RESULT_OK an order query,
	 * RESULT_CANCELED a cancel.
	 */
	Intent awaitResult(Activity sw, int code) {
		assertTrue(app.pump(() -> sw.isFinishing(), 30000));
		assertEquals(code, shadowOf(sw).getResultCode());
		return shadowOf(sw).getResultIntent();
	}

	/** 刷卡界面的失败对话框：核对提示后点“取消” */
	void cancelOnFailure(Activity sw, String message) {
		// Ready once a dialog shows or the screen has finished; the message must match exactly.
		assertTrue(app.pump(() -> AppDriver.latestDialog() != null || sw.isFinishing(), 20000));
		AlertDialog d = (AlertDialog) AppDriver.latestDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A cancelled swipe must report errorCode "13" alongside RESULT_CANCELED.
		assertEquals("13", awaitResult(sw, Activity.RESULT_CANCELED).getStringExtra("errorCode"));
	}

	/**
	 * Callers build the data by plain concatenation with no separators, so field order decides the
	 * MAC.
	 */
	static String mac(String macKey, String data) {
		return SimCrypto.hex(SimCrypto.mac(SimCrypto.unhex(macKey), data.getBytes()));
	}

	/** 刷卡结果：磁道、密码块、MAC 都是用签到下发的密钥算的 */
	void checkCard(Intent r, String posId, String amount, String pin) {
		// Key index 0 decrypts the track, 1 forms the PIN block and 2 signs the MAC, as used
		// throughout this class.
		String[] keys = app.server.clearKeys(posId);
		assertEquals(posId, r.getStringExtra("posId"));
		assertEquals(TRACK, SimCrypto.decryptTrack(SimCrypto.unhex(keys[0]), SimCrypto.unhex(r.getStringExtra("encodeTrack"))));
		assertEquals(SimCrypto.hex(SimCrypto.pinBlock(SimCrypto.unhex(keys[1]), pin, PAN)), r.getStringExtra("pin"));
		// MAC input is amount, location, traceNo, posId, then the hex PIN block; an empty amount,
		// as in the balance query, drops the first part.
		assertEquals(mac(keys[2], amount + r.getStringExtra("location") + r.getStringExtra("traceNo") + posId
				+ r.getStringExtra("pin")), r.getStringExtra("mac"));
	}

	/** 蓝牙刷卡器（带密码键盘）刷磁条卡；再刷一次、再只刷卡号，都在刷卡器上按取消 */
	@Test
	public void bluetoothReaderSwipeWithPinPad() {
		Activity home = login(SimReader.BLE);
		SimReader.BLE.swipeCard(TRACK);
		SimReader.BLE.enterPin("123456");
		// Card and PIN are queued on the simulator before the screen opens.
		Activity sw = startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 80, home, false));
		Intent r = awaitResult(sw, 200);
		checkCard(r, "880000000001", "100", "123456");
		// typeBlt is 0 for this simulated reader and 1 for the QPOS device; emvData stays empty
		// for a magnetic swipe.
		assertEquals("1", r.getStringExtra("deviceType"));
		assertEquals(0, r.getIntExtra("typeBlt", -1));
		assertEquals("", r.getStringExtra("emvData"));
		assertPinNotLogged(r.getStringExtra("pin"));

		// Each cancel press serves one swipe screen, so it is repeated before the second cancelled
		// swipe.
		SimReader.BLE.pressCancel();
		cancelOnFailure(startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 80, home, false)),
				"用户取消了本次操作");
		SimReader.BLE.pressCancel();
		cancelOnFailure(startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 61, home, false)),
				"用户取消了本次操作");
	}

	/** 刷卡器的返回与算MAC的串写进日志时不带密码块 */
	static void assertPinNotLogged(String pin) {
		// The PIN block is searched in two printed forms: hex, and Arrays.toString of its bytes,
		// so hex "1234" is also checked as "[18, 52]".
		String pinBytes = Arrays.toString(SimCrypto.unhex(pin));
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse(log.msg, log.msg.contains(pin) || log.msg.contains(pinBytes));
	}

	/** 蓝牙刷卡器用过（记下了它的终端号）后连不上：失败对话框“更换设备”→音频刷卡器（带密码键盘）刷卡 */
	@Test
	public void readerErrorThenAudioReaderWithPinPad() {
		Activity home = login(SimReader.BLE);
		SimReader.BLE.pressCancel();
		cancelOnFailure(startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 80, home, false)),
				"用户取消了本次操作");
		// With BLE absent, the last reader used cannot connect, which raises the
		// connection-failure dialog.
		SimReader.BLE.setPresent(false);
		SimReader.PINPAD.setPresent(true);
		app.server.bindReader(SimReader.PINPAD.getTerminalId(), MOBILE);
		SimReader.PINPAD.swipeCard(TRACK);
		SimReader.PINPAD.enterPin("8888");
		Activity sw = startSwipe(home, SwipeBaseActivity.getSwipePayIntent("2500".getBytes(), 80, home, false));
		assertTrue(app.pump(() -> AppDriver.latestDialog() != null, 20000));
		AlertDialog d = (AlertDialog) AppDriver.latestDialog();
		assertEquals("设备连接失败!", shadowOf(d).getMessage().toString());
		// The neutral button is the change-device choice; it reopens the reader-type dialog,
		// answered here with the audio option.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		chooseReaderType(SimReader.PINPAD);
		Intent r = awaitResult(sw, 200);
		checkCard(r, "880000000002", "2500", "8888");
		assertEquals("1", r.getStringExtra("deviceType"));
		assertPinNotLogged(r.getStringExtra("pin"));
	}

	/** 上次的蓝牙刷卡器走开，QPOS 刷卡器（ZFT，已绑定本手机）挂到蓝牙上 */
	QposBluetoothLink attachQpos(QposDevice qpos) {
		// BLE goes absent so the screen cannot reach the last reader and offers to change device.
		SimReader.BLE.setPresent(false);
		app.server.bindReader(qpos.getTerminalId(), MOBILE);
		return QposBluetoothLink.attach(qpos, "20:15:0A:02:00:01", "ZFT-SIM01");
	}

	/** QPOS 刷卡器关机离开（关闭它那一端）：驱动读到流结束，发觉连接已断（不能落到下一个测试的连接上） */
	void detachQpos(QposBluetoothLink link) {
		link.detach();
		// Polls the driver with a limit of 5000 until it reports not connected.
		assertTrue(app.pump(() -> !POSManage.getInstance(177).isConnected(), 5000));
	}

	/** 刷卡界面连不上上次的刷卡器：“更换设备”选蓝牙列表里的 ZFT，等刷卡结果 */
	Intent changeToQpos(Activity sw) {
		assertTrue(app.pump(() -> AppDriver.latestDialog() != null, 20000));
		((AlertDialog) AppDriver.latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		chooseReaderType(SimReader.BLE);
		return awaitResult(sw, 200);
	}

	/** QPOS 蓝牙刷卡器（经 zenmeza.qpos 驱动）刷磁条卡：上次的刷卡器连不上，“更换设备”选蓝牙列表里的 ZFT */
	@Test
	public void qposReaderSwipe() {
		Activity home = login(SimReader.BLE);
		// clearKeys for this id gives the keys issued to the QPOS device, not to a SimReader
		// terminal.
		QposDevice qpos = new QposDevice("660000000002");
		QposBluetoothLink link = attachQpos(qpos);
		try {
			qpos.presentCard(QposCard.magnetic(TRACK, "123456"));
			Activity sw = startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 80, home, false));
			Intent r = changeToQpos(sw);
			String[] keys = app.server.clearKeys("660000000002");
			String pin = r.getStringExtra("pin");
			// PIN block and MAC are checked as in checkCard, but the track has a different layout,
			// so checkCard is not reused.
			assertEquals(SimCrypto.hex(SimCrypto.pinBlock(SimCrypto.unhex(keys[1]), "123456", PAN)), pin);
			assertEquals(mac(keys[2], "100" + r.getStringExtra("location") + r.getStringExtra("traceNo") + "660000000002" + pin),
					r.getStringExtra("mac"));
			// 二磁道按 TDB 加密：末位前的 16 位密文
			String plain = TRACK.replace('=', 'D'), enc = r.getStringExtra("encodeTrack");
			// With n = 37, characters 0–19 (PAN and the D separator) and 36 must match in clear;
			// characters 20–35, sixteen hex digits or one 8-byte block, are ciphertext decrypted
			// with key 0.
			int n = plain.length();
			assertEquals(plain.substring(0, n - 17) + plain.substring(n - 1), enc.substring(0, n - 17) + enc.substring(n - 1));
			assertEquals(plain.substring(n - 17, n - 1), SimCrypto.hex(SimCrypto.decrypt(SimCrypto.unhex(keys[0]),
					SimCrypto.unhex(enc.substring(n - 17, n - 1)))));
			assertEquals(1, r.getIntExtra("typeBlt", -1));
		} finally {
			detachQpos(link);
		}
	}

	/** QPOS 刷卡器插 IC 卡付款：404002 带 55 域与卡序列号，应答的发卡行脚本写回卡片，404025 上送结果 */
	@Test
	public void qposIcCardPayWithScriptRewrite() {
		Activity home = login(SimReader.BLE);
		app.server.addMerchant("800001", "一号商户", 0, 0);
		app.server.bindMerchant(MOBILE, "800001");
		app.openFunction((UpayActivity) home, "我要付款");
		FunctionInActivity pay = (FunctionInActivity) app.follow();
		// Typing waits for the 404012 request and for no dialog to be showing; the amount goes
		// into the second EditText.
		app.waitFor(() -> app.server.lastRequest("404012") != null && AppDriver.latestDialog() == null);
		AppDriver.views(EditText.class, pay.currentView).get(1).setText("12.34");
		PayTest.button(pay.currentView, "下一步").performClick();
		app.waitFor(() -> pay.currentView instanceof ConfirmView);
		QposDevice qpos = new QposDevice("660000000002");
		QposBluetoothLink link = attachQpos(qpos);
		try {
			// Card serial "1" is expected on the server zero-padded to three digits, "001".
			qpos.presentCard(QposCard.ic(TRACK, FIELD55, "1", "123456"));
			PayTest.button(pay.currentView, "下一步").performClick();
			Activity sw = app.follow();
			// changeToQpos returns only after the swipe screen finishes with 200; its result is
			// then handed to the pay screen by hand.
			shadowOf(pay).receiveResult(sw.getIntent(), 200, changeToQpos(sw));
			app.waitFor(() -> app.server.lastRequest("404025") != null);
			Map<String, String> paid = app.server.lastRequest("404002");
			assertEquals(FIELD55, paid.get("icData"));
			assertEquals("001", paid.get("cardSerial"));
			// The first six and last four of the 19-digit PAN stay; the middle nine become
			// asterisks.
			assertEquals("622202*********3445", app.server.trades().get(0).get("PAN"));
			Map<String, String> q = app.server.lastRequest("404025");
			assertEquals("660000000002", q.get("posId"));
			assertEquals(FIELD55, q.get("sendIcData"));
			// Script data must start with DF3105 in this payment flow, against 9F2608 in the
			// balance flow.
			assertTrue(q.get("reWriteIcData").startsWith("DF3105"));
			app.waitFor(() -> app.server.icRewriteResult(q.get("refNo")) != null);
			// The rewrite result recorded under the reference number must be "20" plus eight
			// uppercase hex digits.
			assertTrue(app.server.icRewriteResult(q.get("refNo")).matches("20[0-9A-F]{8}"));
			app.waitFor(() -> pay.currentView instanceof SignNameLayout);
		} finally {
			detachQpos(link);
		}
	}

	/** 在弹出的密码键盘上按数字（键上的数字是打乱的，按键面文字找键） */
	static void typeOnKeypad(String digits) {
		// The keypad must already be showing, so showKeypad runs before this.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View keys = popup.getContentView();
		int[] ids = { R.id.Number0, R.id.Number1, R.id.Number2, R.id.Number3, R.id.Number4, R.id.Number5,
				R.id.Number6, R.id.Number7, R.id.Number8, R.id.Number9 };
		for (char c : digits.toCharArray()) {
			// Every key is checked by its label for each digit; a digit with no matching label
			// types nothing.
			for (int id : ids) {
				Button b = keys.findViewById(id);
				if (b.getText().toString().equals(String.valueOf(c))) {
					long t = SystemClock.uptimeMillis();
					// A down and an up event at the same time and point (1,1) make one tap.
					b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
					b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
				}
			}
		}
	}

	/** 密码界面打开 200 毫秒后弹出密码键盘 */
	static void showKeypad() {
		// Idles the main looper for 300 ms, past the keypad's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	static void pressBack(Activity a) {
		// Both key-down and key-up are sent, since the platform acts on the back key at release.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** 刷卡界面打开手机密码界面 */
	Activity pinPage(Activity sw) {
		// Once the swipe screen has started another activity, it is made current so follow opens
		// that one.
		assertTrue(app.pump(() -> shadowOf(sw).peekNextStartedActivity() != null, 20000));
		app.current = sw;
		return app.follow();
	}

	/** 把密码界面的结果交回刷卡界面 */
	static void returnPin(Activity sw, Activity pinPage) {
		// The PIN page must have finished; its code and intent go back even when it was cancelled.
		assertTrue(pinPage.isFinishing());
		shadowOf(sw).receiveResult(pinPage.getIntent(), shadowOf(pinPage).getResultCode(),
				shadowOf(pinPage).getResultIntent());
	}

	/** 首页打开“余额查询”，它以刷卡意图打开刷卡界面；返回余额页，app.current 为刷卡界面 */
	Activity openBalanceQuery(Activity home) {
		app.openFunction((UpayActivity) home, "余额查询");
		// Home starts the balance page, which starts the swipe screen; the two follows walk that
		// chain.
		assertTrue(app.pump(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
		Activity function = app.follow();
		assertTrue(app.follow() instanceof SwipeChoseActivity);
		return function;
	}

	/** 余额页显示服务器按卡号记的余额（分转元须精确）与卡号 */
	void assertBalanceShown(Activity function) {
		// The wait's outcome is not asserted; the checks below report the page text if it never
		// shows.
		app.pump(() -> AppDriver.latestDialog() == null
				&& AppDriver.texts(function.getWindow().getDecorView()).contains("622202*********3445"), 10000);
		String page = AppDriver.texts(function.getWindow().getDecorView());
		// 20000001 fen must read 200000.01 yuan, with no rounding error.
		assertTrue(page, page.contains("200000.01元"));
		assertTrue(page, page.contains("622202*********3445"));
	}

	/**
	 * 不带密码键盘的音频刷卡器查余额：刷卡后在手机密码界面用密码键盘输密码，服务器用该刷卡器自己的密钥核对 MAC、
	 * 解出卡号（401014）；再刷一次不输密码退出
	 */
	@Test
	public void audioReaderWithPhonePinEntry() {
		Activity home = login(SimReader.CSWIPER);
		app.server.setCardBalance(PAN, 20000001);
		SimReader.CSWIPER.swipeCard(TRACK);
		Activity function = openBalanceQuery(home);
		Activity sw = app.current;
		Activity pinPage = pinPage(sw);
		assertTrue(pinPage instanceof UpayPinInputActvitiy);
		assertEquals("622202*********3445", ((EditText) pinPage.findViewById(R.id.cardNo_edt)).getText().toString());
		showKeypad();
		typeOnKeypad("123456");
		// Six typed digits must show as six asterisks.
		assertEquals("******", ((EditText) pinPage.findViewById(R.id.password_edt)).getText().toString());
		pinPage.findViewById(R.id.pay_btn).performClick();
		returnPin(sw, pinPage);
		Intent r = awaitResult(sw, 200);
		String[] keys = app.server.clearKeys("880000000003");
		// 软密钥：PIN 密钥在手机上（签到下发明文），卡号为掩码时账号域全 0
		assertEquals(SimCrypto.hex(SimCrypto.pinBlock(SimCrypto.unhex(keys[1]), "123456", "")), r.getStringExtra("pin"));
		// deviceType is "2" here against "1" for readers with their own PIN pad; random must have
		// 16 characters and the MAC 8.
		assertEquals("2", r.getStringExtra("deviceType"));
		assertEquals(16, r.getStringExtra("random").length());
		assertEquals(8, r.getStringExtra("mac").length());
		shadowOf(function).receiveResult(sw.getIntent(), 200, r);
		assertBalanceShown(function);

		// A second swipe, started with a pay intent, checks that leaving the PIN page without a
		// PIN cancels the swipe.
		SimReader.CSWIPER.swipeCard(TRACK);
		Activity sw2 = startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 80, home, false));
		Activity pinPage2 = pinPage(sw2);
		showKeypad();
		pressBack(pinPage2); // 先收起密码键盘
		pressBack(pinPage2); // 再离开密码界面
		returnPin(sw2, pinPage2);
		awaitResult(sw2, Activity.RESULT_CANCELED);
	}

	/** 首页“余额查询”插 IC 卡：55域与卡序列号上送（401014），显示余额，应答带发卡行脚本，写回卡片并上送结果（404025） */
	@Test
	public void icCardBalanceWithScriptRewrite() {
		Activity home = login(SimReader.BLE);
		app.server.setCardBalance(PAN, 20000001);
		SimReader.BLE.insertCard(TRACK, FIELD55, "1");
		SimReader.BLE.enterPin("123456");
		Activity function = openBalanceQuery(home);
		Activity sw = app.current;
		Intent r = awaitResult(sw, 200);
		// The reader must have seen transaction type "31" for this balance query.
		assertEquals("31", SimReader.BLE.getLastTransactionType());
		assertEquals(FIELD55, r.getStringExtra("emvData"));
		assertEquals("001", r.getStringExtra("cardSerial"));
		// Amount is empty for a balance query, so the MAC input starts at location.
		checkCard(r, "880000000001", "", "123456");
		shadowOf(function).receiveResult(sw.getIntent(), 200, r);
		assertTrue(app.pump(() -> app.server.lastRequest("404025") != null, 20000));
		Map<String, String> q = app.server.lastRequest("404025");
		Map<String, String> balance = app.server.lastRequest("401014");
		assertEquals(FIELD55, balance.get("icData"));
		assertEquals("001", balance.get("cardSerial"));
		assertEquals(FIELD55, q.get("sendIcData"));
		// Unlike the QPOS payment flow, the script data here must start with 9F2608.
		assertTrue(q.get("reWriteIcData").startsWith("9F2608"));
		assertTrue(app.pump(() -> app.server.icRewriteResult(q.get("refNo")) != null, 10000));
		assertTrue(app.server.icRewriteResult(q.get("refNo")).matches("20[0-9A-F]{8}"));
		assertBalanceShown(function);
	}

	/** 订单查询：刷卡器对查询算 MAC，403001 的应答原样交回调用方；服务器拒绝 MAC 时交回的是拒绝应答 */
	@Test
	public void orderQuerySignedWithReaderMac() {
		Activity home = login(SimReader.BLE);
		// 当天已刷过卡（签到过），之后的订单查询不再签到
		SimReader.BLE.swipeCard(TRACK);
		SimReader.BLE.enterPin("123456");
		awaitResult(startSwipe(home, SwipeBaseActivity.getSwipePayIntent("100".getBytes(), 80, home, false)), 200);
		String merId = app.server.userMerId(MOBILE);
		app.server.addOrder("ORD20260001", merId, 1500);
		// Type 1 with orderId and merId makes the swipe screen run an order query and return the
		// raw 403001 reply in queryresult.
		Intent query = new Intent(home, SwipeChoseActivity.class);
		query.putExtra("orderId", "ORD20260001");
		query.putExtra("merId", merId);
		query.putExtra("type", 1);
		Intent r = awaitResult(startSwipe(home, query), Activity.RESULT_OK);
		String xml = r.getStringExtra("queryresult");
		assertTrue(xml, xml.contains("<retCode>0000</retCode>") && xml.contains("<transState>1</transState>"));
		Map<String, String> q = app.server.lastRequest("403001");
		assertEquals("880000000001", q.get("posId"));
		// The query MAC covers only posLocation, traceNo and posId, with no amount or PIN.
		assertEquals(mac(app.server.clearKeys("880000000001")[2], q.get("posLocation") + q.get("traceNo") + q.get("posId")),
				q.get("mac"));

		// 服务器一侧给该刷卡器换了密钥（如运营人员重置），刷卡器还用原来的：MAC 对不上
		app.server.resetKeys("880000000001");
		// After resetKeys the reader's MAC no longer matches, yet the screen still finishes with
		// RESULT_OK and returns the refusal with retCode 0A00.
		r = awaitResult(startSwipe(home, query), Activity.RESULT_OK);
		assertTrue(r.getStringExtra("queryresult").contains("<retCode>0A00</retCode>"));
	}
}
