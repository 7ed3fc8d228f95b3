/*
 * Implements the POS transport over classic Bluetooth as a process-wide singleton obtained from
 * getInstance(). Three worker threads drive a state machine held in mState. ConnectThread dials
 * the configured address, AcceptThread waits for incoming links when setBTAccept(true) is set, and
 * ConnectedThread carries data once a link is up. Every state change goes through setState(),
 * which also raises a POSStatus event. write() connects on demand through Start() to the address
 * from SetBlueToothAddress(), and read() polls the frames that ConnectedThread queues.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import zenmeza.qpos.Controller.Event;
import zenmeza.qpos.Controller.POS;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.Record.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * 功能：蓝牙模式控制类
 * 
 */
public final class POSBluetooth extends POS
{
    private static final String Tag = "BluetoothMode";

    private static final int mQueueSize = 1;
    /**
     * Guards mQueue, which is shared by ConnectedThread as producer and by read() and
     * ClearQueue().
     */
    static final byte[] dataAcceptLock = new byte[0];
    private AcceptThread mAcceptThread;
    /**
     * Package-visible so ConnectThread can clear it just before handing its socket to connected().
     */
    ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    Context mContext;
    /**
     * The standard Serial Port Profile UUID, used both for listening and for dialling.
     */
    static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static so the thread classes can reach it; getInstance() sets it and Destroy() nulls it.
     */
    static BluetoothAdapter mAdapter;
    private static POSBluetooth posBluetooth = null; // 单例模式

    /**
     * The number of polling rounds Start() waits for a connection; setConnectTimer() sets it to
     * ten rounds per second requested.
     */
    private int mConnectWaitTime = 200;// 设置连接超时时间，默认20S

    // 默认连接的蓝牙地址
    private StringBuilder mBtAddress = new StringBuilder();

    private BroadcastReceiver mBtReceiver = new BluetoothEventReceiver(this);

    /**
     * When true, a failed or lost link falls back to listening through startAcceptListen().
     */
    private boolean isAccept = false;

    // 蓝牙连接状态：8192 已停止，8193 监听中，8194 连接中，8195 已连接，8196 连接失败或断开
    int mState = 8192;

    /**
     * Frames received but not yet read. ConnectedThread trims it before each insert so that it
     * holds at most two.
     */
    Queue<byte[]> mQueue = new LinkedList<byte[]>();

    private POSBluetooth()
    {
        
    }

    final void ClearQueue()
    {
        synchronized (dataAcceptLock)
        {
            mQueue.clear();
        }
    }

    private void cancelAccept()
    {
        if (mAcceptThread != null)
        {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    private void cancelConnect()
    {
        if (mConnectThread != null)
        {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private void cancelConnected()
    {
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    // 设置连接蓝牙设备的蓝牙地址,并连接
    private synchronized int connect(String address)
    {

        // Returns 8448 for an address that checkBluetoothAddress rejects and 8449 when no device
        // object comes back. Otherwise it starts a ConnectThread and returns 8194 at once; the
        // outcome arrives later through setState() or connected().
        L.e("BT connecting to: " + address);
        if (!BluetoothAdapter.checkBluetoothAddress(address))
        {
            return 8448;
        }

        BluetoothDevice device = mAdapter.getRemoteDevice(address);

        if (device == null)
        {
            return 8449;
        }

        // Cancel any thread currently running a connection

        if (mState == 8194)
            cancelConnect();

        // Any existing link is dropped before dialling, so each attempt starts without a data
        // thread running.
        cancelConnected();

        mConnectThread = new ConnectThread(this, device);
        mConnectThread.start();

        // The state is set after start(). ConnectThread reads or changes it only through methods
        // synchronized on this object, which wait until connect() returns, so it sees 8194.
        setState(8194);

        return 8194;
    }

    final synchronized void connected(BluetoothSocket socket,
            BluetoothDevice device)
    {

        L.e("BT connected to: " + device.getAddress());

        // Any dialling, old link and listener are stopped first. cancelAccept() closes the server
        // socket, which ends AcceptThread's loop even when that thread is the caller.
        cancelConnect();
        cancelConnected();
        cancelAccept();

        setState(8195);

        mConnectedThread = new ConnectedThread(this,socket);
        mConnectedThread.start();
    }

    /**
     * Returns null when the device has no Bluetooth adapter. The adapter is looked up only while
     * no instance exists.
     */
    public static synchronized POSBluetooth getInstance()
    {
        if (posBluetooth == null)
        {
            mAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mAdapter != null) posBluetooth = new POSBluetooth();
        }

        return posBluetooth;
    }

    final synchronized void setState(int state)
    {
        L.e("before:" + this.mState + "~after:" + state);
        mState = state;
        // 抛出蓝牙连接状态事件
        setEvent(POSStatus, state);
    }

    /**
     * Does nothing unless setBTAccept(true) was called. Otherwise it tears down the dialling and
     * data threads, marks 8193 and starts an AcceptThread only if none exists, so repeated calls
     * do not stack listeners.
     */
    final synchronized void startAcceptListen()
    {
        L.e("BT startAcceptListen is:" + isAccept);
        if (isAccept)
        {
            cancelConnect();

        cancelConnected();

            setState(8193);

            if (mAcceptThread == null)
            {
                mAcceptThread = new AcceptThread(this);
                mAcceptThread.start();
            }
        }
    }

    @Override
    public void CancelListener()
    {
        // Unregisters the receiver that setListener() registered. The exception is swallowed
        // because unregistering a receiver that is not registered throws.
        if (mContext != null)
        {
            try
            {
                mContext.unregisterReceiver(mBtReceiver);
            }
            catch (Exception e)
            {
                L.e("蓝牙注销广播异常！");
            }
        }
        mContext = null;

        super.CancelListener();
    }

    @Override
    public synchronized void Close()
    {
        // Stops every worker thread, drops queued frames and any running discovery, and ends in
        // the stopped state 8192.
        L.e("stop all Thread");
        cancelConnect();
        cancelConnected();
        cancelAccept();
        ClearQueue();
        cancelBTDiscovery();
        setState(8192);
    }

    @Override
    public boolean CloseBT()
    {
        boolean rst = true;
        // If Bluetooth is already off, the STATE_OFF status code is raised directly, because no
        // broadcast will follow.
        if (isBTEnabled())
        {
            Close();
            rst = mAdapter.disable();
        }
        else
        {
            setEvent(POSStatus, 7939);
        }
        return rst;
    }

    @Override
    public void Destroy()
    {
        // After this, getInstance() builds a fresh instance and looks the adapter up again.
        super.Destroy();

        mAdapter = null;
        posBluetooth = null;
    }

    @Override
    public boolean OpenBT()
    {
        boolean rst = true;
        // If the adapter is already on, the STATE_ON code is raised instead of enabling it.
        if (!isBTEnabled())
        {
            rst = mAdapter.enable();
        }
        else
        {
            setEvent(POSStatus, 7937);
        }
        return rst;
    }

    @Override
    public boolean SetBlueToothAddress(String address)
    {
        // Close() drops any current link, so the next Start() dials the new address.
        Close();
        mBtAddress.setLength(0);
        mBtAddress.append(address);
        L.e("设置的蓝牙地址：" + this.mBtAddress.toString());
        return true;
    }

    @Override
    protected int Start()
    {
        int rst;

        // When already connected, it returns 8195 without dialling.
        if (8195 != getState())
        {
            L.e("连接的蓝牙地址：" + this.mBtAddress.toString());
            rst = connect(this.mBtAddress.toString());

            if (rst == 8194)
            {
                // 每100毫秒检查一次连接状态
                for (int i = 0; i < mConnectWaitTime; i++)
                {
                    L.e("BT STATE_CONNECTING");
                    // In each round, a connected state gives 8195, and a state still connecting
                    // sleeps SleepTime and retries. Any other state, such as 8196 from a failed
                    // ConnectThread or 8193 after falling back to listening, ends with 8196. If
                    // sleep_ms reports false, the attempt is closed with 8450.
                    if (8195 == getState())
                    {
                        rst = 8195;
                        break;
                    }
                    else
                    {
                        if (8195 == getState() || 8194 == getState())
                        {
                            if (!sleep_ms(SleepTime))
                            {
                                rst = 8450;
                                Close();
                                break;
                            }
                        }
                        else
                        {
                            rst = 8196;
                            break;
                        }
                    }
                }

                // 等待超时
                if (8194 == rst)
                {
                    // The rounds ran out while still connecting. Example: setConnectTimer(20)
                    // allows 200 rounds, and after those the attempt is closed and 8451 returned.
                    rst = 8451;
                    Close();
                }

            }
        }
        else
        {
            rst = 8195;
        }

        return rst;
    }

    @Override
    public boolean cancelBTDiscovery()
    {
        // True when discovery was cancelled or was not running; false when Bluetooth is off.
        boolean rst = false;
        if (isBTEnabled())
        {
            if (mAdapter.isDiscovering())
            {
                rst = mAdapter.cancelDiscovery();
            }
            else
            {
                rst = true;
            }
        }
        return rst;
    }

    @Override
    public ArrayList getBTBondedDevices()
    {
        // Returns an empty list when Bluetooth is off. RSSI is 0 because bonded devices are not
        // scanned here.
        ArrayList<DeviceBean> rst = new ArrayList<DeviceBean>();
        if (isBTEnabled())
        {
            Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
            if (pairedDevices != null)
            {
                // Loop through paired devices
                Iterator<BluetoothDevice> it = pairedDevices.iterator();
                while (it.hasNext())
                {
                    BluetoothDevice device = it.next();
                    rst.add(new DeviceBean(device.getName(),
                            device.getAddress(), device.getBondState(), 0));
                }
            }
        }
        return rst;

    }

    @Override
    public String getBTVersion()
    {
        // Only tells adapters with Bluetooth LE apart, reporting them as "4.0". Without LE support
        // or without a context, the result is "unknown".
        String rst = "unknown";
        if (mContext != null)
        {
            if (mContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE))
            {
                rst = "4.0";
            }
        }
        return rst;
    }

    @Override
    public DeviceBean getLocalBTDevice()
    {
        // The local adapter has no bond state of its own, so Integer.MIN_VALUE fills that field.
        return new DeviceBean(mAdapter.getName(),
                mAdapter.getAddress(), Integer.MIN_VALUE, 0);

    }

    @Override
    public int getState()
    {
        return mState;
    }

    @Override
    public boolean isBTDiscovering()
    {
        boolean rst = false;
        if (isBTEnabled())
        {
            rst = mAdapter.isDiscovering();
        }
        return rst;
    }

    @Override
    public boolean isBTEnabled()
    {
        return mAdapter.isEnabled();
    }

    @Override
    public byte[] read()
    {
        // When not connected, it returns the bytes util.IntToHex produces for 9988 instead of
        // data. When connected with nothing queued, it returns null, so callers poll.
        byte[] rst = null;
        if (8195 != getState())
        {

            L.e("Bluetooth DISCONNECT!");
            rst = util.IntToHex(9988);
        }
        else
        {
            synchronized (dataAcceptLock)
            {
                if (mQueue.size() > 0)
                {
                    rst = mQueue.poll();
                }
            }
        }
        return rst;

    }

    @Override
    public boolean removeAllBonded()
    {
        // Stops at the first device whose address is invalid or yields no device, and returns
        // false. The result of each removeBond is not checked, so true means every device was
        // visited.
        boolean rst = false;
        if (isBTEnabled())
        {
            Close();
            rst = true;
            List<DeviceBean> devices = getBTBondedDevices();
            for (DeviceBean device : devices)
            {
                if (!BluetoothAdapter.checkBluetoothAddress(device.getAddress()))
                {
                    rst = false;
                    break;
                }
                
                BluetoothDevice btDevice = mAdapter
                        .getRemoteDevice(device.getAddress());

                if (btDevice == null)
                {
                    rst = false;
                    break;
                }
                ClsUtils
                        .removeBond(btDevice.getClass(), btDevice);
            }
        }
        return rst;
    }

    @Override
    public boolean removeBonded(String address)
    {
        boolean rst = false;
        if (isBTEnabled())
        {
            if (BluetoothAdapter.checkBluetoothAddress(address))
            {
                BluetoothDevice device = mAdapter.getRemoteDevice(address);

                if (device != null)
                {
                    // Any current link is closed before the bond is removed.
                    Close();
                    rst = ClsUtils
                            .removeBond(device.getClass(), device);
                }
            }
        }
        return rst;
    }

    @Override
    public synchronized void setBTAccept(boolean accept)
    {
        // Turning accept off only stops the listener; a link that is already up stays up.
        isAccept = accept;

        if (isAccept)
        {
            startAcceptListen();
        }
        else
        {
            cancelAccept();
        }
    }

    @Override
    public boolean setConnectTimer(int second)
    {
        boolean rst = false;
        // Accepts 1 to 1800 seconds; for example, 30 becomes 300 polling rounds for Start().
        // Out-of-range values leave the timer unchanged and return false.
        if (second > 0 && second <= 1800)
        {
            mConnectWaitTime = second * 10;
            rst = true;
        }
        return rst;
    }

    @Override
    public boolean setListener(Context context, Event event)
    {
        super.setListener(context, event);
        boolean rst = false;
        if (context != null)
        {
            // A new context replaces the old one. The receiver is first unregistered from the old
            // context, so it is never registered twice.
            if (mContext != null)
            {
                try
                {
                    mContext.unregisterReceiver(mBtReceiver);
                }
                catch (Exception e)
                {
                    L.e("蓝牙注销广播崩溃");
                }
            }

            mContext = context;

            try
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

                mContext.registerReceiver(mBtReceiver, filter);

                rst = true;
                // The current on or off code is raised right away, so the listener starts with a
                // known status.
                if (isBTEnabled())
                {
                    setEvent(POSStatus, 7937);
                }
                else
                {
                    setEvent(POSStatus, 7939);
                }

            }
            catch (Exception e)
            {
                L.e("蓝牙注册广播异常！");
            }
        }
        return rst;

    }

    @Override
    public boolean startBTDiscovery()
    {
        boolean rst = false;
        if (isBTEnabled())
        {
            // A running scan is cancelled before starting, so each call begins a fresh discovery.
            if (mAdapter.isDiscovering())
            {
                mAdapter.cancelDiscovery();
            }
            rst = mAdapter.startDiscovery();
        }
        return rst;
    }

    @Override
    public int write(byte[] content, int verifyMode, int timeout, boolean isStop)
    {
        // Connects first if needed. Start()'s result is not returned; only the state checked below
        // decides.
        this.Start();

        ConnectedThread connectedThread;

        // The thread reference is taken under the lock, but the write happens outside it, so
        // sending does not hold this object's lock.
        synchronized (this)
        {
            if (mState != 8195)
            {
                L.e("Write to NOT connected BT, ignored");
                return 8196;
            }
            connectedThread = mConnectedThread;
        }

        return connectedThread.write(content, verifyMode);

    }

}
