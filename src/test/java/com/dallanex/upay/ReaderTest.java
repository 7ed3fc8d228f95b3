/*
 * Tests the card-reader setup flow under Robolectric. A bind-check screen starts the reader
 * chooser, which finds a reader over simulated Bluetooth, reads its terminal ID, signs in to load
 * keys, writes IC parameters and then offers to bind the reader to the user's phone. A simulated
 * BLE reader, plus a second simulated device type attached through its own Bluetooth link, stand
 * in for hardware. The stub server holds the keys, IC versions and bindings that the tests compare
 * against. openBindCheck and pickBluetooth drive the first screens; one test exercises the
 * driver's packet codec directly without any screen.
 */
package com.dallanex.upay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.itron.sim.SimReader;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.swipe.CardReaderConnector;
import com.dallanex.upay.swipe.PaymentResult;
import com.dallanex.upay.util.SaveDataHelp;

import zenmeza.qposdevice.QposBluetoothLink;
import zenmeza.qposdevice.QposDevice;

import zenmeza.qpos.Controller.Packet;
import zenmeza.qpos.Controller.util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * 蓝牙刷卡器（itron BLE "AC…" 与 QPOS "ZFT…"）：选择与连接、终端号、签到与密钥、IC参数、绑定手机
 */
@RunWith(UpayTestRunner.class)
public class ReaderTest {
	static final String PHONE = "13800138000";
	static final String AC_TID = "880000000001";
	static final String ZFT_TID = "660000000002";
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void setUp() {
		// Only the user is seeded, so readers start unbound, which is why each flow reaches the
		// 新刷卡器支付需绑定 prompt.
		app.server.addUser(PHONE, "abc123");
	}

	/** 绑定检测的刷卡界面：签到装入工作密钥，下载IC参数写入刷卡器并上送，MAC验证后绑定本手机 */
	@Test
	public void acReaderSignsInLoadsIcParametersAndBinds() {
		SwipeChoseActivity swipe = openBindCheck();
		pickBluetooth("AC01SIM");
		// The 40 s limit covers discovery, connection, sign-in and the IC parameter download, all
		// of which come before the bind prompt.
		AlertDialog ask = app.awaitDialog("新刷卡器支付需绑定", 40000);
		// 签到：刷卡器装入的明文密钥就是服务器下发的（磁道、PIN、MAC）
		String[] keys = app.server.clearKeys(AC_TID);
		assertEquals(keys[0], SimReader.BLE.getTrackKey());
		assertEquals(keys[1], SimReader.BLE.getPinKey());
		assertEquals(keys[2], SimReader.BLE.getMacKey());
		// terlId on the chooser holds the ID read from the reader.
		assertEquals(AC_TID, swipe.terlId);
		// IC参数：三个AID、一把公钥写进刷卡器（艾创设备前加一个字节0x31），更新结果已上送
		Map<Integer, String> aids = SimReader.BLE.getParameters(1);
		// Parameter group 1 holds the AIDs and group 0 the public keys, as the checks below show.
		assertEquals(3, aids.size());
		assertTrue(aids.get(0).startsWith("319F0608A000000333010101"));
		assertTrue(SimReader.BLE.getParameters(0).get(0).startsWith("319F0605A000000333"));
		// substring(2) drops the first two characters of mesgCode before comparing it with the
		// version the stub recorded for this reader.
		assertEquals(app.server.lastRequest("404024").get("mesgCode").substring(2), app.server.readerIcVersion(AC_TID));
		// 绑定：确定后上送404011，服务器用MAC密钥核对通过
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog done = app.awaitDialog("绑定成功", 30000);
		assertEquals(PHONE, app.server.readerMobile(AC_TID));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(app.pump(swipe::isFinishing, 5000));
		// The chooser finishes with result code 71 after a bind; declining in
		// acReaderBindsFromTradeQuery gives 72.
		assertEquals(71, shadowOf(swipe).getResultCode());
	}

	/** 登录时选的AC刷卡器被记住，刷卡界面直接重连；签到后暂不绑定；交易查询读终端号并算绑定MAC，查询答未绑定时绑定 */
	@Test
	public void acReaderBindsFromTradeQuery() {
		app.loginToHome(PHONE, "abc123");
		SwipeChoseActivity swipe = openBindCheck();
		// Declines to bind, so the reader stays unbound on the server.
		app.awaitDialog("新刷卡器支付需绑定", 40000).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(app.pump(swipe::isFinishing, 5000));
		assertEquals(72, shadowOf(swipe).getResultCode());
		assertNull(app.server.readerMobile(AC_TID));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ViewManageActivity.class);
		// loadtype 2 opens ViewManageActivity directly on the trade query page.
		it.putExtra("loadtype", 2);
		Activity q = app.launch(ViewManageActivity.class, it);
		app.waitFor(() -> AppDriver.texts(q.getWindow().getDecorView()).contains(AC_TID));
		q.findViewById(R.id.transation_btn_next).performClick();
		// The query reports the reader as unbound, so the bind prompt comes back here, and
		// accepting it binds the reader.
		app.awaitDialog("新刷卡器支付需绑定").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.awaitDialog("绑定成功");
		assertEquals(PHONE, app.server.readerMobile(AC_TID));
	}

	/** ZFT刷卡器经zenmeza.qpos驱动：终端号；没有主密钥时签到得94，下载主密钥写入后再签到；IC参数；绑定 */
	@Test
	public void zftReaderThroughDriver() {
		QposDevice qpos = new QposDevice(ZFT_TID);
		qpos.setMasterKey(null);
		// The device has no master key and is attached under this name only for this test; finally
		// detaches the link so it does not remain for later tests.
		QposBluetoothLink link = QposBluetoothLink.attach(qpos, "20:15:0A:02:00:01", "ZFT-SIM01");
		try {
			SwipeChoseActivity swipe = openBindCheck();
			pickBluetooth("ZFT-SIM01");
			// The longer limit covers the extra master-key download and the second sign-in.
			AlertDialog ask = app.awaitDialog("新刷卡器支付需绑定", 60000);
			assertEquals(ZFT_TID, swipe.terlId);
			assertEquals("ZFT-SIM01", CardReaderConnector.getLastUseDevice(swipe).name);
			// 94 → 404026 下发的主密钥写进刷卡器，再签到装入工作密钥
			assertNotNull(app.server.lastRequest("404026"));
			assertTrue(qpos.isSignedIn());
			// IC参数写入成功后才上送38
			assertEquals(app.server.lastRequest("404024").get("mesgCode").substring(2), app.server.readerIcVersion(ZFT_TID));
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.awaitDialog("绑定成功", 30000);
			assertEquals(PHONE, app.server.readerMobile(ZFT_TID));
		} finally {
			link.detach();
		}
	}

	/** 驱动的组包与解包（Packet）同QPOS设备往返：分两段到达的取终端号包；坏校验、坏长度、坏参数 */
	@Test
	public void driverFrameCodec() throws Exception {
		QposDevice qpos = new QposDevice(ZFT_TID);
		ByteArrayOutputStream toPhone = new ByteArrayOutputStream();
		// The test feeds bytes into the returned connection, and the device writes its replies to
		// toPhone.
		QposDevice.Connection link = qpos.open(toPhone);
		// The request is for command bytes 2, 0, which the reply echoes back.
		byte[] req = Packet.CompositionPacket(2, 0, 8, null, 3);
		assertTrue(Packet.ValidLength(req));
		link.input(req, 0, 4);
		// The first 4 bytes alone produce no reply; the device answers only once the full frame
		// has arrived.
		assertEquals(0, toPhone.size());
		link.input(req, 4, req.length - 4);
		byte[] reply = toPhone.toByteArray();
		assertTrue(Packet.BaseValidLength(reply));
		assertArrayEquals(util.IntToHex(0), Packet.VerifyValid(reply, 3));
		assertArrayEquals(new byte[] { 2, 0 }, Packet.Command(reply));
		assertEquals(0, Packet.getPacketStatus(reply));
		assertEquals(18, Packet.getDataFieldLength(reply));
		// The terminal ID is read as hex from the 18-byte data field, after dropping its first 8
		// hex characters.
		assertEquals(ZFT_TID, util.byteArray2Hex(Packet.getSkipHEADEROPCODE(reply, 8, 10)).substring(8));
		// 请求校验错：设备答状态3；应答校验错或截断：驱动拒收
		byte[] bad = req.clone();
		// Flipping the low bit of the last byte breaks the request checksum.
		bad[bad.length - 1] ^= 1;
		toPhone.reset();
		link.input(bad, 0, bad.length);
		assertEquals(3, Packet.getPacketStatus(toPhone.toByteArray()));
		byte[] badReply = reply.clone();
		// Corrupting reply byte 12 makes VerifyValid return the 9992 code, and cutting off the
		// last byte gives 9991 and fails BaseValidLength.
		badReply[12] ^= 0x55;
		assertArrayEquals(util.IntToHex(9992), Packet.VerifyValid(badReply, 3));
		assertArrayEquals(util.IntToHex(9991), Packet.VerifyValid(Arrays.copyOf(reply, reply.length - 1), 3));
		assertFalse(Packet.BaseValidLength(Arrays.copyOf(reply, reply.length - 1)));
		// 参数错组不出包；短于9字节的“应答”是驱动错误码
		assertArrayEquals(util.IntToHex(9987), Packet.CompositionPacket(2, 0, 300, null, 3));
		assertArrayEquals(util.IntToHex(9987), Packet.CompositionPacket(2, 0, 8, null, 5));
		assertEquals(9990, Packet.getPacketStatus(util.IntToHex(9990)));
	}

	/** 没有刷卡器：搜不到设备；刷卡器走开后连接失败，给重试/更换/取消，取消返回13 */
	@Test
	public void noReaderAndConnectFailure() {
		// With the reader absent, Bluetooth search lists no devices.
		SimReader.BLE.setPresent(false);
		SwipeChoseActivity swipe = openBindCheck();
		app.awaitDialog("请选择刷卡器类型").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.waitFor(() -> list() != null && texts().contains("请选择蓝牙刷卡器"));
		assertEquals(0, list().getCount());
		// 返回键回到类型选择，刷卡器开机后再找，点它之前它又离开
		Dialog listDialog = AppDriver.latestDialog();
		// Back on the empty list returns to the type dialog, which pickBluetooth(null) answers
		// again once the reader is present.
		listDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SimReader.BLE.setPresent(true);
		pickBluetooth(null);
		// Removing the reader after it is listed but before it is clicked makes the connection
		// fail.
		SimReader.BLE.setPresent(false);
		shadowOf(list()).performItemClick(0);
		AlertDialog retry = app.awaitDialog("设备连接失败");
		assertEquals("更换设备", retry.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(app.pump(swipe::isFinishing, 5000));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(swipe).getResultCode());
		assertEquals("13", shadowOf(swipe).getResultIntent().getStringExtra("errorCode"));
		// The flow stops before any 401012 request reaches the stub.
		assertNull(app.server.lastRequest("401012"));
	}

	/** 上次连上的蓝牙刷卡器名为12位数字：刷卡界面直接重连它，认不出是哪种刷卡器，给连接失败的重试对话框 */
	@Test
	public void twelveDigitNamedReaderReconnects() {
		// Seeds the saved last-used device with the reader's address and a 12-digit name, so the
		// chooser reconnects without asking for a type.
		SaveDataHelp.saveObject(RuntimeEnvironment.getApplication(), "LastUseDevice",
				new PaymentResult(3, SimReader.BLE.getAddress(), AC_TID));
		openBindCheck();
		AlertDialog retry = app.awaitDialog("设备连接失败");
		assertEquals("更换设备", retry.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
	}

	/** 服务器要求先下载主密钥（001100Z2）：404026 下发服务器为它记着的主密钥，AC刷卡器不写主密钥，重新签到装入工作密钥；日志里没有密钥 */
	@Test
	public void acReaderForcedMasterKeyDownload() {
		// The stub demands a master-key download for this reader.
		app.server.requireMasterKey(AC_TID);
		openBindCheck();
		pickBluetooth("AC01SIM");
		app.awaitDialog("新刷卡器支付需绑定", 40000);
		assertNotNull(app.server.lastRequest("404026"));
		// The MAC key still matches the server's clear key, so the work keys were loaded again
		// after the download.
		assertEquals(app.server.clearKeys(AC_TID)[2], SimReader.BLE.getMacKey());
		// 主密钥与工作密钥不写进日志
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse(log.msg, log.msg.matches("(?s).*<(tmk|workKey)>[0-9A-F].*"));
	}

	// ------------------------------------------------------------ 帮助方法

	/** 已登录的用户进绑定商户页，它先启动刷卡界面（类型70：签到后检查绑定） */
	SwipeChoseActivity openBindCheck() {
		// Sets the mobile on the shared UserManager instead of logging in. The bind page then
		// starts the chooser, which follow() picks up.
		UserManager.getInstantce().setUserMobile(PHONE);
		app.launch(DallanexBindMerActivity.class, null);
		app.waitFor(() -> shadowOf(app.current).peekNextStartedActivity() != null);
		return (SwipeChoseActivity) app.follow();
	}

	/** 在“请选择刷卡器类型”里选蓝牙，等搜到设备，点名为name的（null：只等列表） */
	void pickBluetooth(String name) {
		// The negative button of the type dialog is the Bluetooth choice.
		app.awaitDialog("请选择刷卡器类型").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		app.waitFor(() -> list() != null && list().getCount() > 0);
		if (name != null) {
			ListView lv = list();
			for (int i = 0; i < lv.getCount(); i++) {
				// List items are the driver's DeviceInfo, and matching is by exact name.
				if (name.equals(((com.itron.android.bluetooth.DeviceInfo) lv.getItemAtPosition(i)).name)) {
					shadowOf(lv).performItemClick(i);
					return;
				}
			}
			fail("列表里没有 " + name);
		}
	}

	/**
	 * Returns null while the latest dialog is not an AlertDialog, so callers can poll it before
	 * the device list appears.
	 */
	static ListView list() {
		Dialog d = AppDriver.latestDialog();
		return d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
	}

	static String texts() {
		return AppDriver.texts(AppDriver.latestDialog().getWindow().getDecorView());
	}
}
