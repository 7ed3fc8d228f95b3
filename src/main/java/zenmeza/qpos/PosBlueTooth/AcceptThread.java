/*
 * Runs a Bluetooth RFCOMM server loop that waits for a remote device to connect and passes the
 * accepted socket to the owning POSBluetooth. The constructor opens the listening socket, secure
 * or insecure as BluetoothTypeAdapter.isSecure() decides. run() blocks in accept(), then, under
 * the owner's lock, either hands the socket to owner.connected() or closes it, depending on the
 * owner's state. cancel() closes the listening socket, which makes a blocked accept() throw and so
 * ends run().
 */
package zenmeza.qpos.PosBlueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import zenmeza.qpos.Record.L;

import java.io.IOException;

/*
 * 蓝牙监听线程
 * */
class AcceptThread extends Thread
{
    /**
     * Null when opening failed; run() then ends on its first pass.
     */
    private final BluetoothServerSocket mBtServerSocket;
    final POSBluetooth owner;

    @SuppressLint("NewApi")
    public AcceptThread(POSBluetooth bluetooth)
    {
        owner = bluetooth;
        L.e("Accept create");
        BluetoothServerSocket serverSocket = null;
        try
        {
            if (BluetoothTypeAdapter.isSecure())
            {
                serverSocket = owner.mAdapter
                        .listenUsingRfcommWithServiceRecord(
                                "BluetoothMode",
                                POSBluetooth.MY_UUID);// 监听
            }
            else
                serverSocket = owner.mAdapter
                        .listenUsingInsecureRfcommWithServiceRecord(
                                "BluetoothMode",
                                POSBluetooth.MY_UUID);
        }
        catch (IOException e)
        {
            L.e("Accept not created");
        }
        mBtServerSocket = serverSocket;

    }

    public void cancel()
    {
        L.e("cancel AcceptThread");
        try
        {
            if (mBtServerSocket != null) mBtServerSocket.close();
        }
        catch (IOException e)
        {
            L.e("close() of server failed");
        }

    }

    public void run()
    {
        L.e("Accept BEGIN");
        // The loop ends when the link is up or accept() fails, including after cancel() and
        // when the server socket could not be opened.
        while (true)
        {
            // Once the owner is connected (8195), no further links are wanted, so listening stops.
            if (owner.mState == 8195)
                break;
            BluetoothSocket socket = null;
            try
            {
                // 监听socket没建成（如蓝牙已关）按accept失败处理
                if (mBtServerSocket == null) throw new IOException("Accept not created");
                socket = mBtServerSocket.accept();
            }
            catch (IOException e)
            {
                L.e("accept() failed");
                break;
            }

            if (socket == null)
                continue;
            // Locking owner serialises this decision with connect(), connected() and setState(),
            // which synchronize on the same object, so the state cannot change between the check
            // and the hand-over.
            synchronized (owner)//同步代码块
            {
                switch (owner.mState)
                {

                case 8193:
                case 8194:
                case 8196:
                {
                    // connected() cancels this very thread by closing the server socket; the next
                    // pass then sees 8195, or a failing accept(), and the loop exits.
                    owner.connected(socket,
                            socket.getRemoteDevice());
                    
                    break;
                }
                // When stopped or already connected, the incoming link is refused by closing it at
                // once.
                case 8192:
                case 8195:
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e)
                    {
                        L.e("Could not close unwanted ServerSocket");
                    }
                    break;
                }
            }
        }

        L.e("END AcceptThread");
    }
}
