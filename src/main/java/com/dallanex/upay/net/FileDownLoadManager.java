/*
 * Downloads one URL, passed as the first execute argument, into the file at filePath on a
 * background AsyncTask thread, then reports the outcome to the caller's Handler. doInBackground,
 * onProgressUpdate and onPostExecute each forward to download, reportProgress and
 * onDownloadFinished. download first opens a plain URLConnection only to read the content length.
 * It then fetches the body separately with HttpClientHelper and streams it to disk in 4096-byte
 * chunks. Along the way it publishes percentages that reach the optional IUpdatePercent listener
 * on the UI thread.
 */
package com.dallanex.upay.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dallanex.upay.data.UmpConstants;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.UmpLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class FileDownLoadManager extends AsyncTask<String, Integer, Boolean> {

	private String filePath;
	private Context context;
	public static final String TAG = "FileDownLoadManager";
	public static final int BUFFER_SIZE = 4096;
	/**
	 * Second stream on the same file, opened after the first chunk is written; its available()
	 * count is the numerator of each progress value.
	 */
	private FileInputStream fileInput;
	/**
	 * Set from the first connection; when the server sends no length it is not positive, and no
	 * progress is published.
	 */
	private int contentLength=0;
	private IUpdatePercent percentListener;
	private Handler handler;
	public FileDownLoadManager(Context context, String filePath, IUpdatePercent listener, Handler handler) {
		this.context = context;
		this.filePath = filePath;
		this.percentListener = listener;
		this.handler = handler;
	}

	protected void onDownloadFinished(Boolean result) {
		if(result){
			handler.sendEmptyMessage(UmpConstants.FILE_DOWNLOAD_SUCCESSED);
		}else{
			handler.sendEmptyMessage(UmpConstants.FILE_DOWNLOAD_FAILED);
			// On failure the toast appears only when no network is available, so a bad status or a
			// file error produces just the FAILED message.
			if(!GlobalUtil.isNetAvailable(context)){
				GlobalUtil.showToast(context, "网络错误，请检查网络设置!");
			}
		}
		super.onPostExecute(result);
	}

	protected void reportProgress(Integer... values) {
		if(percentListener!=null){
			// Only the first progress value is passed on.
			percentListener.updatePercent(values[0]);
		}
		super.onProgressUpdate(values);
	}

	protected Boolean download(String... params) {
		URL u;
		URLConnection uc = null;
		try {
			u = new URL(params[0]);
			uc = u.openConnection();
			// Asking for identity encoding keeps the server from compressing, so the reported
			// length is that of the uncompressed body.
			uc.setRequestProperty("Accept-Encoding", "identity");
			contentLength = uc.getContentLength();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		HttpClientHelper httpClient = null;
		HttpResponse response;
		FileOutputStream fos = null;
		try {
			httpClient = HttpClientHelper.newInstance(null, context);
			HttpGet httpGet = new HttpGet(params[0]);
			response = executeRequest(httpClient, httpGet);
			// Any status other than 200 fails before the target file is created or opened.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return false;
			}
			File file = new File(filePath);
			// createNewFile leaves an existing file in place, and the FileOutputStream then
			// truncates it, so an earlier partial file is overwritten.
			file.createNewFile();
			fos = new FileOutputStream(file);
			InputStream is = getContent(response);
			byte[] buf = new byte[BUFFER_SIZE];
			int ch = -1;
			while ((ch = is.read(buf)) != -1) {
				fos.write(buf, 0, ch);
				if(fileInput==null){
					fileInput = new FileInputStream(file);
				}
				if (contentLength > 0) {
					// Example: 2048 bytes available of an 8192-byte length gives 2048*100/8192 =
					// 25; integer division truncates.
					publishProgress(fileInput.available()*100/contentLength);
				}
			}
			return true;
		} catch (Exception e) {
			UmpLog.i("下载失败，网络异常");
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					// fileInput is closed only when fos was opened, since both closes sit inside
					// this check.
					if(fileInput!=null) fileInput.close();
					fos.close();
				} catch (IOException e) {
					Log.v(TAG,"exception when closing the file after download : "+e);
				}
			}
			if (httpClient != null) {
				httpClient.close();
			}
		}
	}

	private InputStream getContent(HttpResponse response) throws IOException {
		InputStream content = null;
		try {
			content = response.getEntity().getContent();
		} catch (IOException e) {
			throw new IOException("while getting entity: " + e.toString());
		}
		return content;
	}

	private HttpResponse executeRequest(HttpClientHelper httpClient, HttpGet httpRequest) throws IOException {
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpRequest);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("while trying to execute request: " + e.toString());
		} catch (IOException e) {
			throw new IOException("while trying to execute request: " + e.toString());
		}
		return response;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return download(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}
}
