/*
 * Wraps an Apache HttpClient 4.5 client that pools http and https connections and applies fixed
 * connect, read and pool timeouts. execute reads each response body into memory and then closes
 * the response, so the pooled connection is freed before the caller looks at the result. Callers
 * either share one lazily built instance through getInstance, or build their own with newInstance
 * and release it with close.
 */
package com.dallanex.upay.net;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.upay.util.UmpLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 网络访问客户端（Apache HttpClient 4.5）
 * 连接池 + 超时设置；每次请求的响应内容读入内存后即释放连接，
 * 调用者未读完或未关闭响应也不会占住连接。
 */
public class HttpClientHelper {
	/** 连接超时（毫秒） */
	public static final int CONNECT_TIMEOUT = 20 * 1000;
	/** 读取超时（毫秒） */
	public static final int SOCKET_TIMEOUT = 30 * 1000;
	/** 从连接池取连接的超时（毫秒） */
	public static final int POOL_TIMEOUT = 20 * 1000;

	private static HttpClientHelper sharedInstance;

	private final CloseableHttpClient client;

	private HttpClientHelper(String userAgent) {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", SSLConnectionSocketFactory.getSocketFactory()).build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);
		// Allows at most 20 pooled connections in total and 10 to any one route. Past that, a
		// request waits up to POOL_TIMEOUT for a connection to free up.
		connManager.setMaxTotal(20);
		connManager.setDefaultMaxPerRoute(10);
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.setConnectionRequestTimeout(POOL_TIMEOUT)
				.build();
		HttpClientBuilder builder = HttpClientBuilder.create()
				.setConnectionManager(connManager)
				.setDefaultRequestConfig(config);
		// With a null or empty agent, the builder keeps HttpClient's own default User-Agent
		// header.
		if (!TextUtils.isEmpty(userAgent)) {
			builder.setUserAgent(userAgent);
		}
		client = builder.build();
	}

	/**
	 * 新建一个客户端，用完后调用 close()
	 * @param userAgent 为空时使用默认值
	 */
	public static HttpClientHelper newInstance(String userAgent, Context context) {
		return new HttpClientHelper(userAgent);
	}

	/**
	 * 取共用的客户端
	 */
	public static synchronized HttpClientHelper getInstance(String userAgent, Context context) {
		// Only the first call builds the shared client, so the userAgent passed on later calls has
		// no effect.
		if (sharedInstance == null) {
			sharedInstance = new HttpClientHelper(userAgent);
		}
		return sharedInstance;
	}

	/**
	 * 执行请求；返回的响应内容已读入内存，连接已释放
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		CloseableHttpResponse response = client.execute(request);
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// BufferedHttpEntity copies a streamed body into memory, so the body is still
				// readable after the response is closed below.
				response.setEntity(new BufferedHttpEntity(entity));
			}
		} finally {
			// Closing in finally frees the connection even when buffering throws, and that
			// IOException still reaches the caller.
			response.close();
		}
		return response;
	}

	public void close() {
		try {
			// A failure while closing is only logged; it is not passed to the caller.
			client.close();
		} catch (IOException e) {
			UmpLog.e("HttpClientHelper", "close: " + e);
		}
	}
}
