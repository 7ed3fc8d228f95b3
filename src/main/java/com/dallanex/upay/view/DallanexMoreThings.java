/*
 * Shows the "More" menu with six entries; each tap either opens another view or starts a request.
 * A single httpController carries two kinds of request, the version check and the bound-merchant
 * list, and onRequestSuccess tells them apart by requestId. If the server reports a newer version,
 * showUpdateDialog downloads the APK into the cache directory as temp.apk with
 * FileDownLoadManager. Progress updates go to the shared progress dialog, and the download result
 * goes to handler, which then opens the installer.
 */
package com.dallanex.upay.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallanex.upay.ViewManageActivity;
import com.dallanex.upay.adapter.MoreThingsAdapter;
import com.dallanex.upay.data.UmpConstants;
import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.net.FileDownLoadManager;
import com.dallanex.upay.net.HttpManager.QueuedRequest;
import com.dallanex.upay.net.IUpdatePercent;
import com.dallanex.upay.net.NetListener;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.HttpDataRecUtil;
import com.dallanex.upay.util.HttpDataReqUtil;

import java.util.ArrayList;
import java.util.Map;

public class DallanexMoreThings extends DallanexBaseLayout implements NetListener {
	/**
	 * http请求
	 */
	UmpHttpController httpController;
	/**
	 * Used both as the Context and for navigation between views.
	 */
	final ViewManageActivity viewManageactivity;
	/**
	 * 请求码定义
	 */
	// 版本检车
	private final int CHECK_VERSON = 1;
	// 获取已绑定商户标识列表
	private final int QUERRY_BINDED_MERCHANT = 2;
	/**
	 * 按钮id定义
	 */
	private final int id_help = 354645;
	/**
	 * These ids, together with id_help, are given to the adapter as item ids and come back as id
	 * in onItemClick, so each must be distinct.
	 */
	private final int id_update = 354646;
	private final int id_aboutUs = 354647;
	private final int id_recommandApp = 354648;
	private final int id_change_password = 354649;
	private final int id_bind_merchant = 354650;
	/**
	 * The APK is written to temp.apk in this directory, and the installer is opened from the same
	 * path.
	 */
	String cachePath;

	public DallanexMoreThings(ViewManageActivity viewManageactivity) {
		super(viewManageactivity);
		this.viewManageactivity = viewManageactivity;
		httpController = new UmpHttpController(viewManageactivity, this);
		// Set before initView runs.
		cachePath = viewManageactivity.getCacheDir().getAbsolutePath();
		initView(viewManageactivity);
	}

	/**
	 * 客户端版本检车
	 */
	public void checkVersion() {
		// Sends the installed version code as a string; for example, code 12 is sent as "12".
		httpController.showProgress("正在检查版本...", true);
		ArrayList<String[]> reqPairs = HttpDataReqUtil
				.getReqPairs(
						"401015",
						new String[][] {{"clientVersion",GlobalUtil.getVersionCode(viewManageactivity) + ""},
								{"appId", "201003"}, {"clientType", "1"} });
		httpController.httpRequest(CHECK_VERSON, reqPairs);
		
	}

	/**
	 * Inflates the menu layout and links the title's back action to the root view; it returns this
	 * view itself.
	 */
	public View initView(Context context) {
		View view = View.inflate(context, R.layout.more_things, null);
		initTopTitleView(context, view, "更多", new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewManageactivity.backRootView();
			}
		});

		ListView lv = (ListView) view.findViewById(R.id.moreThingsListLv);
		lv.setDivider(context.getResources().getDrawable(R.drawable.list_line2));

		ArrayList<String> strs = new ArrayList<String>();
		strs.add("使用帮助");
		strs.add("版本更新");
		strs.add("关于我们");
		strs.add("应用推荐");
		strs.add("密码修改");
		strs.add("绑定付款商户个人配置");
		// The ids are listed in the same order as the labels in strs.
		MoreThingsAdapter ma = new MoreThingsAdapter(context, strs,
				new long[] { id_help, id_update, id_aboutUs,
						id_recommandApp, id_change_password,id_bind_merchant });
		lv.setAdapter(ma);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				 // Chooses the action by item id rather than by position.
				 if (id == id_help) {
					viewManageactivity
							.ForwardView(new DallanexHelpCenter(viewManageactivity));
				} else if (id == id_update) {
					checkVersion();
				} else if (id == id_aboutUs) {
					viewManageactivity
							.ForwardView(new DallanexAboutUs(viewManageactivity));
				} else if (id == id_recommandApp) {
					viewManageactivity
							.ForwardView(new DallanexAppRecommend(viewManageactivity));
				} else if (id == id_change_password) {
					viewManageactivity
							.ForwardView(new DallanexChangePasswordView(viewManageactivity));
				} else if(id == id_bind_merchant){
					// The bound-merchant screen opens only later, in onRequestSuccess, once the
					// list has arrived.
					querryBindList();	
				} 
			}
		});
		addView(view);
		return this;
	}

	@Override
	public void onRequestFailure(QueuedRequest request) {
		// The dialog is closed on every failure; the message then depends on whether the network
		// is available.
		httpController.closeWaiteDialog();
		if (!GlobalUtil.isNetAvailable(viewManageactivity)) {
			GlobalUtil.showToast(viewManageactivity, "网络不可用，请检查网络设置！");
		} else {
			GlobalUtil.showToast(viewManageactivity, "网络错误,请重试！");
		}
	}

	@Override
	public void onRequestSuccess(QueuedRequest request) {
		// The wait dialog is closed before the isFinishing check, so it is dismissed even when
		// nothing else is shown.
		httpController.closeWaiteDialog();
		if (viewManageactivity.isFinishing()) {
			return;
		}
		String retCode = null;
		try {
			// The return code is read first; if parsing throws, handling ends with no message to
			// the user.
			retCode = HttpDataRecUtil.getRetCode(request.result.toString(),
					"retCode");
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		switch (request.requestId) {
		case CHECK_VERSON: {
			if ("0000".equals(retCode)) {
				Map map = null;
				try {
					map = HttpDataRecUtil.xmlDataToMap(request.result
							.toString());
				} catch (Exception e) {
					GlobalUtil.showToast(viewManageactivity, "网络错误,请重试！");
					e.printStackTrace();
					return;
				}
				String code = (String) map.get("newestClientVersion");
				if (code == null || "".equals(code)) {
					GlobalUtil.showToast(viewManageactivity, "网络错误,请重试！");
					return;
				}
				// Example: installed code 12 and newestClientVersion "13" open the update dialog,
				// while "12" shows the already-latest toast.
				if (GlobalUtil.getVersionCode(viewManageactivity) < Integer
						.valueOf(code)) {
					showUpdateDialog((String) map.get("downloadUrl"),
							(String) map.get("versionName"));
				} else {
					GlobalUtil.showToast(viewManageactivity, "已经是最新版本，不需要升级！");
				}
			} else {
				// For a non-success code the server's retMsg is shown, falling back to the generic
				// network message when it is empty.
				String retMsg = null;
				try {
					retMsg = HttpDataRecUtil.getRetCode(
							request.result.toString(), "retMsg");
				} catch (Exception e) {
					GlobalUtil.showToast(viewManageactivity, "网络错误,请重试！");
					e.printStackTrace();
					return;
				}
				GlobalUtil.showToast(viewManageactivity,
						(retMsg == null || "".equals(retMsg) ? "网络错误,请重试！"
								: retMsg));
			}
			break;
		}
		case QUERRY_BINDED_MERCHANT:{
			// The body is parsed before retCode is checked, so a body that cannot be parsed shows
			// the network error even when the code is a failure code.
			Map map = null;
			try {
				map = HttpDataRecUtil.xmlDataToMap(request.result
						.toString());
			} catch (Exception e) {
				GlobalUtil.showToast(viewManageactivity, "网络错误,请重试！");
				e.printStackTrace();
				return;
			}
			if("0000".equals(retCode)){
				ArrayList list = HttpDataRecUtil.parseMerIdentify((String)map.get("merInfos"));
				// An empty merchant list shows a toast instead of opening the configuration view.
				if(list.size()!=0){
					viewManageactivity.ForwardView(new DallanexBindMerchantConfig(viewManageactivity,list));
				}else{
					GlobalUtil.showToast(viewManageactivity, "该设备无已签约商户");					
				}
			}else{
				GlobalUtil.showToast(viewManageactivity, "获取已签约商户列表失败！");
				
			}
		}
		}
	}

	public void querryBindList() {
		httpController.showProgress("正在请求数据...", true);
		// Only the user's mobile id is sent.
		ArrayList<String[]> list = HttpDataReqUtil
				.getReqPairs(
						"404012",
						new String[][] { {
								"mobileId",
								UserManager.getInstantce().getUserMobile() } });
		httpController.httpRequest(QUERRY_BINDED_MERCHANT, list);
	}

	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that constructs this
	 * view; FileDownLoadManager reports its result through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UmpConstants.FILE_DOWNLOAD_FAILED: // 下载失败
				// progress was set in showUpdateDialog before the download started.
				progress.dismiss();
				GlobalUtil.showToast(viewManageactivity, "网络错误下载失败");
				break;
			case UmpConstants.FILE_DOWNLOAD_SUCCESSED: // 下载完成
				progress.dismiss();
				// Installs from the same cache path the download was written to.
				GlobalUtil.showInstallActivity(cachePath + "/temp.apk",
						viewManageactivity);
			default:
				break;
			}
		}

	};
	/**
	 * Shared by the download dialog click, the percent callback and handler.
	 */
	ProgressDialog progress = null;

	/**
	 * 版本更新提示框
	 * @param downloadUrlStr
	 * @param versionName
	 */
	public void showUpdateDialog(final String downloadUrlStr,
			String versionName) {
		String messageStr;
		// The message names the new version only when versionName is present.
		if (versionName == null || "".equals(versionName)) {
			messageStr = "发现新版本是否需要升级？";
		} else {
			messageStr = "检测到新版本" + versionName + "，为了交易安全请立即更新";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(viewManageactivity);
		builder.setTitle("提示");
		builder.setMessage(messageStr);
		builder.setPositiveButton(
				android.R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						// Assigned before the download starts, so the percent callback and handler
						// find it set.
						progress = GlobalUtil.showProgress(viewManageactivity,
								"正在下载...", false);
						new FileDownLoadManager(viewManageactivity, cachePath
								+ "/temp.apk", new IUpdatePercent() {
							@Override
							public void updatePercent(Integer percent) {
								// Receives the percent values that FileDownLoadManager reports.
								progress.setProgress(percent);
							}
						}, handler).execute(downloadUrlStr);
					}
				});
		builder.setNegativeButton(
				android.R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		// The back key cannot close the dialog, so the user must choose OK or Cancel.
		builder.setCancelable(false);
		builder.show();
	}
}
