/*
 * Covers the home screen and the pages it opens after a login through app.loginToHome: the
 * function list, upload of cached signatures, message centre, transaction query with detail and
 * map, query input rules, and the More menu with update, password and merchant label edits. Tests
 * seed app.server first (users, apps, trades, messages, merchants) and log in afterwards, so the
 * data is there when the pages load. To follow a screen, a test sets app.current to the activity
 * that will start it and calls app.follow(); clickRow clicks list rows through the adapter, and
 * field finds the input box inside a query form row.
 */
package com.dallanex.upay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dallanex.upay.balance.BalanceQueryLayout;
import com.dallanex.upay.data.SignNameImageCacheStrManager;
import com.dallanex.upay.data.SignNameUploadingParams;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.merchant.PayAmountView;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.view.*;
import com.itron.sim.SimReader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 首页及其各界面：功能列表、打开功能、U刷申购、消息中心、交易查询、更多、地图。
 * 从登录页登录（蓝牙刷卡器替身读终端号），连支付服务替身。
 */
@RunWith(UpayTestRunner.class)
public class HomeTest {
	static final String PHONE = "13800138000", PWD = "abc123";
	/**
	 * The BLE reader's terminal id, used as posId for seeded trades and cached signatures so they
	 * match the reader read at login.
	 */
	static final String POS = SimReader.BLE.getTerminalId();
	@Rule
	public final AppDriver app = new AppDriver();
	String merId;

	@Before
	public void setUp() {
		// addUser returns the merchant id that messageCentre addresses its messages to.
		merId = app.server.addUser(PHONE, PWD);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 首页点按钮，建起它打开的界面 */
	ViewManageActivity open(UpayActivity home, int buttonId) {
		// app.current must be home so app.follow() picks up what it started; the cast fails if the
		// button opens another type.
		app.current = home;
		home.findViewById(buttonId).performClick();
		return (ViewManageActivity) app.follow();
	}

	static String text(View v) {
		return AppDriver.texts(v);
	}

	/** 列表第i行，像用户点一样 */
	static void clickRow(ListView lv, int i) {
		ListAdapter a = lv.getAdapter();
		// The row view is built from the adapter and passed with its position and id, so item
		// click listeners get a real view.
		lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
	}

	/** 存一条上传失败留下的签名缓存（与签名页存的一样），首页打开时上传 */
	static void cacheSignature(String tradeNo) {
		SignNameImageCacheStrManager m = SignNameImageCacheStrManager.getInstance(RuntimeEnvironment.getApplication());
		SignNameUploadingParams p = new SignNameUploadingParams();
		p.setUpayTradeNo(tradeNo);
		p.setPosId(POS);
		p.setTraceNo("000001");
		p.setOSType("AND");
		p.setAppType("PER");
		p.setPosLocation("");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes an 8x4 PNG as uppercase hex, two characters per byte (0x0A gives "0A"), and
		// stores it with the upload params as one cache entry.
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		StringBuilder hex = new StringBuilder();
		for (byte b : png.toByteArray())
			hex.append(String.format("%02X", b));
		m.saveSignNameStrAndRequestParams(m, p, hex.toString());
	}

	@Test
	public void homeListUploadsCachedSignature() {
		// The assertion below shows the status 2 app listed as paused and the status 3 app left
		// out.
		app.server.addApp("09001", "暂停功能", 2, "com.dallanex.upay.x");
		app.server.addApp("09002", "下线功能", 3, "com.dallanex.upay.y");
		app.server.setScrollMessage("欢迎使用");
		String trade = app.server.addTrade(PHONE, POS, "", 100, "6222000011112222", "");
		cacheSignature(trade);
		UpayActivity home = app.loginToHome(PHONE, PWD);
		ListView lv = home.findViewById(R.id.upay_function_listview);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.functionNameTv)).getText())
					.append(',');
		// Seeded apps come after the three built-in ones and before U刷申购, which stays last;
		// readerPurchasePage relies on that.
		assertEquals("我要付款,余额查询,扫码支付,暂停功能,U刷申购,", names.toString());
		ImageView paused = lv.getAdapter().getView(3, null, lv).findViewById(R.id.upay_status);
		assertEquals(View.VISIBLE, paused.getVisibility());
		// Row 3 is the paused app, whose status icon is shown with the pause drawable.
		assertEquals(R.drawable.fun_status_pause, shadowOf(paused.getDrawable()).getCreatedFromResId());
		assertTrue(text(home.findViewById(R.id.footer)).startsWith("欢迎使用"));
		// Login starts the cached upload; the test waits for the server to hold the signature and
		// for the cache count to reach 0.
		app.waitFor(() -> app.server.signature(trade) != null);
		app.waitFor(() -> SignNameImageCacheStrManager.getInstance(home).getCounterOfSignNameCaches() == 0);
	}

	/** 缓存里有服务器不收的签名（交易不存在）：它留在缓存，后面的照传，传过的不再传 */
	@Test
	public void refusedCachedSignatureStaysOthersGoOn() {
		String t1 = app.server.addTrade(PHONE, POS, "", 100, "6222000011112222", "");
		String t2 = app.server.addTrade(PHONE, POS, "", 200, "6222000011112222", "");
		cacheSignature("NOSUCHTRADE");
		cacheSignature(t1);
		cacheSignature(t2);
		UpayActivity home = app.loginToHome(PHONE, PWD);
		app.waitFor(() -> app.server.signature(t1) != null && app.server.signature(t2) != null);
		// The refused entry stays, so the count settles at 1 and it is element 0; the 2 s pump
		// then gives time for any repeat upload, and the last 401010 still naming t2 shows none
		// was sent.
		app.waitFor(() -> SignNameImageCacheStrManager.getInstance(home).getCounterOfSignNameCaches() == 1);
		app.pump(() -> false, 2000);
		assertEquals(t2, app.server.lastRequest("401010").get("upayTradeNo"));
		assertEquals("NOSUCHTRADE", SignNameImageCacheStrManager.getInstance(home).getElementInList(0).getUpayTradeNo());
	}

	@Test
	public void openFunctionFromHome() {
		app.server.addApp("09001", "暂停功能", 2, "com.dallanex.upay.x");
		UpayActivity home = app.loginToHome(PHONE, PWD);
		ListView lv = home.findViewById(R.id.upay_function_listview);
		app.current = home;
		clickRow(lv, 0);
		FunctionInActivity pay = (FunctionInActivity) app.follow();
		assertTrue(pay.currentView instanceof PayAmountView);
		app.current = home;
		clickRow(lv, 1);
		assertTrue(((FunctionInActivity) app.follow()).currentView instanceof BalanceQueryLayout);
		// Drains every pending started intent from home so the follow() below sees only what row 3
		// starts.
		while (shadowOf(home).getNextStartedActivity() != null)
			;
		clickRow(lv, 3);
		// The paused app shows the maintenance toast and starts nothing.
		assertEquals("该功能正在维护，请稍后重试", toast());
		assertNull(app.follow());
	}

	@Test
	public void readerPurchasePage() {
		UpayActivity home = app.loginToHome(PHONE, PWD);
		ListView lv = home.findViewById(R.id.upay_function_listview);
		app.current = home;
		// The last row is the reader purchase entry.
		clickRow(lv, lv.getAdapter().getCount() - 1);
		FunctionInActivity buy = (FunctionInActivity) app.follow();
		assertTrue(buy.currentView instanceof DallanexCardreaderBuy);
		assertTrue(text(buy.currentView).contains("关注硬件动态"));
	}

	@Test
	public void messageCentre() {
		app.server.addMessage(merId, "空消息", "");
		app.server.addMessage(merId, "无正文", null);
		app.server.addMessage(merId, "到账通知", "第一行\n第二行");
		UpayActivity home = app.loginToHome(PHONE, PWD);
		ViewManageActivity vm = open(home, R.id.msg_center_btn);
		ListView lv = vm.findViewById(R.id.msgCenterListLv);
		app.waitFor(() -> lv.getVisibility() == View.VISIBLE);
		// Three messages give 4 rows; row 0 opens 到账通知, the last one added, and rows 1 and 2 are
		// the earlier ones in reverse order.
		assertEquals(4, lv.getAdapter().getCount());
		clickRow(lv, 0);
		assertTrue(vm.currentView instanceof DallanexMsgCenterDetail);
		assertTrue(text(vm.currentView).contains("到账通知\n"));
		assertTrue(text(vm.currentView).contains("第一行\n第二行"));
		vm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(vm.currentView instanceof DallanexMsgCenter);
		// 已读的消息再打开时是灰的，未读的不是，已读行的视图复用给未读的一行也不是
		ViewManageActivity again = open(home, R.id.msg_center_btn);
		ListView lv2 = again.findViewById(R.id.msgCenterListLv);
		app.waitFor(() -> lv2.getVisibility() == View.VISIBLE);
		View read = lv2.getAdapter().getView(0, null, lv2);
		// Row 0 was opened, so it is gray; row 1 is not, even when built into row 0's recycled
		// view, so the adapter must set the colour on every reuse.
		assertEquals(Color.GRAY, ((TextView) read.findViewById(R.id.msgcenterMsgTv)).getCurrentTextColor());
		assertNotEquals(Color.GRAY, rowText(lv2, 1).getCurrentTextColor());
		assertNotEquals(Color.GRAY, ((TextView) lv2.getAdapter().getView(1, read, lv2).findViewById(R.id.msgcenterMsgTv))
				.getCurrentTextColor());
		// 没有正文的消息、正文为空的消息也能打开
		clickRow(lv2, 1);
		assertTrue(text(again.currentView).contains("无正文"));
		// backView returns to the list in the same activity, so row 2 can be clicked without
		// reopening.
		again.backView();
		clickRow(lv2, 2);
		assertTrue(text(again.currentView).contains("空消息"));
	}

	static TextView rowText(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv).findViewById(R.id.msgcenterMsgTv);
	}

	/** 交易查询页：刷卡器从未签到，用出厂带的密钥算绑定MAC，等它给出终端号 */
	ViewManageActivity queryPage(UpayActivity home) {
		ViewManageActivity vm = open(home, R.id.trade_search_btn);
		// The posId field fills once the page has read the terminal id from the reader.
		app.waitFor(() -> field(vm, R.id.transact_posId).getText().length() > 0);
		return vm;
	}

	static EditText field(ViewManageActivity vm, int rowId) {
		// Every form row uses the same id for its input box, so the row is found first and the box
		// inside it.
		return vm.currentView.findViewById(rowId).findViewById(R.id.transactqueryMsgTimeTv);
	}

	@Test
	public void transactionQueryToDetailAndMap() {
		app.server.bindReader(POS, PHONE);
		app.server.addMerchant("M001", "测试商户", 0, 0);
		for (int i = 0; i < 6; i++)
			app.server.addTrade(PHONE, POS, "M001", 1000 + i, "6222000011112222", "");
		// The location "116.4000000,39.9000000" is longitude first: the map below centres on
		// latitude 39.9, longitude 116.4; with the six above this makes seven trades.
		String signed = app.server.addTrade(PHONE, POS, "M001", 2000, "6222000011112222", "116.4000000,39.9000000");
		cacheSignature(signed);
		UpayActivity home = app.loginToHome(PHONE, PWD);
		app.waitFor(() -> app.server.signature(signed) != null);
		ViewManageActivity vm = queryPage(home);
		assertEquals(POS, field(vm, R.id.transact_posId).getText().toString());
		// The reader is already bound, so the query page sends no 401012 sign-in.
		assertNull(app.server.lastRequest("401012"));
		vm.findViewById(R.id.transation_btn_next).performClick();
		app.waitFor(() -> vm.currentView instanceof DallanexTransactQueryResult);
		ListView lv = ((DallanexTransactQueryResult) vm.currentView).getQueryResultListView();
		// The adapter counts the footer row, hence the -1: 5 trades on the first page, 7 after
		// loading more, when the footer hides.
		assertEquals(5, lv.getAdapter().getCount() - 1);
		View more = lv.findViewById(R.id.listfooterId);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		app.waitFor(() -> lv.getAdapter().getCount() - 1 == 7);
		assertEquals(View.GONE, more.getVisibility());
		clickRow(lv, 0);
		assertTrue(vm.currentView instanceof DallanexTransactQueryDetailResult);
		assertTrue(text(vm.currentView).contains("测试商户"));
		ImageView sign = vm.currentView.findViewById(DallanexFormLayout.signImageID);
		// The detail's signature image loads from the upload done at login.
		app.waitFor(() -> sign.getDrawable() != null);
		// 地图：交易地点
		app.current = vm;
		vm.currentView.findViewById(DallanexFormLayout.id_mapBt).performClick();
		DallanexMapActivity map = (DallanexMapActivity) app.follow();
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
		// One overlay marks the trade's location and the map centres on it.
		assertEquals(1, bm.getOverlays().size());
		assertEquals(39.9, bm.getMapStatus().getTarget().latitude, 1e-6);
		assertEquals(116.4, bm.getMapStatus().getTarget().longitude, 1e-6);
	}

	@Test
	public void mapAtCurrentLocation() {
		Activity a = app.launch(UpayLoginActivity.class, null);
		// 0, 0 and true ask for the current location; the map waits for one overlay and centres on
		// the location the test environment supplies.
		DallanexMapActivity.startMapActivity(a, 0, 0, true);
		DallanexMapActivity map = (DallanexMapActivity) app.follow();
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
		app.waitFor(() -> bm.getOverlays().size() == 1);
		assertEquals(39.9, bm.getMapStatus().getTarget().latitude, 1e-6);
		assertEquals(116.4, bm.getMapStatus().getTarget().longitude, 1e-6);
	}

	/**
	 * Formats today shifted by days as yyyy-MM-dd, e.g. -40 gives the date 40 days back.
	 */
	static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void queryRules() {
		ViewManageActivity vm = queryPage(app.loginToHome(PHONE, PWD));
		EditText start = field(vm, R.id.transact_startTime), end = field(vm, R.id.transact_endTime);
		View go = vm.findViewById(R.id.transation_btn_next);
		// 刷卡器未绑定该手机号：先绑定，服务器用它记着的刷卡器出厂密钥核对MAC
		go.performClick();
		app.awaitDialog("新刷卡器支付需绑定");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		app.awaitDialog("绑定成功");
		assertEquals(PHONE, app.server.readerMobile(POS));
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// A start 40 days back breaks the one-month span rule.
		start.setText(date(-40));
		go.performClick();
		assertEquals("客户端查看交易间隔不能超过1个月，请重试", toast());
		// -110 to -100 is only 10 days wide but lies beyond the three-month window, so the second
		// rule fires.
		end.setText(date(-100));
		start.setText(date(-110));
		go.performClick();
		assertEquals("客户端只能查看最近3个月的交易，请重试", toast());
		end.setText(date(0));
		start.setText(date(-2));
		// "123" is refused as an order number before any request.
		field(vm, R.id.transact_orderId).setText("123");
		go.performClick();
		assertEquals("订单号输入格式错误，请重试", toast());
		field(vm, R.id.transact_orderId).setText("");
		go.performClick();
		// Valid input reaches the server; with no trades it answers with a toast and the page
		// stays on the query form.
		app.waitFor(() -> "暂无匹配的交易记录".equals(toast()));
		assertTrue(vm.currentView instanceof DallanexTransactQuery);
	}

	@Test
	public void moreThings() throws Exception {
		// Version code 999 is newer than the app, so the update dialog offers 9.9; the seeded
		// binding 01:老店 is what the label field later shows as 老店.
		app.server.setNewestClient(999, "9.9", false);
		app.server.setApk(new byte[] { 'P', 'K', 3, 4 });
		app.server.addMerchant("M001", "测试商户", 0, 0, "01:店名");
		app.server.bindMerchant(PHONE, "M001", "01:老店");
		ViewManageActivity vm = open(app.loginToHome(PHONE, PWD), R.id.more_btn);
		ListView lv = vm.findViewById(R.id.moreThingsListLv);
		View more = vm.currentView;
		// 使用帮助 → 详情 → 返回
		clickRow(lv, 0);
		assertTrue(vm.currentView instanceof DallanexHelpCenter);
		clickRow(firstList(vm.currentView), 0);
		assertTrue(vm.currentView instanceof DallanexMsgCenterDetail);
		// backRootView returns to the first view; assertSame checks it is the same More view
		// instance, not a rebuilt one.
		vm.backRootView();
		assertSame(more, vm.currentView);
		// 版本更新：有新版本 → 下载 → 安装
		clickRow(lv, 1);
		app.awaitDialog("检测到新版本9.9");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// After the download the page starts an install intent with the apk MIME type.
		app.waitFor(() -> shadowOf(vm).peekNextStartedActivity() != null);
		Intent install = shadowOf(vm).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// 关于我们
		clickRow(lv, 2);
		assertTrue(vm.currentView instanceof DallanexAboutUs);
		vm.backRootView();
		// 应用推荐 → 浏览器
		clickRow(lv, 3);
		clickRow(firstList(vm.currentView), 0);
		Intent web = shadowOf(vm).getNextStartedActivity();
		// Recommended apps open in a browser through ACTION_VIEW with an http link.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http"));
		vm.backRootView();
		// 密码修改
		clickRow(lv, 4);
		View pwd = vm.currentView;
		((EditText) pwd.findViewById(R.id.oldpwd_edt)).setText(PWD);
		((EditText) pwd.findViewById(R.id.newpwd_edt)).setText("xyz789");
		((EditText) pwd.findViewById(R.id.confirmpwd_edt)).setText("xyz789");
		pwd.findViewById(R.id.confirm).performClick();
		app.awaitDialog("密码修改成功");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The new password reaches app.server and the page returns to the More view.
		assertEquals("xyz789", app.server.userPassword(PHONE));
		assertSame(more, vm.currentView);
		// 绑定付款商户个人配置 → 商户 → 修改标识
		clickRow(lv, 5);
		app.waitFor(() -> vm.currentView instanceof DallanexBindMerchantConfig);
		assertTrue(text(vm.currentView).contains("测试商户"));
		clickRow(firstList(vm.currentView), 0);
		assertTrue(vm.currentView instanceof DallanexModifyMerchantView);
		EditText shop = firstEdit(vm.currentView);
		assertEquals("老店", shop.getText().toString());
		// 标识过长、为空：只提示，不发送
		shop.setText("店".repeat(512));
		clickButton(vm.currentView, "修改");
		app.awaitDialog("修改商户表示过长");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		shop.setText("");
		clickButton(vm.currentView, "修改");
		app.awaitDialog("商户标识不能为空");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertNull(app.server.lastRequest("404013"));
		shop.setText("新店");
		clickButton(vm.currentView, "修改");
		app.awaitDialog("修改商户标识成功");
		assertSame(more, vm.currentView);
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		clickRow(lv, 5);
		app.waitFor(() -> vm.currentView instanceof DallanexBindMerchantConfig);
		clickRow(firstList(vm.currentView), 0);
		// Reopening the config shows 新店, so the change persisted.
		assertEquals("新店", firstEdit(vm.currentView).getText().toString());
	}

	@Test
	public void moreErrorPaths() {
		ViewManageActivity vm = open(app.loginToHome(PHONE, PWD), R.id.more_btn);
		ListView lv = vm.findViewById(R.id.moreThingsListLv);
		// 已是最新版本
		clickRow(lv, 1);
		// With no newer client set, the update check ends in a toast.
		app.waitFor(() -> "已经是最新版本，不需要升级！".equals(toast()));
		// 没有签约商户
		clickRow(lv, 5);
		// With no bound merchant a toast shows and the page stays on DallanexMoreThings.
		app.waitFor(() -> "该设备无已签约商户".equals(toast()));
		assertTrue(vm.currentView instanceof DallanexMoreThings);
		// 旧密码不对：服务器拒绝，密码不变，留在本页
		clickRow(lv, 4);
		View pwd = vm.currentView;
		((EditText) pwd.findViewById(R.id.oldpwd_edt)).setText("wrong1");
		((EditText) pwd.findViewById(R.id.newpwd_edt)).setText("xyz789");
		((EditText) pwd.findViewById(R.id.confirmpwd_edt)).setText("xyz789");
		pwd.findViewById(R.id.confirm).performClick();
		app.awaitDialog("原密码错误");
		// The server refused the old password, so it is unchanged and the page stays on the
		// password view.
		assertEquals(PWD, app.server.userPassword(PHONE));
		assertSame(pwd, vm.currentView);
	}

	static ListView firstList(View v) {
		return AppDriver.views(ListView.class, v).get(0);
	}

	static EditText firstEdit(View v) {
		return AppDriver.views(EditText.class, v).get(0);
	}

	static void clickButton(View v, String label) {
		// Clicks every TextView whose text equals label, not just the first; contentEquals
		// compares with the CharSequence directly.
		for (TextView t : AppDriver.views(TextView.class, v))
			if (label.contentEquals(t.getText()))
				t.performClick();
	}
}
