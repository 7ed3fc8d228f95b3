package com.dallanex.upay.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HttpManager$Dispatcher$1
    extends Handler
{

    final HttpManager$Dispatcher dispatcher;

    @Override
    public void handleMessage(Message msg)
    {
        dispatcher.dispatch(msg);
    }

    HttpManager$Dispatcher$1(HttpManager$Dispatcher dispatcher, Looper looper)
    {
        super(looper);
        this.dispatcher = dispatcher;
    }
}
