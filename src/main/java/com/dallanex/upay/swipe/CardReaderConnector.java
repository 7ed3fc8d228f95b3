/*
 * Drives choosing and connecting a card reader over Bluetooth, and reports the outcome through
 * SwipeResultCallback. connectOrChooseDevice is the entry point: if a last device was saved it
 * reconnects directly, otherwise it shows a reader-type dialog, and choosing Bluetooth leads to
 * showDeviceList, which scans and lists devices whose clicks reach connectDeviceAt. The device
 * name prefix decides which SwipeDeviceApi implementation is stored in connector, and connect is
 * given the shared handler. Success saves the device and reports type 3. Failure closes the
 * connector and shows a retry, change-device or cancel dialog, reusing one that is already on
 * screen.
 */
package com.dallanex.upay.swipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.itron.android.bluetooth.DeviceInfo;
import com.dallanex.upay.net.UmpHttpController;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.SaveDataHelp;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Iterator;

public class CardReaderConnector {

	/**
	 * Created with the looper of the constructing thread; handleConnectFailure posts through it
	 * and connectDevice hands it to the connector, so results are handled on that thread.
	 */
	private Handler handler = new SwipeMessageHandler(this);

	final SwipeResultCallback listener;
	Activity activity;
	private int deviceType;
	private AlertDialog alertDialog;

	SwipeDeviceApi connector;
	DeviceListAdapter listAdapter;

	/**
	 * connectDeviceAt casts the entry at the clicked position to DeviceInfo, so only DeviceInfo
	 * objects may be added and the order must match the list dialog.
	 */
	ArrayList devices = new ArrayList();

	TextView titleView;
	ProgressBar progressBar;
	final Object caller;
	boolean isSearching = false;
	private String deviceName;

	private UmpHttpController httpController;

	public CardReaderConnector(Activity activity,
			SwipeResultCallback listener, Object caller) {
		this.activity = activity;
		this.listener = listener;
		this.caller = caller;
		httpController = new UmpHttpController(activity);
	}

	/**
	 * 创建重试/更换设备/取消的对话框
	 */
	public static AlertDialog createRetryDialog(Activity activity,
			DialogInterface.OnClickListener retryListener,
			DialogInterface.OnClickListener changeListener,
			DialogInterface.OnClickListener cancelListener, String message) {
		// An embedded child activity has a parent, so the dialog is built on the outermost
		// activity in the chain.
		Activity topActivity = activity;
		while (topActivity.getParent() != null)
			topActivity = topActivity.getParent();

		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setNeutralButton("更换设备", changeListener);
		builder.setNegativeButton("取消", cancelListener);
		builder.setPositiveButton("重试", retryListener);
		// 回退的情况走cancelListener的事件
		builder.setOnKeyListener(new DialogKeyToClickListener(cancelListener));

		AlertDialog alertDialog = builder.show();

		return alertDialog;
	}

	void connectDeviceAt(int position) {
		DeviceInfo deviceInfo = (DeviceInfo) devices.get(position);
		String address = deviceInfo.identifier.trim();
		// Must run before connectDevice, because it replaces connector with the implementation
		// that matches the name.
		setDeviceTypeByName(deviceInfo.name.trim());
		connectDevice(address);
	}

	public static PaymentResult getLastUseDevice(Activity activity) {
		return (PaymentResult) SaveDataHelp
				.readObject(activity, "LastUseDevice");
	}

	public static void saveLastUseDevice(Activity activity,
			PaymentResult result) {
		SaveDataHelp.saveObject(activity, "LastUseDevice", result);
	}

	private void showDialogIfAlive(AlertDialog.Builder builder) {
		// No dialog is shown for a finishing activity, so nothing is attached to a closing window.
		if (!activity.isFinishing()) {
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	boolean containsDevice(DeviceInfo device) {
		if (devices != null) {
			for (Iterator iter = devices.iterator(); iter.hasNext();) {
				DeviceInfo info = (DeviceInfo) iter.next();
				if (info.identifier.equals(device.identifier))
					return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Each call builds and inits a new connector. For example, "ZFT01" gives PosManageSwipeDevice
	 * and type 1, "AC01" gives BleSwipeDevice and type 0, and any other name gives BleSwipeDevice
	 * and type -1.
	 */
	private void setDeviceTypeByName(String name) {
		if (name.startsWith("AC")) {
			useAiChuangConnector();
			deviceType = 0;
		} else if (name.startsWith("ZFT")) {
			useZftConnector();
			deviceType = 1;
		} else {
			// 其他名称（如12位数字）同搜索时一样用艾创的连接器
			useAiChuangConnector();
			deviceType = -1;
		}
		deviceName = name;
	}

	/**
	 * A null device or a null name is rejected. Otherwise a name is accepted if it starts with AC
	 * or ZFT, or if GlobalUtil.matchingText accepts it against twelve digits, such as
	 * "123456789012".
	 */
	boolean isSupportedDevice(DeviceInfo device) {
		boolean isSupport = true;
		if (device == null || device.name == null)
			return false;

		String name = device.name.trim();
		if (name.startsWith("AC")
				|| name.startsWith("ZFT")
				|| GlobalUtil.matchingText("[0-9]{12}",
						device.name.trim())) {
			isSupport = true;
		} else {
			isSupport = false;
		}
		return isSupport;
	}

	private void useAiChuangConnector() {
		connector = new BleSwipeDevice();
		ConnectionErrorListener listener = new ConnectionErrorListener(this);
		connector.init(activity, listener);
	}

	/**
	 * The device is saved as type 3 before the listener is told, so a later reconnectLastDevice
	 * finds it.
	 */
	final void onConnectSucceeded(String deviceID) {
		UmpLog.i("蓝牙连接状态为已连接");
		httpController.closeWaiteDialog();
		saveLastUseDevice(activity, new PaymentResult(
				3, deviceID, deviceName));
		listener.onResult(3);
	}

	private void useZftConnector() {
		connector = new PosManageSwipeDevice();
		EmptyStatusListener listener = new EmptyStatusListener(this);
		connector.init(activity, listener);
	}

	private void connectDevice(String address) {
		UmpLog.i("被点击的蓝牙设备的mac为：" + address);
		UmpLog.i("马上开始连接设备时，当前操作对象是支付通的吗 ？ "
				+ (connector instanceof PosManageSwipeDevice));
		connector.connect(address, handler);
	}

	final void showDeviceList() {
		startScan();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		listAdapter = new DeviceListAdapter(this);
		builder.setAdapter(listAdapter,
				new BluetoothChoiceClickListener(this));
		builder.setCustomTitle(createDialogTitleView());
		builder.setCancelable(true);
		builder.setOnKeyListener(new BluetoothListBackKeyListener(this));
		showDialogIfAlive(builder);
	}

	/**
	 * 连接失败后关闭连接并弹出重试对话框
	 */
	final void onConnectFailed(String message) {
		// connector stays null until one of the useXConnector methods has run.
		if (connector != null) {
			connector.close();
		}
		httpController.closeWaiteDialog();
		UmpLog.i("onConnectFailedDo:连接失败显示重试对话框");
		// A null or empty message falls back to the generic failure text.
		if (message == null || message.equals("")) {
			showConnectFailed();
		} else {
			showRetryDialog(message);
		}
	}

	private AlertDialog showRetryDialog(String message) {
		// A retry dialog that is already on screen is returned as it is, so repeated failures do
		// not stack dialogs.
		if (alertDialog != null && alertDialog.isShowing()) {
			return alertDialog;
		} else {
			ConnectCancelClickListener cancelClickListener = new ConnectCancelClickListener(
					this);
			UmpLog.i(Thread.currentThread().getName() + "要弹出对话框了");
			try {
				alertDialog = createRetryDialog(activity,
						new CancelAndRetryClickListener(this),
						new FailClickListener(this),
						cancelClickListener,
						message);
			} catch (Exception e) {
				UmpLog
						.e("少数情况下，设备已经关闭，但连接没有断开，可能引发这个错误。大多数情况已通过释放资源来避免，但少数情况还会出现");
				e.printStackTrace();
			}
			return alertDialog;
		}
	}

	private View createDialogTitleView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		LayoutInflater inflater = LayoutInflater.from(activity);
		View titleView = inflater.inflate(R.layout.dialog_title_view, layout,
				true);
		progressBar = (ProgressBar) titleView
				.findViewById(R.id.search_progress);
		this.titleView = (TextView) titleView.findViewById(R.id.titleContent);
		progressBar.setVisibility(View.VISIBLE);
		return titleView;
	}

	/**
	 * Scanning always uses the BleSwipeDevice connector, whatever reader is picked later; the wait
	 * runs on a background thread.
	 */
	private void startScan() {
		useAiChuangConnector();
		isSearching = false;
		new Thread(new BluetoothWaitRunnable(this)).start();
	}

	final void startAutoScan() {
		UmpLog.i("自动开始搜索蓝牙设备");
		// Relies on connector having been set, which startScan does.
		connector.searchDevices(new BluetoothSearchListener(this));
	}

	/**
	 * 显示刷卡器弹窗，以便选择通讯用哪个刷卡器
	 */
	private void showReaderTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("请选择刷卡器类型");
		builder.setCancelable(true);
		builder.setPositiveButton("音频刷卡器", new ReaderRetryClickListener(this));
		builder.setNegativeButton("蓝牙刷卡器", new ReconnectClickListener(this));
		builder.setOnKeyListener(new SwipeBackKeyListener(this));
		showDialogIfAlive(builder);
	}

	private void showConnectFailed() { // 使用连接失败的通用提示
		showRetryDialog("设备连接失败!");
	}

	/**
	 * 连接上次使用的刷卡器
	 */
	public void reconnectLastDevice() {
		connectOrChooseDevice(true);
	}

	public void handleConnectFailure(String message) {
		UmpLog.i("回到主线程处理连接失败");
		// Posts what=1 with the message as obj, so the failure is handled on the handler's thread
		// and not on the reader callback's thread.
		Message msg = handler.obtainMessage(1, message);
		handler.sendMessage(msg);
	}

	public void connectOrChooseDevice(boolean connectDirectly) {
		PaymentResult result = getLastUseDevice(activity);
		// Type 3 is the Bluetooth case written by onConnectSucceeded; any other saved type is
		// passed straight to the listener without connecting.
		if (connectDirectly && result != null) {
			if (result.type == 3) {
				setDeviceTypeByName(result.name);
				connectDevice(result.address);
			} else {
				listener.onResult(result.type);
			}
		} else {
			showReaderTypeDialog();
		}
	}

	public int getDeviceType() {
		return deviceType;
	}

}
