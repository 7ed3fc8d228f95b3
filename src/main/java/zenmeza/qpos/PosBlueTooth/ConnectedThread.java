/*
 * Owns an established Bluetooth link: run() reads incoming bytes and assembles them into frames,
 * and write() sends a request. Bytes build up in mBTbuffer until Packet.BaseValidLength accepts
 * them, or at once when verifyMode is -1. Each frame is then copied into the owner's mQueue under
 * POSBluetooth.dataAcceptLock, where POSBluetooth.read() polls it. write() empties the buffer and
 * the queue before sending, so a reply is never mixed with earlier data. Any read error ends the
 * thread and puts the owner into the failed state and, if enabled, back to listening.
 */
package zenmeza.qpos.PosBlueTooth;

import android.bluetooth.BluetoothSocket;

import zenmeza.qpos.Controller.Packet;
import zenmeza.qpos.Controller.util;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 已连接线程。
 * 
 * */
class ConnectedThread extends Thread
{
    /**
     * Holds a partial frame across reads. It is shared with write(), which empties it before each
     * request.
     */
    private final ByteArrayOutputStream mBTbuffer;

    private final BluetoothSocket mSocket;

    private final InputStream mInStream;

    private final OutputStream mOutStream;
    /**
     * The framing mode of the last write(). It is volatile because it is set on the caller's
     * thread and read on this one.
     */
    private volatile int verifyMode;
    final POSBluetooth owner;

    public ConnectedThread(POSBluetooth bluetooth,
            BluetoothSocket socket)
    {
        this.owner = bluetooth;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        L.e("Connected create");
        this.mSocket = socket;
        try
        {
            inputStream = this.mSocket.getInputStream();
            outputStream = this.mSocket.getOutputStream();
        }
        catch (IOException e)
        {
            L.e("Connected sockets not created");
        }

        this.mInStream = inputStream;
        this.mOutStream = outputStream;
        this.mBTbuffer = new ByteArrayOutputStream();
    }

    public void cancel()
    {
        L.e("cancel ConnectedThread");
        try
        {
            this.mSocket.close();
        }
        catch (IOException e)
        {
            L.e("Connected socket disconnect failed");
        }
    }

    public void run()
    {
        L.e("BEGIN Connected");
        // Each read returns at most 100 bytes, so a longer frame spans several reads and is joined
        // in mBTbuffer.
        byte[] readBuffer = new byte[100];
        try
        {
            while (true)
            {
                int length = mInStream.read(readBuffer);//读数据

                if (-1 != length)
                {
                    // With verifyMode -1, every chunk is queued as soon as it arrives. Otherwise
                    // Packet.BaseValidLength decides when the buffer holds a whole packet.
                    this.mBTbuffer.write(readBuffer, 0, length);
                    byte[] buffer = mBTbuffer.toByteArray();
                    L.e(util.byteArray2Hex(buffer));

                    //数据没读完继续读
                    if (verifyMode != -1 && !Packet.BaseValidLength(buffer)) continue;
                }
                else
                {
                    // 对方关闭了连接：按读失败处理
                    throw new IOException("Connected stream closed");
                }

                synchronized (POSBluetooth.dataAcceptLock)
                {
                    // 队列中最多保留一条旧数据
                    while (this.owner.mQueue.size() > 1)
                    {
                        L.e("POLL:" + this.owner.mQueue.poll());
                    }

                    // Example: with three frames waiting, two are dropped and the new one is
                    // added, leaving two; read() returns the older one first.
                    this.owner.mQueue.offer(this.mBTbuffer
                            .toByteArray());
                }

                String frameHex = util.byteArray2Hex(mBTbuffer.toByteArray());
                // The buffer is reset only after the frame is queued, so the next read starts a
                // fresh frame.
                mBTbuffer.reset();
                Lw.WriteLog(owner.mContext, "READ：" + frameHex);
                L.e("READ:" + frameHex);
            }
        }
        catch (IOException e)
        {
            // A read failure, including cancel() closing the socket or the remote side closing
            // the stream, marks the link failed, drops all pending data and resumes listening if
            // enabled.
            owner.setState(8196);
            L.e("Connection Lost is:Connected socket failed-->read");
            mBTbuffer.reset();
            owner.ClearQueue();
            owner.startAcceptListen();
        }
    }

    public int write(byte[] data, int verifyMode)
    {
        // Returns 0 when the bytes were written and 9986 when the stream throws.
        int rst = 0;
        try
        {
            mBTbuffer.reset();
            owner.ClearQueue();
            // Set before the bytes are sent, so a quick reply is already framed in this mode.
            this.verifyMode = verifyMode;
            L.e("开始发送数据");
            this.mOutStream.write(data);
        }
        catch (IOException e)
        {
            L.e("Connected socket failed-->write");
            rst = 9986;
        }
        return rst;
    }
}
