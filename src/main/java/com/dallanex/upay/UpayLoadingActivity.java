/*
 * Runs the app's startup step. On create it starts AssetJarCopyThread and checks GPS. When that
 * check passes, it sends one initialization request through UmpHttpController, which reports back
 * to this activity's NetListener callbacks. A successful reply may store a new terminal ID. It
 * then either shows an update dialog, returns RESULT_OK to the caller in module mode, or opens
 * UpayLoginActivity. Failures and unknown codes end in a non-cancelable dialog. isApkModule is
 * read once from the launching Intent and decides whether leaving sets a result or only finishes.
 */
package com.dallanex.upay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.itron.android.lib.Logger;
import com.dallanex.upay.data.InitializeReceive;
import com.dallanex.upay.data.UmpConstants;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.Encode;
import com.dallanex.upay.util.GetBaiduLoaction;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;

public class UpayLoadingActivity extends Activity implements NetListener {
	/** requestId */
	private final int REQUEST_INIT = 0;
	/** INTENT_KEY：是否是插件调用 */
	public static final String INTENT_KEY_ISAPKMODULE = "isApkModule";
	private Animation am1, am2, am3, am4;
	private ImageView iv1, iv2, iv3, iv4;
	private UmpHttpController httpcontroller;
	/**
	 * Stays false unless the launching Intent carries true under INTENT_KEY_ISAPKMODULE.
	 */
	boolean isApkModule = false;
	ProgressDialog pd;
	Handler handler = new LoadingHandler(this);
	/**
	 * Built at field initialization with this activity, so the object exists before onCreate
	 * starts it.
	 */
	Thread thread = new AssetJarCopyThread(this);
	/**
	 * Both paths are set in onCreate before thread.start() runs.
	 */
	String codeFileCachePath,cachePath;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		Logger.getInstance(UpayLoadingActivity.class).setDebug(true);
		
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(INTENT_KEY_ISAPKMODULE))
				isApkModule = intent.getBooleanExtra(INTENT_KEY_ISAPKMODULE,
						false);
		}

		// This activity is both context and listener, so replies return to onRequestSuccess and
		// onRequestFailure.
		httpcontroller = new UmpHttpController(this, this);

		codeFileCachePath = this.getDir("codeFile",0).getAbsolutePath();

		// 获取缓存目录
		cachePath = this.getCacheDir().getAbsolutePath();

		thread.start();

		initLoading();

		checkGps();
	}

	/**
	 *  检查GPS信号
	 */
	public void checkGps() {
		// 第一次检测为false
		UmpConstants.ischeckGPSAgain = false;
		// No request is sent when checkGpsDo returns false. onResume calls checkGps again only
		// while UmpConstants.ischeckGPSAgain is true, and this method clears the flag first, so
		// the recheck runs once per set.
		if (GetBaiduLoaction.checkGpsDo(this,
				new LoadingCancelListener(this))) {
			initRequest();
		}
	}

	private void initLoading() {

		int height = getWindowManager().getDefaultDisplay().getHeight();

		ProgressBar bar = (ProgressBar) findViewById(R.id.loading_bar);
	}

	private void initRequest() {
		// terminalId is read from the "UmpterminalId" value saved by an earlier init and also goes
		// to getImeiOrUUID. clientMD5 is the MD5 of GlobalUtil.getPublicKey.
		ArrayList reqPairs = HttpDataReqUtil.getReqPairs("401001",
						new String[][] {
								{
								"terminalId",
								SaveDataHelp.readData(UpayLoadingActivity.this,
										"UmpterminalId") },
								{ "channelId", "C2005000" },
								{
								"imei",
								GlobalUtil
										.getImeiOrUUID(
												UpayLoadingActivity.this,
												SaveDataHelp
														.readData(
																UpayLoadingActivity.this,
																"UmpterminalId")) },
								{ "imsi",
									GlobalUtil
											.getIMSI(UpayLoadingActivity.this) },
								{ "appId", "201003" },
								{ "systemVersion", Build.VERSION.RELEASE },
								{ "mobileType", Build.MODEL },
								{ "clientType", "1" }, 
								{ "clientVersion",
									"" + GlobalUtil.getVersionCode(UpayLoadingActivity.this)},
								{"clientMD5",Encode.MD5(
										GlobalUtil.getPublicKey(this))},
								{ "funCode", "401001" }});

		// Asynchronous: the reply is delivered to onRequestSuccess or onRequestFailure with
		// requestId REQUEST_INIT.
		httpcontroller.httpRequest(REQUEST_INIT, reqPairs);
	}
	
	/**
	 * Builds a fresh non-cancelable dialog each call and keeps only the latest one in pd.
	 */
	private void showProgress(String msg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(msg);
		pd.setCancelable(false);
		pd.show();
	}

	/**
	 * pd is nulled after cancelling, so a second call does nothing.
	 */
	final void closeProgress() {
		if (pd != null) {
			pd.cancel();
		}
		pd = null;
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leaves through setLoadingResultBack with RESULT_CANCELED. Other keys return
		// false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setLoadingResultBack(RESULT_CANCELED);
			return true;
		}
		return false;
	}

	// 请求超时或失败
	@Override
	public void onRequestFailure(
			com.dallanex.upay.net.HttpManager.QueuedRequest request) {
		// Replies can arrive after finish(). Returning early avoids opening a dialog on a closing
		// activity.
		if(isFinishing())
			return;
		switch (request.requestId) {
		case REQUEST_INIT:
			// The message depends on connectivity at failure time: no network gets the settings
			// hint, otherwise a plain retry prompt.
			if (!GlobalUtil.isNetAvailable(this)) {
				showExceptionDialog("提示", "初始化失败,网络不可用，请检查网络设置！");
			} else {
				showExceptionDialog("提示", "初始化失败，请重试");
			}
			break;

		default:
			break;
		}

	}

	// 请求成功
	@Override
	public void onRequestSuccess(
			com.dallanex.upay.net.HttpManager.QueuedRequest request) {
		if(isFinishing())
			return;
		switch (request.requestId) {
		case REQUEST_INIT:
			String retCode = null;
			try {
				// A parse error here shows GlobalUtil.alertDia and breaks out with no further
				// step.
				retCode = HttpDataRecUtil.getRetCode(request.result.toString(),"retCode");
			} catch (Exception e) {
				GlobalUtil.alertDia(this,"","服务器返回数据错误");
				e.printStackTrace();
				break;
			}
			if ("0000".equals(retCode))
			{
				InitializeReceive receive = null;
			
				try {
					receive = HttpDataRecUtil
							.getInitResult(request.result.toString());
				} catch (Exception e) {
					GlobalUtil.alertDia(this,"","服务器返回数据错误");
					e.printStackTrace();
					break;
				}			
				
				if (receive != null) {

					// Only a non-empty terminal ID overwrites the stored one, so an empty field
					// keeps the previous value.
					String newTid = receive.getTerminalId();
					if (newTid != null && !newTid.equals(""))
						// 初始化成功后保存下返回的终端号
						SaveDataHelp.saveData(UpayLoadingActivity.this,
								"UmpterminalId", newTid);

					String newestClientVersion = receive
							.getNewestClientVersion();

					// The 1 to 9 digit limit keeps Integer.valueOf within int range, since
					// 999999999 is below 2147483647. A ten-digit string therefore skips the parse
					// and continues.
					int versionCode = GlobalUtil.getVersionCode(this);

					// The server version is compared as an integer version code. For example,
					// installed 12 with server "13" shows the update dialog, while "12" continues.
					// An empty or non-numeric version continues as well.
					if (newestClientVersion != null && newestClientVersion.matches("\\d{1,9}")
							&& versionCode < Integer
									.valueOf(newestClientVersion))
						// 更新
						showUpdateDialog(receive);
					else {
						// Module callers get RESULT_OK back; a standalone launch goes on to the
						// login screen.
						if (isApkModule) {
							setLoadingResultBack(RESULT_OK);
						} else {
							startLoginPage();
						}
					}

				} else
					showExceptionDialog("提示", "初始化失败，请重试");
			} else if ("00040008".equals(retCode)) {
				// Clears the stored terminal ID and "umpuuid", so the next init sends an empty
				// terminalId.
				SaveDataHelp.saveData(this, "UmpterminalId", "");
				SaveDataHelp.saveData(this, "umpuuid", "");
				showExceptionDialog("提示", "终端异常，请重试");
			} else {
				// Other codes show the server's retMsg. A null retMsg falls back to the default
				// text, and a parse error shows the default in its own dialog.
				String errMsg = null;
				try {
					errMsg = HttpDataRecUtil.getRetCode(request.result.toString(),"retMsg");
					if(errMsg == null)
						errMsg = "初始化失败，请重试";
				} catch (Exception e) {
					showExceptionDialog("提示", "初始化失败，请重试");
					e.printStackTrace();
					break;
				}			
				
				showExceptionDialog("提示", errMsg);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmpLog.i("加载完毕");

		if (UmpConstants.ischeckGPSAgain)
			checkGps();
	}
	
	public void setLoadingResultBack(int code)
	{
		// Only module mode sets a result code; otherwise the activity just finishes.
		if(isApkModule){
			setResult(code);
			finish();
		}
		 else
		 finish();
	}

	public void showExceptionDialog(String title, String msg) {

		// Not cancelable, so the dialog closes only through OK and LoadingDismissListener.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(title);
		ab.setMessage(msg);
		ab.setPositiveButton(android.R.string.ok,
				new LoadingDismissListener(this));
		ab.setCancelable(false);
		ab.show();
	}

	public void showUpdateDialog(final InitializeReceive receive) {

		String newVersionName = receive.getNewestVersionName();
		String msgStr = "发现新版本是否需要升级？";
		// With a non-empty version name, e.g. "2.1", the message names it; otherwise a generic
		// prompt is shown.
		if (newVersionName != null && !"".equals(newVersionName))
			msgStr = "检测到新版本" + newVersionName + "，为了交易安全请立即更新";

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage(msgStr);
		// Both buttons receive the same InitializeReceive, and setCancelable(false) forces a
		// choice between them.
		ab.setPositiveButton(android.R.string.ok,
				new ApkDownloadClickListener(this, receive));
		ab.setNegativeButton(android.R.string.cancel,
				new UpdateDialogClickListener(this, receive));
		ab.setCancelable(false);
		ab.show();
	}
	
	/**
	 * finish() drops this screen, so Back from login does not return to it.
	 */
	public void startLoginPage() {
		Intent myIntent = new Intent(this, UpayLoginActivity.class);
		startActivity(myIntent);
		finish();
	}

}
