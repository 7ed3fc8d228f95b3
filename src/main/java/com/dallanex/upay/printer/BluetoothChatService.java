/*
 * Manages one RFCOMM serial link to a Bluetooth printer. connect starts a ConnectThread that
 * blocks on the socket connect; on success it calls connected, which starts a ConnectedThread to
 * read replies, while write sends on the caller's thread. State changes, the device name, toasts,
 * reads and write echoes all reach the caller's Handler as BluetoothChat messages. The
 * mConnectThread and mConnectedThread fields, guarded by this object's lock, mark which threads
 * are current, so callbacks from a replaced or cancelled thread are ignored.
 */
package com.dallanex.upay.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallanex.upay.util.UmpLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 与蓝牙打印机的串口（SPP/RFCOMM）连接：连接线程负责建立连接，连接后的读线程接收打印机回传的数据，
 * 写数据在调用者线程完成。状态和数据通过 Handler 通知 BluetoothChat。
 */
public class BluetoothChatService {
	/** 串口服务（SPP）的标准 UUID */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** 无连接 */
	public static final int STATE_NONE = 0;
	/** 服务已启动，等待发起连接 */
	public static final int STATE_LISTEN = 1;
	/** 正在连接 */
	public static final int STATE_CONNECTING = 2;
	/** 已连接 */
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	/**
	 * Set only while a connect attempt is running; connected and connectionFailed clear it. A
	 * ConnectThread compares itself with this field to tell whether it was cancelled.
	 */
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Holds one of the STATE_ constants and is read and written only under this object's lock.
	 */
	private int mState;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	/**
	 * Every call posts MESSAGE_STATE_CHANGE with the new state in arg1, even when the state has
	 * not changed.
	 */
	private synchronized void setState(int state) {
		UmpLog.i("蓝牙连接状态 " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * 启动服务：清掉残留的连接，进入等待连接状态
	 */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	/**
	 * 连接指定的设备
	 */
	public synchronized void connect(BluetoothDevice device) {
		// Cancelling first closes any earlier socket, so an older connect thread either fails or
		// finds it is no longer mConnectThread, and then gives up without reporting anything.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// The new thread needs this lock before it can report, so STATE_CONNECTING is posted
		// before any later state.
		setState(STATE_CONNECTING);
	}

	/**
	 * 连接建立后开始收发数据
	 */
	synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// 连接线程已经结束了自己的工作
		mConnectThread = null;
		// Any earlier reader is closed so that one ConnectedThread owns the link. Its
		// connectionLost is then ignored, because it no longer matches mConnectedThread.
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The device name is posted before STATE_CONNECTED, so the receiver already has the name
		// when it sees the new state.
		Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothChat.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	/**
	 * 停止所有线程并断开连接
	 */
	public synchronized void stop() {
		// 先置状态，读线程因断开而出错时就知道是主动断开
		mState = STATE_NONE;
		// mState is already NONE when the sockets close, so the reader's resulting connectionLost
		// returns without posting a toast.
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Callers hold this object's lock. Clearing the fields makes later callbacks from the
	 * cancelled threads fail their identity checks.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * 发送数据到打印机
	 * 
	 * @param out 发送的字节
	 * @param echo 发送完成后随 MESSAGE_WRITE 回传的对象（原样回传，接收方按引用比对）
	 */
	public void write(byte[] out, byte[] echo) {
		// The thread is taken under the lock but written to outside it, so a slow write does not
		// block connect or stop.
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				UmpLog.e("打印机未连接，数据未发送");
				return;
			}
			r = mConnectedThread;
		}
		r.write(out, echo);
	}

	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(BluetoothChat.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothChat.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * 连接失败：回到等待状态并提示
	 */
	void connectionFailed(ConnectThread thread) {
		// Identity check: a thread that was cancelled by connect, start or stop no longer equals
		// mConnectThread, so it ends without a message.
		synchronized (this) {
			// 已被取消或已换了新的连接时不再提示
			if (mConnectThread != thread) {
				return;
			}
			mConnectThread = null;
		}
		// setState takes the lock again on its own; the toast follows the state change.
		setState(STATE_LISTEN);
		sendToast("无法连接打印机");
	}

	/**
	 * 连接中断：回到等待状态并提示
	 */
	void connectionLost(ConnectedThread thread) {
		// During stop, mState is NONE before the socket closes, which is what lets the first
		// condition recognise a deliberate disconnect.
		synchronized (this) {
			// 主动断开（stop）或已换了新的连接时不再提示
			if (mState == STATE_NONE || mConnectedThread != thread) {
				return;
			}
			mConnectedThread = null;
		}
		setState(STATE_LISTEN);
		sendToast("与打印机的连接已断开");
	}

	/**
	 * 发起连接的线程，connect 会阻塞直到成功或失败
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			super("PrinterConnectThread");
			mmDevice = device;
			try {
				// If creation fails, mmSocket stays null and run reports the failure at once.
				mmSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException e) {
				UmpLog.e("创建蓝牙连接失败 " + e.getMessage());
			}
		}

		@Override
		public void run() {
			if (mmSocket == null) {
				connectionFailed(this);
				return;
			}
			// 搜索设备会拖慢连接，连接前先停止
			if (mAdapter != null) {
				// mAdapter is null on a device with no Bluetooth adapter, so the call is skipped
				// there.
				mAdapter.cancelDiscovery();
			}
			try {
				mmSocket.connect();
			} catch (IOException e) {
				UmpLog.e("连接打印机失败 " + e.getMessage());
				closeSocket(mmSocket);
				connectionFailed(this);
				return;
			}
			// A cancel during the blocking connect may still let connect succeed after
			// mConnectThread has been replaced. In that case the new socket is closed here instead
			// of being handed over.
			synchronized (BluetoothChatService.this) {
				// 连接过程中被取消
				if (mConnectThread != this) {
					closeSocket(mmSocket);
					return;
				}
			}
			connected(mmSocket, mmDevice);
		}

		void cancel() {
			// Closing the socket makes a blocked connect throw; connectionFailed then ignores this
			// thread.
			closeSocket(mmSocket);
		}
	}

	/**
	 * 已连接时的读线程；写操作在调用者线程完成
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		/**
		 * If either stream cannot be obtained, its field stays null, and run or write then reports
		 * the connection as lost.
		 */
		ConnectedThread(BluetoothSocket socket) {
			super("PrinterConnectedThread");
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				UmpLog.e("取得蓝牙数据流失败 " + e.getMessage());
			}
		}

		@Override
		public void run() {
			// ChatHandler 把回传数据转成十六进制时最多容纳 512 字节，每次最多读这么多
			byte[] buffer = new byte[512];
			if (mmInStream == null) {
				connectionLost(this);
				return;
			}
			while (true) {
				try {
					// read blocks until the printer sends data and returns -1 when the stream has
					// ended.
					int bytes = mmInStream.read(buffer);
					if (bytes < 0) {
						connectionLost(this);
						break;
					}
					// Copies only the bytes read, so the message owns an array the loop will not
					// overwrite. For example, a 3-byte reply posts a 3-element array with arg1 =
					// 3.
					byte[] data = new byte[bytes];
					System.arraycopy(buffer, 0, data, 0, bytes);
					mHandler.obtainMessage(BluetoothChat.MESSAGE_READ, bytes, -1, data).sendToTarget();
				} catch (IOException e) {
					UmpLog.i("打印机读线程结束 " + e.getMessage());
					connectionLost(this);
					break;
				}
			}
		}

		void write(byte[] buffer, byte[] echo) {
			if (mmOutStream == null) {
				connectionLost(this);
				return;
			}
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				// Posted only after flush returns, so MESSAGE_WRITE means the bytes were handed to
				// the socket.
				mHandler.obtainMessage(BluetoothChat.MESSAGE_WRITE, -1, -1, echo).sendToTarget();
			} catch (IOException e) {
				UmpLog.e("发送打印数据失败 " + e.getMessage());
				connectionLost(this);
			}
		}

		void cancel() {
			closeSocket(mmSocket);
			// 有的数据流关闭套接字时不会唤醒阻塞中的读操作，再中断一次
			interrupt();
		}
	}

	/**
	 * Accepts null because a ConnectThread whose socket creation failed holds a null socket. Close
	 * errors are logged and otherwise ignored.
	 */
	private static void closeSocket(BluetoothSocket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			UmpLog.e("关闭蓝牙连接失败 " + e.getMessage());
		}
	}
}
