package com.dallanex.upay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import com.dallanex.upay.data.Constants;

import payserver.PayServer;

/**
 * 测试与启动共用：起支付服务替身，启动界面，跑主线程消息直到网络线程的结果到达，
 * 跟着应用自己启动的界面往下走。
 */
public class AppDriver {
	public final PayServer server;
	public Activity current;

	public AppDriver() {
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
		try (java.io.InputStream in = AppDriver.class.getResourceAsStream("/sign.der")) {
			info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		current = c.setup().get();
		return cls.cast(current);
	}

	/** 跑主线程直到条件成立（网络应答在工作线程里，所以边等边跑），最多 ms 毫秒 */
	public boolean pump(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** 当前界面启动了下一个界面时，建起它，返回它；否则返回 null */
	public Activity follow() {
		Intent next = shadowOf(current).peekNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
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
		return d != null && d.isShowing() ? d : null;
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
			return s.getTitle() + ": " + s.getMessage();
		}
		return texts(d.getWindow().getDecorView());
	}

	/** 把界面画成 PNG */
	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public void stop() {
		server.stop();
	}
}
