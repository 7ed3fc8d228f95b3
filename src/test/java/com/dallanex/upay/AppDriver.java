/*
 * Test harness rule. The constructor starts a stub PayServer, points the app's static URL and key
 * at it and fakes device state; after() stops the server when the test ends. Tests move through
 * the app via current: launch builds an activity, and follow builds whatever current last started
 * and makes that the new current. pump idles the main looper in a loop so results from network
 * threads get delivered. Dialog, view-tree, signature and screenshot helpers read and drive the
 * Robolectric UI.
 */
package com.dallanex.upay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.dallanex.upay.data.Constants;
import com.dallanex.upay.data.FunctionBean;
import com.dallanex.upay.personal.R;
import com.itron.sim.SimReader;

import payserver.PayServer;

/**
 * 测试与启动共用：起支付服务替身，启动界面，跑主线程消息直到网络线程的结果到达，
 * 跟着应用自己启动的界面往下走。测试里用作 @Rule：每个测试一个新的服务替身，测试完停掉。
 */
public class AppDriver extends ExternalResource {
	/**
	 * One stub server per driver instance, which means one per test when used as a rule.
	 */
	public final PayServer server;
	/**
	 * The activity whose started intents follow reads; tests reassign it when they hand control
	 * back to an earlier page.
	 */
	public Activity current;

	public AppDriver() {
		// SimReader.resetAll runs here and again in stop, bracketing every driver's lifetime.
		SimReader.resetAll();
		server = PayServer.start();
		server.useAsAppServer();
		// 沙箱在测试之间留着应用的静态值，只在类载入时读一次设置的 Constants 要在这里跟上本次的服务
		Constants.PAYURL = server.url();
		Constants.RSAKEY = server.publicKeyHex();
		device();
	}

	/** 手机的样子：安装包带签名，GPS 与网络定位打开且有位置，蓝牙打开 */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The test resource sign.der becomes the package's only signature.
		try (java.io.InputStream in = AppDriver.class.getResourceAsStream("/sign.der")) {
			info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
		} catch (java.io.IOException e) {
			// An IO failure aborts setup instead of leaving the package unsigned.
			throw new IllegalStateException(e);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// Uses the current time so the location fix is recent.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume, and it then becomes current.
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		current = c.setup().get();
		return cls.cast(current);
	}

	/** 跑主线程直到条件成立（网络应答在工作线程里，所以边等边跑），最多 ms 毫秒 */
	public boolean pump(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// The looper is idled before each check, so the condition is tested at least once even
			// when ms is 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// Sleeping 20 ms gives worker threads time to post results; an interrupt counts as
				// a timeout.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** 跑主线程直到条件成立，最多 30 秒，不成立即失败 */
	public void waitFor(BooleanSupplier done) {
		assertTrue(pump(done, 30000));
	}

	/** 当前界面启动了下一个界面时，建起它，返回它；否则返回 null */
	public Activity follow() {
		// Peeks first, so an implicit intent with no component stays in the queue and null is
		// returned.
		Intent next = shadowOf(current).peekNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		// Now consumes the intent so the next follow sees the following start.
		shadowOf(current).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(cls, next).setup().get();
			return current;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** 最新对话框的标题与内容，没有时为空串 */
	public static String dialogText() {
		Dialog d = latestDialog();
		return d == null ? "" : dialogText(d);
	}

	/** 等到标题或内容含 part 的提示框，最多 20 秒 */
	public AlertDialog awaitDialog(String part) {
		return awaitDialog(part, 20000);
	}

	/** 等到标题或内容含 part 的提示框，最多 ms 毫秒 */
	public AlertDialog awaitDialog(String part, long ms) {
		// On timeout, the assertion message names the dialog that is showing instead.
		assertTrue("等不到对话框 " + part + "，现在是 " + dialogText(), pump(() -> latestDialog() instanceof AlertDialog
				&& dialogText().contains(part), ms));
		return (AlertDialog) latestDialog();
	}

	/** 点最新对话框的按钮，跑完主线程 */
	public void clickDialogButton(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
		// Idling runs the click's posted work before the caller checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 从启动页走到登录页 */
	public UpayLoginActivity startToLogin() {
		launch(UpayLoadingActivity.class, null);
		// The loading page finishes itself after starting the login page, which follow then
		// builds.
		assertTrue(pump(() -> current.isFinishing(), 15000));
		return (UpayLoginActivity) follow();
	}

	/** 开登录页登录到首页 */
	public UpayActivity loginToHome(String phone, String pwd) {
		return loginToHome(launch(UpayLoginActivity.class, null), phone, pwd);
	}

	/** 在登录页填手机号和密码点登录，（第一次）选蓝牙刷卡器，等登录页关闭，建起首页 */
	public UpayActivity loginToHome(UpayLoginActivity login, String phone, String pwd) {
		((TextView) login.findViewById(R.id.username_edt)).setText(phone);
		((TextView) login.findViewById(R.id.password_edt)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		chooseBluetoothReader();
		assertTrue(pump(login::isFinishing, 30000));
		// follow reads the login page's started activities, so current is set back to it.
		current = login;
		return (UpayActivity) follow();
	}

	/** 首次读刷卡器时选蓝牙刷卡器，在搜到的设备里点第一台（刷卡器替身）；记住了刷卡器时没有这一步 */
	public void chooseBluetoothReader() {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns at once unless the latest showing dialog is an alert that contains the
		// reader-type prompt.
		if (!(latestDialog() instanceof AlertDialog) || !dialogText().contains("请选择刷卡器类型"))
			return;
		// The negative button leads to the device list awaited below.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pump(() -> {
			Dialog d = latestDialog();
			ListView lv = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
			// Waits for a list dialog with at least one found device.
			return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
		}, 20000));
		shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
	}

	/** 首页点功能列表里名为 name 的一行（打开的界面留给调用者建） */
	public void openFunction(UpayActivity home, String name) {
		current = home;
		ListView lv = home.findViewById(R.id.upay_function_listview);
		// Rows are matched by FunctionBean name, and the list position uses the same index.
		for (int i = 0; i < home.functions.size(); i++)
			if (name.equals(((FunctionBean) home.functions.get(i)).getName())) {
				// performItemClick gets a row view built by the adapter and passes the index as
				// both position and id.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		// If no row matches, the test fails.
		throw new AssertionError("首页没有 " + name);
	}

	/** root 之下（跳过不可见的）所有 cls 类的视图，按树的先序 */
	public static <T extends View> List<T> views(Class<T> cls, View root) {
		List<T> out = new ArrayList<T>();
		collect(cls, root, out);
		return out;
	}

	private static <T extends View> void collect(Class<T> cls, View v, List<T> out) {
		// GONE and INVISIBLE views are skipped, together with their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(cls, ((ViewGroup) v).getChildAt(i), out);
	}

	/** 在签名区画一笔 */
	public static void sign(View root) {
		GestureOverlayView g = views(GestureOverlayView.class, root).get(0);
		long t = SystemClock.uptimeMillis();
		// One stroke, all with down time t: down at (10,10), nine moves 20 ms apart, then up at
		// (90,20) after 220 ms.
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i < 10; i++)
			g.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 8, 10 + (i % 3) * 6, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 90, 20, 0));
	}

	/** 界面上所有可见文字，一行一个 */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			// Text wins; the hint appears in parentheses only for empty fields.
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
			else if (h != null && h.length() > 0)
				sb.append('(').append(h).append(")\n");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** 对话框的标题与内容 */
	public static String dialogText(Dialog d) {
		if (d instanceof AlertDialog) {
			ShadowAlertDialog s = shadowOf((AlertDialog) d);
			// A missing title or message shows as null in the joined text.
			return s.getTitle() + ": " + s.getMessage();
		}
		// Other dialogs yield all the visible text in their window.
		return texts(d.getWindow().getDecorView());
	}

	/** 把界面画成 PNG */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// A root with no width falls back to width 480 (and height 800 if it has none), and is
		// measured and laid out at that size before drawing.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Creates any missing parent directories; the PNG is written at full quality.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Override
	protected void after() {
		// ExternalResource calls after even when the test fails, so the server still stops.
		stop();
	}

	public void stop() {
		server.stop();
		SimReader.resetAll();
	}
}
