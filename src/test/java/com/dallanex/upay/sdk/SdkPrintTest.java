/*
 * Tests the entry points other apps use to pay by intent and to query an order, and the Bluetooth
 * receipt printing reached from those pages. setUp adds a merchant with an order of 1000 (printed
 * as RMB 10.00) and saves the simulated BLE reader as the last device used, so payments and
 * queries here swipe with it and no reader-type dialog is answered. startPay, swipeAndPay and
 * payToReceipt walk a payment from the loading page through swiping, signing and the receipt,
 * passing each child's result to its parent with back. assertResult checks what the calling app
 * receives: UmpPayActivity.RETCODE with a code and message extra.
 */
package com.dallanex.upay.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dallanex.upay.AppDriver;
import com.dallanex.upay.UpayTestRunner;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.printer.BluetoothChat;
import com.dallanex.upay.swipe.CardReaderConnector;
import com.dallanex.upay.swipe.PaymentResult;
import com.itron.sim.SimReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import printerdevice.BluetoothPrinter;

/** 其他应用的入口（按意图付款、查订单）与蓝牙小票打印 */
@RunWith(UpayTestRunner.class)
public class SdkPrintTest {
	static final String TRADE = "1234567890123456", MER = "12345678", TRACK = "6222020200112233445=49121200000000000";
	static final String PKG = "com.dallanex.upay.personal";
	@Rule
	public final AppDriver app = new AppDriver();
	/**
	 * Kept from startPay so turn can rotate the same payment activity and check it was not
	 * recreated.
	 */
	ActivityController<UmpPayActivity> payScreen;

	@Before
	public void setUp() {
		SimReader.setWaitLimit(5000);
		app.server.addMerchant(MER, "测试商户", 0, 0);
		app.server.addOrder(TRADE, MER, 1000);
		// 用户上次用的是蓝牙刷卡器
		CardReaderConnector.saveLastUseDevice(Robolectric.buildActivity(Activity.class).get(),
				new PaymentResult(3, SimReader.BLE.getAddress(), SimReader.BLE.getName()));
	}

	// ------------------------------------------------------------------ 各项工作

	@Test
	public void callingAppPaysByIntentAndGets88888() {
		UmpPayActivity p = payToReceipt();
		Map<String, String> pay = app.server.lastRequest("404002");
		// The pay request carries merPanId from the intent and no mobileId.
		assertEquals("PAN01", pay.get("merPanId"));
		assertEquals("2809", pay.get("pospPayType"));
		assertNull(pay.get("mobileId"));
		Map<String, String> trade = app.server.trades().get(0);
		assertEquals(TRADE, trade.get("OrderNo"));
		// Signing stores a signature under the trade's serial number.
		assertNotNull(app.server.signature(trade.get("SerialNo")));
		// 收据单上的“完成”把结果交回调用方
		findButton(p, "完成").performClick();
		assertTrue(p.isFinishing());
		// The leading space is part of the expected message.
		assertResult(p, "0000", " 支付成功");
	}

	@Test
	public void receiptPrintsOverBluetooth() throws Exception {
		BluetoothPrinter printer = pairPrinter(false);
		UmpPayActivity p = payToReceipt();
		// The print button opens BluetoothChat, which opens the device list; two follows reach the
		// list.
		p.findViewById(DallanexFormLayout.id_pinterBtn).performClick();
		BluetoothChat chat = (BluetoothChat) app.follow();
		Activity list = app.follow();
		// Each paired device is listed as name, newline, address.
		assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("BT-PRINTER\n00:11:22:33:44:55"));
		shadowOf(AppDriver.views(ListView.class, list.getWindow().getDecorView()).get(0)).performItemClick(0);
		// The list's result is handed to chat by hand; printing is then awaited until the last
		// receipt line arrives.
		back(chat, list);
		assertTrue(app.pump(() -> printer.printedLines().contains("本人确认以上交易，同意将其计入本卡账户。"), 10000));
		// 发完两秒后提示
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<String> lines = printer.printedLines();
		// The first printed line is the title with 13 leading spaces.
		assertEquals("             签购单", lines.get(0));
		assertTrue(lines.contains("收款方：测试商户"));
		assertTrue(lines.contains("  622202*********3445"));
		assertTrue(lines.contains("金额:RMB 10.00"));
		assertTrue(lines.contains("本人确认以上交易，同意将其计入本卡账户。"));
		// 字节：唤醒、走纸结束、初始化、行距，标题用大字（1D 21 01）、GB18030
		byte[] got = printer.received();
		// The first three received bytes must be zeros.
		assertArrayEquals(new byte[] { 0, 0, 0 }, Arrays.copyOf(got, 3));
		byte[] title = "             签购单\n".getBytes("GB18030");
		// Builds the three-byte prefix followed by the GB18030 title with its newline; this block
		// must come after the 1B 40 1B 33 20 sequence.
		byte[] big = Arrays.copyOf(new byte[] { 0x1D, 0x21, 0x01 }, 3 + title.length);
		System.arraycopy(title, 0, big, 3, title.length);
		assertTrue(indexOf(got, big) > indexOf(got, new byte[] { 0x1B, 0x40, 0x1B, 0x33, 0x20 }));
		assertEquals("提示: 打印请求已发送完成", AppDriver.dialogText());
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void callingAppQueriesPaidOrder() {
		UmpPayActivity p = payToReceipt();
		findButton(p, "完成").performClick();
		UmpQueryActivity q = startQuery(TRADE, MER);
		Map<String, String> req = app.server.lastRequest("403001");
		// posId is the saved BLE reader's terminal id, and the MAC is 8 characters.
		assertEquals(SimReader.BLE.getTerminalId(), req.get("posId"));
		assertEquals(8, req.get("mac").length());
		// 成功时把原始应答交回调用方，页面列出交易并下载签名
		assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
		assertTrue(shadowOf(q).getResultIntent().getStringExtra("queryresult").contains("<transState>0</transState>"));
		// The page then fetches the signature (401011) and shows it in the sign image.
		assertTrue(app.pump(() -> app.server.lastRequest("401011") != null
				&& ((ImageView) q.findViewById(DallanexFormLayout.signImageID)).getDrawable() != null, 10000));
		String screen = AppDriver.texts(q.getWindow().getDecorView());
		assertTrue(screen, screen.contains("测试商户") && screen.contains("622202*********3445"));
		assertNotNull(q.findViewById(DallanexFormLayout.id_pinterBtn));
	}

	// ------------------------------------------------------------------ 出错的路

	@Test
	public void wrongOrMissingExtrasReturn1002() {
		// Each case breaks one rule: a 15-digit trade number against the 16 of TRADE, 16
		// characters with a letter, and a missing merPanId; each ends at once with 1002.
		String[][] pays = { { "123456789012345", "PAN01" }, { "12345678901234a6", "PAN01" }, { TRADE, null } };
		for (String[] x : pays) {
			Intent in = new Intent().setClassName(PKG, UmpPayActivity.class.getName()).putExtra("tradeNo", x[0]);
			if (x[1] != null)
				in.putExtra("merPanId", x[1]);
			Activity a = app.launch(UmpPayActivity.class, in);
			assertTrue(a.isFinishing());
			assertResult(a, "1002", "传入参数有误");
		}
		// Query cases: an orderId with a hyphen, a 3-digit merId against the 8 of MER, and each
		// extra left out; none may start another activity.
		String[][] queries = { { "ORD-1", MER }, { "ORD1", "123" }, { "ORD1", null }, { null, MER } };
		for (String[] x : queries) {
			Intent in = new Intent().setClassName(PKG, UmpQueryActivity.class.getName());
			if (x[0] != null)
				in.putExtra("orderId", x[0]);
			if (x[1] != null)
				in.putExtra("merId", x[1]);
			Activity a = app.launch(UmpQueryActivity.class, in);
			assertTrue(a.isFinishing());
			assertResult(a, "1002", "传入参数有误");
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void refusedPaymentReturns1001() {
		// 订单不存在：查单失败，关掉提示即返回
		UmpPayActivity p = startPay("9999999999999999");
		assertEquals("提示: 订单不存在", AppDriver.dialogText());
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(p.isFinishing());
		assertResult(p, "1001", "用户取消支付");
		// 卡里钱不够：服务端拒绝支付，用户退出
		app.server.setDefaultBalance(500);
		UmpPayActivity p2 = startPay(TRADE);
		swipeAndPay(p2);
		assertEquals("提示: 余额不足", AppDriver.dialogText());
		AppDriver.latestDialog().dismiss();
		// Back goes straight to onKeyDown once the dialog is dismissed.
		p2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p2.isFinishing());
		assertResult(p2, "1001", "用户取消支付");
		// 查询不存在的订单：提示服务端的说明
		UmpQueryActivity q = startQuery("ORD1", MER);
		assertEquals("提示: 订单不存在", AppDriver.dialogText());
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(q.isFinishing());
		// A refused query still returns the server's raw reply, here with retCode 0025.
		assertTrue(shadowOf(q).getResultIntent().getStringExtra("queryresult").contains("<retCode>0025</retCode>"));
	}

	@Test
	public void printingWithoutPrinterEndsThePrintScreen() throws Exception {
		ArrayList<String> lines = new ArrayList<>(Collections.singletonList("收款方：测试商户"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// 没有配对的打印机：列表只有提示行，点它没有反应；返回后按返回键关掉打印页
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
		app.current = host;
		BluetoothChat.callPrinterModule(host, lines);
		BluetoothChat chat = (BluetoothChat) app.follow();
		Activity list = app.follow();
		ListView lv = AppDriver.views(ListView.class, list.getWindow().getDecorView()).get(0);
		assertEquals("没有已配对的设备", lv.getItemAtPosition(0));
		shadowOf(lv).performItemClick(0);
		assertFalse(list.isFinishing());
		list.finish();
		back(chat, list);
		AppDriver.latestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.isFinishing());
		// 打印机没开：连不上，提示并关掉
		pairPrinter(true);
		app.current = host;
		BluetoothChat.callPrinterModule(host, lines);
		BluetoothChat chat2 = (BluetoothChat) app.follow();
		Activity list2 = app.follow();
		shadowOf(AppDriver.views(ListView.class, list2.getWindow().getDecorView()).get(0)).performItemClick(0);
		back(chat2, list2);
		assertTrue(app.pump(chat2::isFinishing, 5000));
		assertEquals("无法连接打印机", ShadowToast.getTextOfLatestToast());
		// 蓝牙关着，用户不肯打开
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		app.current = host;
		BluetoothChat.callPrinterModule(host, lines);
		BluetoothChat chat3 = (BluetoothChat) app.follow();
		Intent ask = shadowOf(chat3).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(chat3).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(chat3.isFinishing());
		assertEquals("蓝牙不可用，退出打印", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ 操作

	/** 其他应用带交易号启动付款，加载页初始化后查单 */
	UmpPayActivity startPay(String tradeNo) {
		Intent in = new Intent().setClassName(PKG, UmpPayActivity.class.getName()).putExtra("tradeNo", tradeNo)
				.putExtra("merPanId", "PAN01");
		// setup runs create, start and resume; the controller is kept so turn can rotate this
		// activity.
		payScreen = Robolectric.buildActivity(UmpPayActivity.class, in).setup();
		UmpPayActivity p = payScreen.get();
		app.current = p;
		Activity loading = app.follow();
		assertTrue(app.pump(loading::isFinishing, 15000));
		back(p, loading);
		// Ready when 404020 has been sent and the latest dialog is not a ProgressDialog.
		assertTrue(app.pump(() -> app.server.lastRequest("404020") != null && !(AppDriver.latestDialog() instanceof android.app.ProgressDialog), 15000));
		return p;
	}

	/** 确认页“下一步”：在刷卡器上刷卡输密码，刷卡页返回后付款 */
	void swipeAndPay(UmpPayActivity p) {
		// Card and PIN are queued before "下一步" is clicked, so the reader has them when the swipe
		// screen asks.
		SimReader.BLE.swipeCard(TRACK);
		SimReader.BLE.enterPin("123456");
		findButton(p, "下一步").performClick();
		Activity swipe = app.follow();
		assertTrue(app.pump(swipe::isFinishing, 20000));
		back(p, swipe);
		assertTrue(app.pump(() -> app.server.lastRequest("404002") != null && !(AppDriver.latestDialog() instanceof android.app.ProgressDialog), 15000));
	}

	/** 付款到收据单：刷卡付款、签名上传 */
	UmpPayActivity payToReceipt() {
		UmpPayActivity p = startPay(TRADE);
		swipeAndPay(p);
		// turn asserts the requested orientation first, so the sign page must ask for landscape
		// before signing and the receipt for portrait once "完成" shows.
		turn(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		AppDriver.sign(p.getWindow().getDecorView());
		findButton(p, "下一步").performClick();
		assertTrue(app.pump(() -> findButton(p, "完成") != null, 15000));
		turn(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return p;
	}

	/** 签名页要横屏、收据单要竖屏：手机照应用的要求转过来，付款页还是原来那个 */
	void turn(int requested) {
		UmpPayActivity p = payScreen.get();
		assertEquals(requested, p.getRequestedOrientation());
		Configuration c = new Configuration(p.getResources().getConfiguration());
		// Orientation follows the request and width and height in dp are swapped, as a real
		// rotation would do.
		c.orientation = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;
		int w = c.screenWidthDp;
		c.screenWidthDp = c.screenHeightDp;
		c.screenHeightDp = w;
		payScreen.configurationChange(c);
		// The same instance means the change was handled without recreating the activity.
		assertSame(p, payScreen.get());
	}

	/** 其他应用查订单：加载页，刷卡器签到算MAC并查询，回到结果页 */
	UmpQueryActivity startQuery(String orderId, String merId) {
		Intent in = new Intent().setClassName(PKG, UmpQueryActivity.class.getName()).putExtra("orderId", orderId)
				.putExtra("merId", merId);
		UmpQueryActivity q = app.launch(UmpQueryActivity.class, in);
		Activity loading = app.follow();
		assertTrue(app.pump(loading::isFinishing, 15000));
		back(q, loading);
		// After the loading page the query starts the swipe screen; both results go back to the
		// query page.
		Activity swipe = app.follow();
		assertTrue(app.pump(swipe::isFinishing, 20000));
		back(q, swipe);
		return q;
	}

	/** 配对一台打印机；off 时它没开机，连不上 */
	BluetoothPrinter pairPrinter(boolean off) throws IOException {
		BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice dev = ad.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(dev).setName("BT-PRINTER");
		shadowOf(ad).setBondedDevices(new HashSet<>(Collections.singletonList(dev)));
		// Uses the standard Serial Port Profile UUID; the shadow socket's output sink feeds
		// BluetoothPrinter.
		BluetoothSocket sock = dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		if (off) {
			// Closing the socket before the app connects makes that connection fail; no printer is
			// returned.
			sock.close();
			return null;
		}
		return new BluetoothPrinter(shadowOf(sock).getOutputStreamSink()).start();
	}

	/** 子界面关闭：把它的结果交给启动它的界面 */
	void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling lets queued main-thread work run before the parent becomes app.current for the
		// next follow.
		shadowOf(Looper.getMainLooper()).idle();
		app.current = parent;
	}

	static void assertResult(Activity a, String code, String message) {
		assertEquals(UmpPayActivity.RETCODE, shadowOf(a).getResultCode());
		assertEquals(code, shadowOf(a).getResultIntent().getStringExtra("umpResultCode"));
		assertEquals(message, shadowOf(a).getResultIntent().getStringExtra("umpResultMessage"));
	}

	/**
	 * Returns null when no button has that exact text, which the wait in payToReceipt relies on.
	 */
	static Button findButton(Activity a, String text) {
		for (Button b : AppDriver.views(Button.class, a.getWindow().getDecorView()))
			if (text.equals(b.getText().toString()))
				return b;
		return null;
	}

	static int indexOf(byte[] data, byte[] part) {
		// Tries each start where part still fits and returns the first match; for data {1,2,3,2,3}
		// and part {2,3} it returns 1, and -1 when nothing matches.
		outer: for (int i = 0; i + part.length <= data.length; i++) {
			for (int k = 0; k < part.length; k++)
				if (data[i + k] != part[k])
					continue outer;
			return i;
		}
		return -1;
	}
}
