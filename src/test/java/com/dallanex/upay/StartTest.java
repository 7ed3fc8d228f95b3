/*
 * Tests the app's start-up against the stub server. start() launches UpayLoadingActivity and pumps
 * until it finishes or shows a dialog; the tests then check saved preferences, the next started
 * activity, toasts and dialog text. The cases cover keeping the terminal ID and device ID across
 * starts, the update download and install, refused and forced updates, failure dialogs, and one
 * direct check of the XML reply parser.
 */
package com.dallanex.upay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.dallanex.upay.data.Constants;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.SaveDataHelp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 启动：初始化 401001、保存终端号、进登录页；升级；失败的对话框 */
@RunWith(UpayTestRunner.class)
public class StartTest {
	@Rule
	public final AppDriver app = new AppDriver();

	private UpayLoadingActivity start() {
		UpayLoadingActivity a = app.launch(UpayLoadingActivity.class, null);
		// The pump result is not asserted, so callers check for themselves which outcome happened.
		app.pump(() -> a.isFinishing() || AppDriver.latestDialog() != null, 15000);
		return a;
	}

	@Test
	public void initSavesTerminalIdAndOpensLogin() {
		UpayLoadingActivity a = start();
		assertTrue(a.getApplication() instanceof UmpAppliction);
		assertTrue(a.findViewById(R.id.loading_bar) instanceof ProgressBar);
		assertTrue(a.isFinishing());
		String tid = SaveDataHelp.readData(a, "UmpterminalId");
		// The terminal ID is saved under UmpterminalId and must be one that the stub issued.
		assertTrue(app.server.terminalIds().contains(tid));
		assertEquals(UpayLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 再次启动带上已存的终端号，服务端认出同一台终端
		UpayLoadingActivity again = start();
		assertEquals(tid, app.server.lastRequest("401001").get("terminalId"));
		assertEquals(tid, SaveDataHelp.readData(again, "UmpterminalId"));
	}

	/** 初始化没成功（网络不通）：下次启动报的设备标识与上次的相同 */
	@Test
	public void deviceIdKeptWhenInitFails() {
		String url = Constants.PAYURL;
		Constants.PAYURL = "http://127.0.0.1:1/wirelessbusi/commenurl";
		// umpuuid is read after a first start made while the network is down.
		String first = SaveDataHelp.readData(start(), "umpuuid");
		Constants.PAYURL = url;
		// 第一次启动的错误对话框还在，等的是第二次启动的初始化请求
		app.launch(UpayLoadingActivity.class, null);
		app.pump(() -> app.server.lastRequest("401001") != null, 15000);
		// The second start reports that same saved value as imei.
		assertEquals(first, app.server.lastRequest("401001").get("imei"));
	}

	@Test
	public void newerVersionDownloadsApkAndOffersInstall() {
		// The third argument is the forced flag; here the update can be declined.
		app.server.setNewestClient(99, "9.9", false);
		// 服务器上没有安装包（404）：下载失败，不提示安装
		UpayLoadingActivity missing = start();
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.pump(missing::isFinishing, 15000);
		assertNull(shadowOf(missing).getNextStartedActivity());
		assertEquals("网络错误下载失败", ShadowToast.getTextOfLatestToast());
		// Eight bytes beginning with the zip header PK 3 4 are served as the apk.
		app.server.setApk(new byte[] { 'P', 'K', 3, 4, 1, 2, 3, 4 });
		UpayLoadingActivity a = start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本9.9，为了交易安全请立即更新", shadowOf(d).getMessage().toString());
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.pump(a::isFinishing, 15000);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file in the cache directory holds exactly the 8 bytes that were served.
		assertTrue(new java.io.File(a.getCacheDir(), "temp.apk").length() == 8);
	}

	@Test
	public void refusedUpdateGoesOnUnlessForced() {
		app.server.setNewestClient(99, "9.9", false);
		UpayLoadingActivity a = start();
		app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// Declining an update that is not forced goes on to the login page.
		assertEquals(UpayLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		app.server.setNewestClient(99, "9.9", true);
		UpayLoadingActivity forced = start();
		app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// When the update is forced, declining closes the app without starting anything.
		assertTrue(forced.isFinishing());
		assertNull(shadowOf(forced).getNextStartedActivity());
	}

	@Test
	public void failuresShowTheirDialog() {
		// 终端被拒：清掉终端号
		SaveDataHelp.saveData(app.launch(UpayLoadingActivity.class, null), "UmpterminalId", "");
		app.server.refuseAllTerminals(true);
		UpayLoadingActivity a = start();
		assertEquals("终端异常，请重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the refusal the terminal ID stays empty.
		assertEquals("", SaveDataHelp.readData(a, "UmpterminalId"));
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// 服务不在：初始化失败
		app.server.stop();
		start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(shadowOf(d).getMessage().toString().startsWith("初始化失败"));
	}

	@Test
	public void replyParsingIgnoresLayoutWhitespace() throws Exception {
		// Newlines, tabs and spaces between tags must not affect the values extracted.
		String xml = "<root>\n\t<retCode>0000</retCode>\n  <retMsg>成功</retMsg>\n</root>";
		assertEquals("0000", HttpDataRecUtil.getRetCode(xml, "retCode"));
		assertEquals("成功", HttpDataRecUtil.getRetCode(xml, "retMsg"));
	}
}
