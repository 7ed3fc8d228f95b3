/*
 * Lets the user pick a Bluetooth printer. Paired devices fill the upper list and a scan fills the
 * lower one through a broadcast receiver, which is registered in onCreate and unregistered in
 * onDestroy. Each row is a name, a newline and a 17-character address. A tap takes the address
 * from the end of the row, and only a valid address is returned, with RESULT_OK, so placeholder
 * rows do nothing.
 */
package com.dallanex.upay.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallanex.upay.layout.DallanexBaseLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.UmpLog;

import java.util.Iterator;
import java.util.Set;

/**
 * 选择打印机：列出已配对的设备，可扫描附近的设备。选中后把设备地址返回给 BluetoothChat。
 */
public class DeviceListActivity extends Activity {
	/** 返回的设备地址 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/** 蓝牙地址的长度，例如 00:11:22:33:44:55 */
	private static final int ADDRESS_LENGTH = 17;

	private BluetoothAdapter mBtAdapter;
	/**
	 * When nothing is paired, this holds a placeholder row, which fails the length check on click.
	 */
	ArrayAdapter<String> mPairedAdapter;
	/**
	 * Cleared at the start of each scan and filled by mReceiver as devices are found.
	 */
	ArrayAdapter<String> mNewDevicesAdapter;
	private Button scanButton;
	private TextView newDevicesTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, which happens later
		// in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 用户不选设备直接返回时为取消
		setResult(Activity.RESULT_CANCELED);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter, the activity finishes at once with the RESULT_CANCELED set
		// above, and no receiver is registered.
		if (mBtAdapter == null) {
			finish();
			return;
		}
		mPairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		mNewDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		// The adapters must exist before initView runs, because it binds them to the two lists.
		setContentView(initView());

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before any scan can be started, so a scan begun here never misses its
		// found-device or finished broadcasts.
		registerReceiver(mReceiver, filter);

		loadPairedDevices();
	}

	private View initView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(getResources().getColor(R.color.ump_white));

		View titleView = View.inflate(this, R.layout.title, null);
		DallanexBaseLayout.initTopTitleView(this, titleView, "选择打印机", null);
		root.addView(titleView);

		root.addView(getSectionTitle("已配对的设备"));
		ListView pairedList = new ListView(this);
		pairedList.setAdapter(mPairedAdapter);
		pairedList.setOnItemClickListener(mDeviceClickListener);
		// Both lists use height 0 with weight 1, so they split the space left by the title and the
		// button equally.
		root.addView(pairedList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1));

		newDevicesTitle = getSectionTitle("其他设备");
		// Stays hidden until doDiscovery shows it.
		newDevicesTitle.setVisibility(View.GONE);
		root.addView(newDevicesTitle);
		ListView newDevicesList = new ListView(this);
		newDevicesList.setAdapter(mNewDevicesAdapter);
		newDevicesList.setOnItemClickListener(mDeviceClickListener);
		root.addView(newDevicesList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1));

		scanButton = new Button(this);
		scanButton.setText("扫描设备");
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});
		root.addView(scanButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private TextView getSectionTitle(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(getResources().getColor(R.color.ump_white));
		tv.setBackgroundColor(getResources().getColor(R.color.ump_gray));
		tv.setPadding(20, 5, 20, 5);
		return tv;
	}

	/**
	 * 列出已配对的设备，每行“名称\n地址”
	 */
	private void loadPairedDevices() {
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// A null or empty set shows one placeholder row, which has no address and is ignored when
		// tapped.
		if (pairedDevices != null && pairedDevices.size() > 0) {
			Iterator<BluetoothDevice> iter = pairedDevices.iterator();
			while (iter.hasNext()) {
				BluetoothDevice device = iter.next();
				// For example, a device named P1 at 00:11:22:33:44:55 becomes
				// "P1\n00:11:22:33:44:55", whose last 17 characters are the address. A null name
				// becomes the text null.
				mPairedAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			mPairedAdapter.add("没有已配对的设备");
		}
	}

	/**
	 * 开始扫描附近的设备
	 */
	void doDiscovery() {
		UmpLog.i("开始扫描蓝牙设备");
		// The button stays disabled until mReceiver gets ACTION_DISCOVERY_FINISHED.
		scanButton.setText("正在扫描...");
		scanButton.setEnabled(false);
		newDevicesTitle.setVisibility(View.VISIBLE);
		mNewDevicesAdapter.clear();
		// Any scan already running is cancelled first, so startDiscovery begins a new one.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 没有蓝牙时 onCreate 未注册接收器就已结束
		if (mBtAdapter != null) {
			// Stops any scan still running, so it does not outlast the activity.
			mBtAdapter.cancelDiscovery();
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 点击一行：取出行末的地址返回，提示行不响应
	 */
	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String info = (String) parent.getItemAtPosition(position);
			// Placeholder rows are shorter than an address and stop here; for example, the
			// no-devices row has 6 characters.
			if (info == null || info.length() < ADDRESS_LENGTH) {
				return;
			}
			// The address is taken from the end because the name before it can be any length.
			String address = info.substring(info.length() - ADDRESS_LENGTH);
			// Catches rows of 17 or more characters that do not end in a valid address.
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			// Stops scanning before returning, so the scan does not keep running while the caller
			// connects.
			mBtAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * 扫描到设备时加入列表（已配对的不重复列出），扫描结束时恢复按钮
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because the upper list already shows them.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String row = device.getName() + "\n" + device.getAddress();
					// A device can be reported more than once in one scan; getPosition compares
					// rows with equals, so a repeated name and address is added only once.
					if (mNewDevicesAdapter.getPosition(row) < 0) {
						mNewDevicesAdapter.add(row);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				scanButton.setText("扫描设备");
				scanButton.setEnabled(true);
				// When a scan finds no new devices, a placeholder row is shown; the next scan
				// clears it.
				if (mNewDevicesAdapter.getCount() == 0) {
					mNewDevicesAdapter.add("没有发现设备");
				}
			}
		}
	};
}
