package com.dallanex.upay.net;

import android.os.HandlerThread;
import android.os.Message;

class HttpManager$Dispatcher
    extends HandlerThread
{

    final HttpManager owner;

    public HttpManager$Dispatcher(HttpManager httpmanager)
    {
        super("dispatcher");
        owner = httpmanager;
    }

    final void dispatch(Message message)
    {
        // 1234 消息用于重置请求失败状态
        if(message.what == 1234)
            synchronized(owner)
            {
                owner.state = Integer.valueOf(0);
            }
        else
        if(owner.busyMask != 63)
        {
            int workerIndex = -1;
            for(int c = 0; c < 6; c++)
            {
                if((owner.busyMask & (1 << c)) != 0)
                    continue;
                workerIndex = c;
                break;
            }

            synchronized(owner)
            {
                owner.busyMask = owner.busyMask | (1 << workerIndex);
            }
            Message message2 = Message.obtain();
            message2.obj = message.obj;
            owner.workerHandlers[workerIndex].sendMessage(message2);
        } else
        {
            Message message2 = Message.obtain();
            message2.obj = message.obj;
            owner.dispatchHandler.sendMessageDelayed(message2, 1000L);
        }
    }

    public void init()
    {
        owner.dispatchHandler = new HttpManager$Dispatcher$1(this, getLooper());
    }
}
