/*
 * Account flows driven end to end through real activities. Each test gets a fresh AppDriver rule
 * with its own stub pay server, then types into fields, clicks buttons and pumps the main looper
 * until toasts, dialogs or started activities appear. Assertions check both the screen and what
 * the stub server recorded, such as the last request for a transaction code or a user's stored
 * password, so device-side validation and server round trips are told apart. Shared helpers cover
 * field typing, toast waiting and login setup.
 */
package com.dallanex.upay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallanex.upay.data.Constants;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.swipe.CardReaderConnector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * 账户：登录、注册、找回密码、注销与退出，从启动页开始，连支付服务替身与蓝牙刷卡器替身。
 */
@RunWith(UpayTestRunner.class)
public class AccountTest {
	/**
	 * Fixed test account: an 11-digit phone, a 6-character password and an 18-character ID number
	 * ending in X.
	 */
	static final String PHONE = "13800138000", PWD = "abc123", ID_NO = "11010119900101123X";
	@Rule
	public final AppDriver app = new AppDriver();

	/**
	 * Writes straight into the field, without key events.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 等一个吐司，返回其文字 */
	String awaitToast() {
		// Waits up to 15 seconds for any toast; the reset after reading makes the next call wait
		// for a new toast instead of returning the same text.
		assertTrue(app.pump(() -> ShadowToast.getLatestToast() != null, 15000));
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	/** 在登录页点登录，读刷卡器，等登录页关闭或提示 */
	void clickLogin(UpayLoginActivity login) {
		login.findViewById(R.id.login_btn).performClick();
		// chooseBluetoothReader returns at once when no reader-type dialog shows, so this works
		// both before and after a reader is remembered.
		app.chooseBluetoothReader();
	}

	/** 登录成功进入首页（勾记住用户名） */
	UpayActivity loginToHome() {
		// The server must know the account before login is attempted.
		app.server.addUser(PHONE, PWD);
		UpayLoginActivity login = app.startToLogin();
		((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		return app.loginToHome(login, PHONE, PWD);
	}

	/** 登录：选蓝牙刷卡器，读出的终端号随 404001 上送，刷卡器被记住；首页功能列表与滚动通知，记住手机号 */
	@Test
	public void login() {
		UpayActivity home = loginToHome();
		// The terminal number reported by the simulated reader must arrive in the 404001 login
		// request.
		assertEquals("880000000001", app.server.lastRequest("404001").get("posId"));
		assertEquals("AC01SIM", CardReaderConnector.getLastUseDevice(home).name);
		String screen = AppDriver.texts(home.getWindow().getDecorView());
		// Checks the order: the payment entry is listed before the balance query.
		assertTrue(screen, screen.indexOf("我要付款") < screen.indexOf("余额查询"));
		assertTrue(screen, screen.contains("U刷申购"));
		assertTrue(text(home, R.id.scrolltextview).startsWith("欢迎使用手机刷卡支付服务"));
		assertEquals(PHONE, UserManager.getInstantce().getUserMobile());
		assertEquals(app.server.userMerId(PHONE), UserManager.getInstantce().getMerId());
		// 勾了记住用户名，再开登录页时手机号已填好
		UpayLoginActivity again = app.launch(UpayLoginActivity.class, null);
		assertEquals(PHONE, text(again, R.id.username_edt));
	}

	/** 登录页的检查与失败：手机号非11位、密码太短、服务器拒绝密码 */
	@Test
	public void loginChecks() {
		app.server.addUser(PHONE, PWD);
		UpayLoginActivity login = app.startToLogin();
		type(login, R.id.username_edt, "1380013800");
		type(login, R.id.password_edt, PWD);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("帐号输入格式错误，请重试", awaitToast());
		type(login, R.id.username_edt, PHONE);
		type(login, R.id.password_edt, "abc12");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入正确的密码", awaitToast());
		// Both format failures were caught on the device: no login request reached the server.
		assertNull(app.server.lastRequest("404001"));
		// The format is valid but the password is wrong, so the refusal comes from the server.
		type(login, R.id.password_edt, "abc124");
		clickLogin(login);
		assertEquals("密码错误", awaitToast());
		// A failed login leaves the page open and no user logged in.
		assertFalse(login.isFinishing());
		assertFalse(UserManager.getInstantce().isLogin());
		// 服务器连不上
		Constants.PAYURL = "http://127.0.0.1:1/wirelessbusi/commenurl";
		clickLogin(login);
		assertEquals("网络异常，请重试", awaitToast());
		assertFalse(login.isFinishing());
	}

	/** 注册：短信码 404010，注册 404006，协议，带手机号和密码回登录页并登录 */
	@Test
	public void register() {
		UpayLoginActivity login = app.startToLogin();
		login.findViewById(R.id.regist).performClick();
		// Keeps the intent sent for a result; receiveResult later needs it to route the
		// registration result back to the login page.
		Intent req = shadowOf(login).peekNextStartedActivityForResult().intent;
		UpayRegistActivity reg = (UpayRegistActivity) app.follow();
		type(reg, R.id.phone_edt, PHONE);
		reg.findViewById(R.id.sms_btn).performClick();
		// Requesting an SMS code shows a confirmation dialog and disables the button.
		assertTrue(AppDriver.dialogText(app.awaitDialog("短信验证码已下发")).contains("8000"));
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(reg.findViewById(R.id.sms_btn).isEnabled());
		// 点协议名看协议，返回键回表单
		TextView protocol = reg.findViewById(R.id.protocol_tv);
		android.text.Spanned sp = (android.text.Spanned) protocol.getText();
		// Calls the link span's onClick directly, as a tap on the protocol name would.
		sp.getSpans(0, sp.length(), ProtocolSpan.class)[0].onClick(protocol);
		assertEquals("用户服务协议", text(reg, R.id.title_text));
		assertTrue(reg.findViewById(R.id.protocol_content).isShown());
		// Back inside the protocol view returns to the form rather than leaving the page.
		reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(reg.findViewById(R.id.regist_btn).isShown());
		// Uses the code that the stub server generated for this phone.
		type(reg, R.id.verify_edt, app.server.lastSmsCode(PHONE));
		type(reg, R.id.password_edt, PWD);
		type(reg, R.id.confirmpwd_edt, PWD);
		type(reg, R.id.name_edt, "李四");
		type(reg, R.id.idcard_edt, ID_NO);
		// The agreement box starts checked.
		assertTrue(((CheckBox) reg.findViewById(R.id.agree_checkbox)).isChecked());
		reg.findViewById(R.id.regist_btn).performClick();
		// The server already holds the password before the dialog is confirmed.
		app.awaitDialog("注册成功");
		assertEquals(PWD, app.server.userPassword(PHONE));
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		// 注册页的结果回到登录页，登录页随即登录
		app.current = login;
		// Activities are driven separately, so the result is handed to the login page by hand. The
		// login page then logs in with the returned phone and password, as the 404001 fields show.
		shadowOf(login).receiveResult(req, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		app.chooseBluetoothReader();
		assertTrue(app.pump(login::isFinishing, 15000));
		assertEquals(PHONE, app.server.lastRequest("404001").get("mediaId"));
		assertEquals(PWD, app.server.lastRequest("404001").get("loginPwd"));
		assertTrue(app.follow() instanceof UpayActivity);
	}

	/** 注册页的检查：手机号非11位、两次密码不同、身份证号末位不对、未同意协议、短信码不对（服务器拒绝）、已注册的手机号 */
	@Test
	public void registerChecks() {
		UpayLoginActivity login = app.startToLogin();
		login.findViewById(R.id.regist).performClick();
		UpayRegistActivity reg = (UpayRegistActivity) app.follow();
		type(reg, R.id.phone_edt, "1380013800");
		reg.findViewById(R.id.sms_btn).performClick();
		assertEquals("请输入正确的手机号", awaitToast());
		// A second, already registered number triggers the server's duplicate refusal.
		app.server.addUser("13900139000", PWD);
		type(reg, R.id.phone_edt, "13900139000");
		reg.findViewById(R.id.sms_btn).performClick();
		app.awaitDialog("该手机号已注册");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(reg.findViewById(R.id.sms_btn).isEnabled());
		type(reg, R.id.phone_edt, PHONE);
		reg.findViewById(R.id.sms_btn).performClick();
		app.awaitDialog("短信验证码已下发");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		String code = app.server.lastSmsCode(PHONE);
		type(reg, R.id.verify_edt, code);
		type(reg, R.id.password_edt, PWD);
		type(reg, R.id.confirmpwd_edt, "abc456");
		type(reg, R.id.name_edt, "李四");
		type(reg, R.id.idcard_edt, ID_NO);
		reg.findViewById(R.id.regist_btn).performClick();
		assertEquals("两次密码不相同", awaitToast());
		type(reg, R.id.confirmpwd_edt, PWD);
		// Eighteen characters with a comma as the last one.
		type(reg, R.id.idcard_edt, "11010119900101123,");
		reg.findViewById(R.id.regist_btn).performClick();
		assertEquals("请输入正确的身份证", awaitToast());
		type(reg, R.id.idcard_edt, ID_NO);
		CheckBox agree = reg.findViewById(R.id.agree_checkbox);
		agree.setChecked(false);
		reg.findViewById(R.id.regist_btn).performClick();
		assertEquals("请同意星辰支付用户协议", awaitToast());
		agree.setChecked(true);
		// Picks a code that is guaranteed to differ from the real one.
		type(reg, R.id.verify_edt, code.equals("0000") ? "1111" : "0000");
		reg.findViewById(R.id.regist_btn).performClick();
		app.awaitDialog("短信校验码错误");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// No account was created for the phone.
		assertNull(app.server.userPassword(PHONE));
		assertFalse(reg.isFinishing());
	}

	/** 进找回密码页 */
	UpayFindPWDActivity openFindPwd() {
		app.server.addUser(PHONE, PWD);
		UpayLoginActivity login = app.startToLogin();
		login.findViewById(R.id.findpwd).performClick();
		return (UpayFindPWDActivity) app.follow();
	}

	/** 找回密码：404007 核对手机号，404010 短信码（按钮倒计时），404009 重置 */
	@Test
	public void findPassword() {
		UpayFindPWDActivity find = openFindPwd();
		type(find, R.id.phoneno_edt, PHONE);
		find.findViewById(R.id.nextstep).performClick();
		// Next step swaps in the new-password form inside the same activity, so the test waits for
		// its SMS button to exist.
		assertTrue(app.pump(() -> find.findViewById(R.id.msgBtn) != null, 15000));
		assertEquals("新密码", text(find, R.id.titleText));
		Button msg = find.findViewById(R.id.msgBtn);
		msg.performClick();
		app.awaitDialog("短信验证码已下发");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(msg.isEnabled());
		// While disabled, the button shows a countdown.
		assertTrue(msg.getText().toString(), msg.getText().toString().endsWith("秒后重新获取"));
		// The SMS request in this flow carries busiType 4.
		assertEquals("4", app.server.lastRequest("404010").get("busiType"));
		type(find, R.id.password_edt, "xyz789");
		type(find, R.id.confirmpwd_edt, "xyz789");
		type(find, R.id.verify_edt, app.server.lastSmsCode(PHONE));
		find.findViewById(R.id.confirmBtn).performClick();
		app.awaitDialog("重置密码成功");
		assertEquals("xyz789", app.server.userPassword(PHONE));
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(find.isFinishing());
	}

	/** 找回密码的检查：手机号非11位、未注册的手机号、两次密码不同、短信码不对；请求未回就离开 */
	@Test
	public void findPasswordChecks() {
		UpayFindPWDActivity find = openFindPwd();
		type(find, R.id.phoneno_edt, "138001380");
		find.findViewById(R.id.nextstep).performClick();
		assertEquals("请输入正确的手机号", awaitToast());
		// An 11-digit number that the server does not know.
		type(find, R.id.phoneno_edt, "13700137000");
		find.findViewById(R.id.nextstep).performClick();
		app.awaitDialog("该手机号未注册");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		type(find, R.id.phoneno_edt, PHONE);
		find.findViewById(R.id.nextstep).performClick();
		assertTrue(app.pump(() -> find.findViewById(R.id.msgBtn) != null, 15000));
		find.findViewById(R.id.msgBtn).performClick();
		app.awaitDialog("短信验证码已下发");
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		String code = app.server.lastSmsCode(PHONE);
		type(find, R.id.password_edt, "xyz789");
		type(find, R.id.confirmpwd_edt, "xyz788");
		type(find, R.id.verify_edt, code);
		find.findViewById(R.id.confirmBtn).performClick();
		assertEquals("两次密码不相同", awaitToast());
		type(find, R.id.confirmpwd_edt, "xyz789");
		type(find, R.id.verify_edt, code.equals("0000") ? "1111" : "0000");
		find.findViewById(R.id.confirmBtn).performClick();
		app.awaitDialog("短信校验码错误");
		// A rejected code leaves the stored password unchanged.
		assertEquals(PWD, app.server.userPassword(PHONE));
		// 提交后按返回键离开本页，请求随后失败：已关闭的页面不再弹框
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// From here on, requests go to an endpoint with no server, so the confirm request fails
		// after the page is left.
		Constants.PAYURL = "http://127.0.0.1:1/wirelessbusi/commenurl";
		find.findViewById(R.id.confirmBtn).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		find.dispatchKeyEvent(back);
		// Two back presses are sent; the page must be finishing afterwards.
		find.dispatchKeyEvent(back);
		assertTrue(find.isFinishing());
		// Watches for 8 seconds; pump returning false means no timeout dialog ever showed.
		assertFalse(app.pump(() -> AppDriver.dialogText().contains("网络超时"), 8000));
	}

	/** 注销：首页注销 → 确定 → 回登录页，用户信息清掉 */
	@Test
	public void logout() {
		UpayActivity home = loginToHome();
		home.findViewById(R.id.logoff_btn).performClick();
		// dialogText joins the title and message with a colon.
		assertEquals("提示: 确定要注销吗？", AppDriver.dialogText());
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(UserManager.getInstantce().isLogin());
		UpayLoginActivity login = (UpayLoginActivity) app.follow();
		// The phone is refilled because loginToHome checked remember-username.
		assertEquals(PHONE, text(login, R.id.username_edt));
	}

	/** 离开：首页返回键 → 确定；再登录一次（不记住手机号），退出广播关掉首页 */
	@Test
	public void leave() {
		UpayActivity home = loginToHome();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("提示: 确定要离开U刷吗?", AppDriver.dialogText());
		// Negative cancels leaving, and the home page stays.
		app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertFalse(UserManager.getInstantce().isLogin());
		// The phone is still remembered from the first login, so only the password is typed.
		UpayLoginActivity login = app.launch(UpayLoginActivity.class, null);
		type(login, R.id.password_edt, PWD);
		clickLogin(login);
		assertTrue(app.pump(login::isFinishing, 15000));
		UpayActivity home2 = (UpayActivity) app.follow();
		// The app-wide exit broadcast must close the home page within 3 seconds.
		home2.sendBroadcast(new Intent("com.dallanex.upay.exit"));
		assertTrue(app.pump(home2::isFinishing, 3000));
		// 这次没勾记住用户名，登录页不再填手机号
		assertEquals("", text(app.launch(UpayLoginActivity.class, null), R.id.username_edt));
	}
}
