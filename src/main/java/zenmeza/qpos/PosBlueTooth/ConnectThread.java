/*
 * Makes one outgoing RFCOMM connection to a chosen device on a worker thread and reports the
 * outcome to POSBluetooth. On failure it marks the state 8196 and asks the owner to resume
 * listening. On success, it hands the socket to connected() if the owner is still connecting.
 */
package zenmeza.qpos.PosBlueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import zenmeza.qpos.Record.L;

import java.io.IOException;

/**
 * 蓝牙连接线程。
 * */
class ConnectThread extends Thread
{
	private final BluetoothDevice mBtDevice;
	private final BluetoothSocket mBtSocket;
	final POSBluetooth owner;

	@SuppressLint("NewApi")
	public ConnectThread(POSBluetooth bluetooth, BluetoothDevice device)
	{
		this.owner = bluetooth;
		L.e("Connect create");
		this.mBtDevice = device;
		BluetoothSocket socket = null;
		try
		{
			if (BluetoothTypeAdapter.isSecure())
			{
				socket = device.createRfcommSocketToServiceRecord(POSBluetooth.MY_UUID);
			}
			else
				socket = device.createInsecureRfcommSocketToServiceRecord(POSBluetooth.MY_UUID);
		}
		catch (IOException e)
		{
			L.e("Connect sockets not created");
		}
		mBtSocket = socket;
	}
	
	public void cancel()
	{
		L.e("cancel ConnectThread");
		try
		{
			if (mBtSocket != null) mBtSocket.close();
		}
		catch (IOException e)
		{
			L.e("Connect socket disconnect failed");
		}
		
	}

	public void run()
	{
		L.e("Connect BEGIN");
		// Discovery is stopped first because an ongoing scan competes with the connection attempt.
		POSBluetooth.mAdapter.cancelDiscovery();
		try
		{
			// socket没建成（如蓝牙已关）按连接失败处理
			if (mBtSocket == null) throw new IOException("Connect sockets not created");
			mBtSocket.connect();//连接
		}
		catch (IOException e)
		{
			owner.setState(8196);
			L.e("Connection Failed is:Connect socket failed");
			try
			{
				if (mBtSocket != null) mBtSocket.close();
			}
			catch (IOException closeException)
			{
				L.e("Could not close unwanted Socket");
			}
			owner.startAcceptListen();
			
		}

		synchronized (owner)//同步代码块
		{
			// Only an owner that is still connecting takes the socket; after a failure or a new
			// attempt the state has moved on.
			if (8194 == owner.getState())
			{
				// Cleared before connected() so that its cancelConnect() does not close the socket
				// that just connected.
				owner.mConnectThread = null;
				owner.connected(mBtSocket, mBtDevice);
			}
			
		}
	}
}
