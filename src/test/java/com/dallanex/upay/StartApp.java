/*
 * Runs the app from its loading screen as a hands-on check with no assertions: it launches the
 * loading activity, waits for a reply, follows each newly started activity until none is left,
 * then prints the final screen's texts and any dialog and saves a screenshot.
 */
package com.dallanex.upay;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * 启动命令（README）：mvn -q test -Dtest=StartApp
 * 以 Robolectric 为宿主从启动页 UpayLoadingActivity 开始，连本机的支付服务替身，
 * 跟着应用打开的界面走，打印屏幕上的文字与对话框，截图存到 target/screen.png。
 */
@RunWith(UpayTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.launch(UpayLoadingActivity.class, null);
			// 等初始化应答：界面换了或弹了对话框
			app.pump(() -> AppDriver.latestDialog() != null || app.current.isFinishing(), 15000);
			// follow() returns null when nothing new has started, and each step pumps 500 ms so
			// the next screen can load.
			while (app.follow() != null)
				app.pump(() -> false, 500);
			System.out.println("== 界面: " + app.current.getClass().getName());
			System.out.print(AppDriver.texts(app.current.getWindow().getDecorView()));
			Dialog d = AppDriver.latestDialog();
			if (d != null)
				System.out.println("== 对话框: " + AppDriver.dialogText(d));
			File png = new File("target/screen.png");
			AppDriver.screenshot(app.current, png);
			System.out.println("== 截图: " + png.getAbsolutePath());
		} finally {
			// The driver is created here and not as a rule, so it is stopped by hand.
			app.stop();
		}
	}
}
