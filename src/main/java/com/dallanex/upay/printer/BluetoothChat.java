package com.dallanex.upay.printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dallanex.upay.printer.command.PrinterByteUtils;
import com.dallanex.upay.printer.command.PrinterCommands;
import com.dallanex.upay.printer.command.PrinterSpecialCodes;
import com.dallanex.upay.util.UmpLog;
import com.dallanex.upay.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Print screen. It takes text lines from the caller, turns Bluetooth on if needed, lets the user
 * pick a printer, connects, builds one print job and sends it. Then it closes.
 */
public class BluetoothChat extends Activity
{
	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_SEND_END = 6;
	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	/**
	 * Outgoing text lines are encoded with this charset and printer replies are decoded with it.
	 */
	public static final String CHARSET = "GB18030";
	private static boolean stop_send = false;
	private static boolean sending = false;
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_OPEN_FILE = 3;
	
	// Layout Views
	ArrayAdapter mConversationArrayAdapter;

	// Name of the connected device
	String mConnectedDeviceName = null;

	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	BluetoothChatService mChatService = null;
	
	// Debugging
	private static final String TAG = "BluetoothChat";
	private static final boolean D = true;

	public static final String INTENT_KEY_PRINTERDATA = "printerData";// 接收App端传递过来的打印机数据
	protected ArrayList printerData;
	byte[] printBytes;

	private boolean isEnd = false;

	public static int sendTimes = 0;
	/**
	 * Created during field initialisation on the main thread, so service callbacks are handled on
	 * the UI thread.
	 */
	final Handler mHandler = new ChatHandler(this);
	private ProgressDialog progress;

	private ProgressDialog showProgress;

	/**
	 * Every element of data must be a String, because initData and makePrintByte cast each element
	 * to String.
	 */
	public static void callPrinterModule(Context context, ArrayList data)
	{
		Intent intent = new Intent(context, BluetoothChat.class);
		intent.putExtra(INTENT_KEY_PRINTERDATA, data);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (D)
			Log.e(TAG, "+++ ON CREATE +++");

		// This creates the progress dialog. isEnd is still false here, so the dialog always exists
		// afterwards, and later code calls progress.setMessage without a null check.
		ShowProgress("正在初始化蓝牙...");
		initData();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	
		if (mBluetoothAdapter == null)
		{// 蓝牙不存在或不可用时提示
			Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_LONG).show();
			UmpLog.e("蓝牙不可用退出Activity");
			finish();
		}
		
	}

	private void initView()
	{
	}

	private void initData()
	{
		printerData = (ArrayList)getIntent().getSerializableExtra(INTENT_KEY_PRINTERDATA);
		if (D)
		{
			Iterator iter = printerData.iterator();
			while (iter.hasNext())
			{
				String line = (String)iter.next();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (D)
			Log.e(TAG, "++ ON START ++");

		// If BT is not on, request that it be enabled.
		// setupChat() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setupChat() the session
		}
		else
		{
			if (mChatService == null)
				setupChat();
		}
	}

	@Override
	public synchronized void onResume()
	{
		super.onResume();
		if (D)
			Log.e(TAG, "+ ON RESUME +");

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mChatService != null)
		{
			// Only if the state is STATE_NONE do we know that we haven't
			// started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE)
			{
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	private void setupChat()
	{
		Log.d(TAG, "setupChat()");

		mConversationArrayAdapter = new ArrayAdapter<String>(this, Utils.getLayoutID(this, "printer_message"));//聊天记录listview

		// The picker starts first, but mChatService is assigned before this method returns, so it
		// exists when the picker's result arrives.
		startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);

		/*
		 * Bluetooth启动
		 */
		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(this, mHandler);

		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");
	}

	@Override
	public synchronized void onPause()
	{
		super.onPause();
		if (D)
			Log.e(TAG, "- ON PAUSE -");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
		if (D)
			Log.e(TAG, "--- ON DESTROY ---");
		progress.dismiss();
	}

	private void ensureDiscoverable()
	{
		if (D)
			Log.d(TAG, "ensure discoverable");
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
		{
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	final void onHexDataErrorDo()
	{
		// Called from PrintSendThread. Posting through the handler shows the toast on the UI
		// thread, and the MESSAGE_TOAST case also closes the progress dialog and finishes the
		// activity.
		Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothChat.TOAST, "请输入正确的16进制序列！");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		stop_send = false;
		sending = false;
	}

	/**
	 * Job layout: FEED_END, CMD_END, RESET, line spacing, then each line, then two LINE_FEEDs.
	 */
	private byte[] makePrintByte()
	{
		byte[] printData = initPrinter();
		int lineCount = 0;
		UmpLog.i("准备工作完成构造打印数据并发送.");
		Iterator iter = printerData.iterator();
		while (iter.hasNext())
		{
			String str = (String)iter.next();
			if (str != null)
			{

				try
				{
					// "1D2101" is removed from the line and CMD_MARK goes before it. An
					// "O_R_D_E_R" line keeps its text and gets no prefix. Every other line gets
					// LINE_PREFIX.
					if (str.indexOf("1D2101") >= 0)
					{
						str = str.replace("1D2101", "");
						printData = PrinterByteUtils.concat(printData, PrinterCommands.CMD_MARK);
					}
					else if (str.indexOf("O_R_D_E_R") >= 0)
					{
						// order lines are printed without a line prefix
					}
					else if (str.indexOf("0x1C_0x21_0x01") >= 0)
					{
						// This line is wrapped in special start/end commands with its own line
						// feed. The continue skips the common append below, so the text is not
						// written twice.
						str = str.replace("0x1C_0x21_0x01", "");
						printData = PrinterByteUtils.concat(printData, PrinterCommands.CMD_SPECIAL_START);
						printData = PrinterByteUtils.concat(printData, str.getBytes(CHARSET));
						printData = PrinterByteUtils.concat(printData, PrinterCommands.CMD_SPECIAL_END);
						printData = PrinterByteUtils.concat(printData, PrinterCommands.LINE_FEED);
						continue;
					}
					else
					{
						printData = PrinterByteUtils.concat(printData, PrinterCommands.LINE_PREFIX);
					}

					printData = PrinterByteUtils.concat(printData, str.getBytes(CHARSET));
					printData = PrinterByteUtils.concat(printData, PrinterCommands.LINE_FEED);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				lineCount++;
			}
		}

		printData = PrinterByteUtils.concat(printData, PrinterCommands.LINE_FEED);
		printData = PrinterByteUtils.concat(printData, PrinterCommands.LINE_FEED);
		byte[] feedEnd = new byte[1];
		try
		{
			feedEnd = PrinterByteUtils.concat("".getBytes(CHARSET), PrinterSpecialCodes.FEED_END);
			feedEnd = PrinterByteUtils.concat(feedEnd, PrinterCommands.CMD_END);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// The feed-end and end commands are placed in front of everything built above.
		printData = PrinterByteUtils.concat(feedEnd, printData);

		return printData;
	}
	
	/**
	 * Sends only in STATE_CONNECTED. Empty input is rejected here, before a thread is started.
	 */
	private void sendMessageToDevice(String message,boolean isHex)
	{
		ShowProgress("正在发送数据到设备...");
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED)
		{
			Toast.makeText(this, "请连接设备", Toast.LENGTH_SHORT).show();
			return;
		}
		if (message == null || message.equals(""))
		{
			Toast.makeText(this, "请输入要发送的内容！", Toast.LENGTH_SHORT).show();
			return;
		}
		Thread thread = new PrintSendThread(this, message, isHex);
		thread.start();
	}
	
	/**
	 * 给打印机发送消息
	 * @param message：字节数组
	 */
	private void sendMessageToDevice(byte[] message)
	{
		ShowProgress("正在发送数据到设备...");

		// Check that there's actually something to send
		if (message == null)
		{
			return;
		}

		if (mChatService != null)
		{
			UmpLog.i("将message数组直接发送");
			// ChatHandler matches the written buffer against printBytes by identity, so the same
			// array object must come back for completion to be detected.
			mChatService.write(message, message);
		}
	}

	/**
	 * Only one dialog is reused. Once closeProgress has set isEnd, this never shows a dialog
	 * again.
	 */
	public void ShowProgress(String message)
	{
		UmpLog.i(message + isEnd);
		if (!isEnd)
		{
			if (progress == null)
			{
				progress = new ProgressDialog(this);
				progress.setCanceledOnTouchOutside(false);
				progress.setCancelable(true);
				progress.setOnKeyListener(new BackKeyListener(this));
			}
			progress.setMessage(message);
			if (!progress.isShowing() && !this.isFinishing())
				progress.show();
		}
	}

	/**
	 * Runs on the UI thread when the state becomes STATE_CONNECTED. printBytes is assigned before
	 * the send so MESSAGE_WRITE can recognise the job.
	 */
	final void onConnectedDo()
	{
		progress.setMessage("正在发送打印数据请稍候");
		mConversationArrayAdapter.clear();
		printBytes = makePrintByte();
		sendMessageToDevice(printBytes);//发送指令
	}

	/**
	 * isEnd is set only if a dialog was actually showing.
	 */
	public void closeProgress(boolean canCancel)
	{
		if (progress != null && progress.isShowing())
		{
			progress.cancel();
			isEnd = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode)
		{
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK)
			{
				// Get the device MAC address
				String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				String printerName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

				progress.setMessage("正在连接指定的设备");
				// Attempt to connect to the device
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				mChatService.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK)
			{
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			}
			else
			{
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				closeProgress(true);
				Toast.makeText(this, "蓝牙不可用，退出打印", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * WAKE_UP is sent on its own, not in the returned array. The 1 s sleep runs on the caller's
	 * thread, which is the UI thread when reached through onConnectedDo.
	 */
	private byte[] initPrinter()
	{
		try
		{
			UmpLog.i("唤醒延时，发送唤醒命令到打印机");
			sendMessageToDevice(PrinterCommands.WAKE_UP);
			Thread.currentThread().sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		UmpLog.i("唤醒完成发送数据");
		byte[] initCommands = new byte[0];
		UmpLog.i("初始并重置打印机");
		initCommands = PrinterByteUtils.concat(initCommands, PrinterCommands.RESET);
		// line spacing, logged in hex
		String lineSpace = "20";
		UmpLog.i("设置行间距为" + lineSpace);
		// ESC '3' n sets line spacing. Here n = 0x20 = 32, which the log shows as hex "20".
		initCommands = PrinterByteUtils.concat(initCommands, new byte[] { 0x1B, 0x33, 0x20 });
		return initCommands;
	}

}
