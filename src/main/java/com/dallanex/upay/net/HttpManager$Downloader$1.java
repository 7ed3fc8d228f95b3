package com.dallanex.upay.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HttpManager$Downloader$1
    extends Handler
{

    final HttpManager$Downloader downloader;

    @Override
    public void handleMessage(Message msg)
    {
        downloader.processRequest((HttpManager.QueuedRequest)msg.obj);
        synchronized(downloader.owner)
        {
            downloader.owner.busyMask = downloader.owner.busyMask & ~(1 << downloader.index);
        }
    }

    HttpManager$Downloader$1(HttpManager$Downloader downloader, Looper looper)
    {
        super(looper);
        this.downloader = downloader;
    }
}
