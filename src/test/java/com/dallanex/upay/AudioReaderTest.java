/*
 * Drives the app under Robolectric with two kinds of simulated audio card reader, SimReader.PINPAD
 * and SimReader.CSWIPER, checking reader detection at login, sign-in key loading, phone binding
 * and the fallback errors. Each test first sets which reader is present and any server state, then
 * goes through the shared helpers: login() walks the login page and waits for the 404001 request,
 * openReader() follows the bind page to SwipeChoseActivity, and signIn() waits for the bind prompt
 * and checks the posId sent in 401012. Results are checked against the requests and keys
 * app.server holds and the saved key_lastdevice value.
 */
package com.dallanex.upay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.SaveDataHelp;
import com.itron.sim.SimReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * 音频刷卡器（带密码键盘 CommandController / 不带密码键盘 CSwiper）：检测、终端号/KSN、签到与密钥、绑定手机。
 * 登录时由 swipe.SwipeDeviceSelector 读终端号；绑定商户页由 SwipeChoseActivity（类型70）检测、签到、绑定。
 */
@RunWith(UpayTestRunner.class)
public class AudioReaderTest {
	static final String MOBILE = "13800138000";
	static final String PWD = "abc12345";
	/**
	 * The terminal ids each simulated reader reports; the tests compare them with the posId fields
	 * app.server receives.
	 */
	static final String PINPAD_ID = "880000000002";
	static final String CSWIPER_ID = "880000000003";
	@Rule
	public final AppDriver app = new AppDriver();

	@Before
	public void setUp() {
		app.server.addUser(MOBILE, PWD);
	}

	/** 启动页 → 登录页，填手机号密码点登录，选“音频刷卡器”，等登录请求 */
	void login() {
		UpayLoginActivity la = app.startToLogin();
		la.username_edt.setText(MOBILE);
		la.password_edt.setText(PWD);
		la.findViewById(R.id.login_btn).performClick();
		app.awaitDialog("请选择刷卡器类型").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each pump runs the app until its condition holds or the time runs out, so the login
		// request must be seen within 20 s and the home screen within another 10 s.
		assertTrue("no login", app.pump(() -> app.server.lastRequest("404001") != null, 20000));
		assertTrue("no home", app.pump(() -> app.follow() instanceof UpayActivity, 10000));
	}

	/** 打开绑定商户页，它以类型70启动 SwipeChoseActivity */
	SwipeChoseActivity openReader() {
		app.launch(DallanexBindMerActivity.class, null);
		Activity a = app.follow();
		// The assertion message prints whatever activity was followed, so a wrong screen shows up
		// in the failure.
		assertTrue(String.valueOf(a), a instanceof SwipeChoseActivity);
		return (SwipeChoseActivity) a;
	}

	/** 签到后提示绑定 */
	AlertDialog signIn(String posId) {
		AlertDialog d = app.awaitDialog("新刷卡器支付需绑定");
		// Reads the posId of the latest 401012 request, so the sign-in must have reached
		// app.server before the dialog appears.
		assertEquals(posId, app.server.lastRequest("401012").get("posId"));
		return d;
	}

	@Test
	public void pinPadReader() {
		// Only the pin-pad reader is present, so detection at login reports PINPAD_ID.
		SimReader.PINPAD.setPresent(true);
		login();
		assertEquals(PINPAD_ID, app.server.lastRequest("404001").get("posId"));
		SwipeChoseActivity chose = openReader();
		// 签到下发的工作密钥已写入刷卡器（磁道、PIN、MAC）；不绑定，返回72
		signIn(PINPAD_ID).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(app.pump(chose::isFinishing, 5000));
		// Declining the bind ends SwipeChoseActivity with result code 72, read from its
		// Robolectric shadow once isFinishing is true.
		assertEquals(72, shadowOf(chose).getResultCode());
		// Index 0 of the server's keys for this terminal must equal the reader's track key and
		// index 2 its MAC key.
		String[] keys = app.server.clearKeys(PINPAD_ID);
		assertEquals(keys[0], SimReader.PINPAD.getTrackKey());
		assertEquals(keys[2], SimReader.PINPAD.getMacKey());
		// A pin-pad session saves "1" here while the cswiper test expects "2"; detectionFallbacks
		// relies on this to see the stored type replaced.
		assertEquals("1", SaveDataHelp.readData(chose, "key_lastdevice"));
		// No phone is bound yet because the bind dialog was declined.
		assertNull(app.server.readerMobile(PINPAD_ID));

		// 交易查询：读终端号并用刷卡器算绑定MAC；查询答未绑定时在这里绑定
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ViewManageActivity.class);
		// loadtype 2 opens the transaction-query page, which shows the terminal id once it has
		// read it from the reader; the pump searches all visible texts for it.
		it.putExtra("loadtype", 2);
		Activity q = app.launch(ViewManageActivity.class, it);
		assertTrue(app.pump(() -> AppDriver.texts(q.getWindow().getDecorView()).contains(PINPAD_ID), 20000));
		q.findViewById(R.id.transation_btn_next).performClick();
		app.awaitDialog("新刷卡器支付需绑定").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.awaitDialog("绑定成功");
		assertEquals(PINPAD_ID, app.server.lastRequest("404011").get("posId"));
		assertEquals(MOBILE, app.server.readerMobile(PINPAD_ID));
	}

	@Test
	public void cswiperReader() {
		SimReader.CSWIPER.setPresent(true);
		login();
		// 先试带键盘的（无应答），再试不带键盘的，读出KSN
		assertEquals(CSWIPER_ID, app.server.lastRequest("404001").get("posId"));
		SwipeChoseActivity chose = openReader();
		// 手机软密钥签到，绑定请求以摘要校验
		signIn(CSWIPER_ID).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// uposType "2" is what this reader sends in the sign-in request.
		assertEquals("2", app.server.lastRequest("401012").get("uposType"));
		app.awaitDialog("绑定成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(app.pump(chose::isFinishing, 5000));
		// Accepting the bind ends the activity with 71 and the reader's posId as an extra, where
		// declining gave 72.
		assertEquals(71, shadowOf(chose).getResultCode());
		assertEquals(CSWIPER_ID, shadowOf(chose).getResultIntent().getStringExtra("posId"));
		assertEquals(MOBILE, app.server.readerMobile(CSWIPER_ID));
		assertEquals("2", SaveDataHelp.readData(chose, "key_lastdevice"));
	}

	/** 服务器一侧换了主密钥并要求先下载（001100Z2）：404026 的主密钥写进带键盘的刷卡器，重新签到装入工作密钥 */
	@Test
	public void pinPadReaderTakesMasterKey() {
		// Without a login, the user mobile is set straight on the UserManager singleton before the
		// reader page needs it.
		UserManager.getInstantce().setUserMobile(MOBILE);
		SimReader.PINPAD.setPresent(true);
		// Both server calls come before openReader() because detection and sign-in start as soon
		// as the page opens.
		app.server.resetKeys(PINPAD_ID);
		app.server.requireMasterKey(PINPAD_ID);
		openReader();
		app.awaitDialog("请选择刷卡器类型").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		signIn(PINPAD_ID);
		// A 404026 request shows the master key was fetched; the matching MAC key shows the later
		// sign-in loaded working keys under it.
		assertNotNull(app.server.lastRequest("404026"));
		assertEquals(app.server.clearKeys(PINPAD_ID)[2], SimReader.PINPAD.getMacKey());
	}

	/**
	 * 上次用的是不带键盘的、这次插的是带键盘的（且服务器一侧换了主密钥，签到失败）；没插刷卡器；两种都读不出终端号
	 */
	@Test
	public void detectionFallbacks() {
		UserManager.getInstantce().setUserMobile("");
		// The saved type "2" makes detection start from the cswiper while only the pin-pad reader
		// is present.
		SaveDataHelp.saveData(RuntimeEnvironment.getApplication(), "key_lastdevice", "2");
		SimReader.PINPAD.setPresent(true);
		// Keys are reset without requireMasterKey, so sign-in fails and the reader's MAC key must
		// stay different from the server's.
		app.server.resetKeys(PINPAD_ID);
		SwipeChoseActivity chose = openReader();
		app.awaitDialog("请选择刷卡器类型").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.awaitDialog("设备登陆失败");
		assertEquals(PINPAD_ID, app.server.lastRequest("401012").get("posId"));
		// After falling back to the pin-pad reader, key_lastdevice is overwritten with "1".
		assertEquals("1", SaveDataHelp.readData(chose, "key_lastdevice"));
		assertNotEquals(app.server.clearKeys(PINPAD_ID)[2], SimReader.PINPAD.getMacKey());

		SimReader.PINPAD.setPresent(false);
		openReader();
		app.awaitDialog("未插入刷卡器");

		SimReader.PINPAD.setPresent(true);
		// A present reader that returns no terminal id gives the 设备连接超时 dialog rather than the
		// not-inserted one.
		SimReader.PINPAD.setTerminalId(null);
		openReader();
		app.awaitDialog("设备连接超时");
	}
}
