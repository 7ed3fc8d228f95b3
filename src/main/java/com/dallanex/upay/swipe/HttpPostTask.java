/*
 * Background HTTP POST used by DeviceKeyUpdater for its sign-in, key and IC requests. The form
 * pairs captured at construction are sent to the payment URL as a GBK-encoded form. The response
 * body is read back as text, and that string becomes the task's result.
 */
package com.dallanex.upay.swipe;

import android.text.TextUtils;

import com.dallanex.upay.net.HttpClientHelper;
import com.dallanex.upay.util.AsyncTaskHelper;
import com.dallanex.upay.util.AsyncTaskHelper.UIThreadOperator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

class HttpPostTask extends AsyncTaskHelper {
    final DeviceKeyUpdater owner;
    final List requestPairs;

    HttpPostTask(DeviceKeyUpdater owner,
            UIThreadOperator uiOperator, List requestPairs) {
        super(uiOperator);
        this.owner = owner;
        this.requestPairs = requestPairs;
    }

    protected String doRequest(List... httpParams) {
        // Stays empty on a null response, a non-200 status, or a protocol or I/O exception.
        String result = "";
        try {
            HttpPost httpRequest = new HttpPost(
                    com.dallanex.upay.data.Constants.PAYURL);
            HttpEntity httpentity = new UrlEncodedFormEntity(
                    this.requestPairs, "GBK");
            httpRequest.setEntity(httpentity);
            HttpClientHelper httpClient = HttpClientHelper.getInstance("",
                    this.owner.activity);
            StringBuffer strbuf = new StringBuffer();
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if ((httpResponse != null)
                    && (200 == httpResponse.getStatusLine()
                            .getStatusCode())) {
                HttpEntity entity = httpResponse.getEntity();
                // The charset declared by the response is used; GBK is the fallback when none is
                // declared.
                String charset = EntityUtils.getContentCharSet(entity);
                if (TextUtils.isEmpty(charset)) {
                    charset = "GBK";
                }
                InputStreamReader isr = new InputStreamReader(
                        entity.getContent(), charset);
                try {
                    // Reads in 1024-char chunks until read returns -1, so a 2500-char body takes
                    // three reads: 1024, 1024 and 452.
                    char[] data = new char[1024];
                    int len = -1;
                    while ((len = isr.read(data, 0, data.length)) != -1) {
                        strbuf.append(data, 0, len);
                    }
                    result = strbuf.toString();
                } finally {
                    // Closes the reader even when a read throws; the exception then reaches the
                    // outer catch and an empty result is returned.
                    isr.close();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // AsyncTask entry point on the worker thread; it casts the parameters and delegates.
        return doRequest((List[]) params);
    }
}
