package com.dallanex.upay.net;

import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.dallanex.upay.util.UmpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class HttpManager$Downloader
    extends HandlerThread
{

    HttpClientHelper httpClient;
    final HttpManager owner;
    int index;

    public HttpManager$Downloader(HttpManager httpmanager, int index1)
    {
        super((new StringBuilder()).append("worker").append(index1).toString());
        owner = httpmanager;
        index = index1;
    }

    final void processRequest(HttpManager.QueuedRequest request)
    {
        HttpUriRequest actualRequest = null;
        boolean error = false;
        if(request.requestType == HttpManager.QueuedRequest.requestTypeText)
        {
            HttpPost postRequest = new HttpPost(request.url);
            try
            {
                postRequest.setEntity(new UrlEncodedFormEntity(request.nameValuePairs, "GBK"));
            }
            catch(UnsupportedEncodingException e)
            {
                error = true;
                Log.e("HttpManager", e.getMessage(), e);
            }
            actualRequest = postRequest;
        } else
        {
            actualRequest = new HttpGet(request.url);
        }
        if(!error && request.requestType == HttpManager.QueuedRequest.requestTypeText)
        {
            try
            {
                StringBuffer buffer = new StringBuffer();
                HttpResponse httpResponse = httpClient.execute(actualRequest);
                if(httpResponse == null)
                    return;
                HttpEntity entity = httpResponse.getEntity();
                String charset = EntityUtils.getContentCharSet(entity);
                charset = TextUtils.isEmpty(charset) ? "GBK" : charset;
                InputStreamReader isr = new InputStreamReader(entity.getContent(), charset);
                char chars[] = new char[1024];
                int ch;
                while((ch = isr.read(chars, 0, chars.length)) != -1)
                    buffer.append(chars, 0, ch);
                request.result = buffer.toString();
                isr.close();
            }
            catch(ClientProtocolException e)
            {
                error = true;
            }
            catch(IOException e)
            {
                error = true;
            }
        } else
        if(!error && request.requestType == HttpManager.QueuedRequest.requestTypeImage)
        {
            try
            {
                HttpResponse httpResponse = httpClient.execute(actualRequest);
                if(httpResponse == null)
                    return;
                InputStream input = httpResponse.getEntity().getContent();
                String fileName = ((BasicNameValuePair)request.nameValuePairs.get(0)).getValue();
                String dir = ((BasicNameValuePair)request.nameValuePairs.get(1)).getValue();
                File file = new File((new StringBuilder()).append(dir).append(fileName).toString());
                if(file.exists())
                    file.delete();
                file.createNewFile();
                FileOutputStream fos = null;
                fos = new FileOutputStream(file);
                byte buf[] = new byte[4096];
                int ch;
                while((ch = input.read(buf)) != -1)
                    fos.write(buf, 0, ch);
                input.close();
                fos.close();
                request.result = fileName;
            }
            catch(ClientProtocolException e)
            {
                error = true;
            }
            catch(IOException e)
            {
                error = true;
            }
            finally { }
        } else
        if(!error && request.requestType == HttpManager.QueuedRequest.requestTypeText_Get)
        {
            try
            {
                HttpEntity entity = httpClient.execute(actualRequest).getEntity();
                String charset = EntityUtils.getContentCharSet(entity);
                charset = TextUtils.isEmpty(charset) ? "GBK" : charset;
                request.result = EntityUtils.toString(entity, charset);
            }
            catch(ClientProtocolException e)
            {
                error = true;
            }
            catch(IOException e)
            {
                error = true;
            }
        } else
        {
            Log.e("HttpManager", (new StringBuilder()).append("Not defined requestType: ").append(request.requestType).toString());
            error = true;
        }
        if(request.netOpTimes != null && request.netOpTimes.shouldIgnore(request.selfTimes, request.selfGroup))
        {
            UmpLog.i((new StringBuilder()).append("\u7F51\u7EDC\u8BF7\u6C42\u8FD4\u56DE\u8BF7\u6C42ID\uFF1A").append(request.requestId).append("\u7B2C").append(request.selfTimes).append("\u6B21,\u7B2C").append(request.selfGroup).append("\u7EC4\u8BF7\u6C42\u4E0D\u54CD\u5E94\uFF0C\u6700\u540E\u4E00\u6B21\u7F16\u53F7").append(request.netOpTimes.lastNumber).toString());
            return;
        } else
        {
            UmpLog.i((new StringBuilder()).append("\u8FD4\u56DE\u7ED3\u679C\uFF0C\u5219\u5141\u8BB8\u4E0B\u4E00\u6B21\u76F8\u540C").append(request.requestId).append("\u7684\u8BF7\u6C42\u7B2C").append(request.selfGroup).append("\u7EC4\u8BF7\u6C42\u54CD\u5E94\uFF0C\u6700\u540E\u4E00\u6B21\u7F16\u53F7").append(request.netOpTimes.lastNumber).toString());
            request.netOpTimes.nextGroup();
            if(!error)
            {
                if(request.handler != null)
                    request.handler.sendMessage(request.handler.obtainMessage(1, request));
            } else
            if(request.retry > 0)
            {
                request.retry -= 1;
                owner.enqueueDelayed(request, 1000);
            } else
            if(request.handler != null)
            {
                synchronized(owner)
                {
                    if(owner.state.intValue() == 0)
                    {
                        owner.state = Integer.valueOf(1);
                        owner.pendingQueue.add(request);
                        request.handler.sendMessage(request.handler.obtainMessage(0, request));
                    } else
                    if(owner.state.intValue() == 1)
                    {
                        owner.pendingQueue.add(request);
                        request.handler.sendMessage(request.handler.obtainMessage(0, request));
                    } else
                    {
                        owner.enqueueDelayed(request, 3000);
                    }
                }
            }
        }
    }

    public void init()
    {
        httpClient = HttpClientHelper.newInstance("", owner.context);
        owner.workerHandlers[index] = new HttpManager$Downloader$1(this, getLooper());
    }
}
