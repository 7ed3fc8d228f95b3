package com.dallanex.upay.net;

import android.os.Handler;

import java.util.ArrayList;

public class HttpManager$QueuedRequest
{

    public static final int requestTypeText = 1;
    public static final int requestTypeText_Get = 2;
    public static final int requestTypeImage = 3;
    final HttpManager owner;
    public String packageName;
    public int applicationId;
    public Object result;
    public String url;
    public int requestType;
    public ArrayList nameValuePairs;
    public Handler handler;
    public int requestId;
    public int retry;
    public NetOpTimes netOpTimes;
    public int selfTimes;
    public int selfGroup;

    public HttpManager$QueuedRequest(HttpManager httpmanager)
    {
        owner = httpmanager;
        retry = 0;
    }
}
