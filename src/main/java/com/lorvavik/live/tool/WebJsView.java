/*
 * A WebView that finds a live stream's playable address by running a downloaded HTML and
 * JavaScript page. init enables JavaScript, makes sure the cache file android_js.html exists in
 * app storage, and starts a thread that downloads DEFAULT_URL into it. JsTool.getDataSource stores
 * the live URL and loads the cached page, which reads the URL back through getLiveUrl, fetches
 * pages through veryhdcurl and reports through playFinalUri to the OnJsServiceListener. Script
 * reaches these methods only if a JsTool is the object passed to setLocalPlayTool.
 */
package com.lorvavik.live.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressLint("SetJavaScriptEnabled")
public class WebJsView extends WebView {

	/**
	 * saveData downloads this page into the local cache file.
	 */
	public static final String DEFAULT_URL = "http://api.proxyhost.example/Upload/live_proxy/proxy.html";
	public static final String DEFAULT_NAME = "android_js.html";
	private JsTool mJsTool = null;
	private Context mContext = null;
	/**
	 * Absolute path of the cached page, set again on each init call.
	 */
	public String mPath = "";
	private OnJsServiceListener mJsServiceListener = null;
	/**
	 * Live URL from the last getDataSource call, which script reads back through getLiveUrl.
	 */
	private String mLiveUrl = "";

	public WebJsView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void init() {
		mPath = mContext.getFilesDir().getAbsolutePath() + File.separator
				+ DEFAULT_NAME;

		getSettings().setJavaScriptEnabled(true);

		File file = new File(mPath);
		// An empty file is created when none exists; getDataSource treats a zero-length file as
		// not yet downloaded and reports failure.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The download runs on its own thread because Android forbids network access on the main
		// thread; until it finishes, the cache may be empty or hold the previous copy.
		LoadErrService errService = new LoadErrService();
		errService.start();
	}

	/**
	 * 注册JS接口
	 * 
	 * @param object
	 */
	public void setLocalPlayTool(Object object) {
		// Script sees the object under the name JavascriptInterface; on newer Android versions
		// only methods annotated @JavascriptInterface are exposed.
		addJavascriptInterface(object, "JavascriptInterface");
	}

	public JsTool getJsTool() {
		// Created lazily once and then reused, so every caller shares the same JsTool.
		if (mJsTool == null) {
			mJsTool = new JsTool();
		}
		return mJsTool;
	}

	public void setOnJsServiceListener(OnJsServiceListener onJsService) {
		mJsServiceListener = onJsService;
	}

	public interface OnJsServiceListener {
		/**
		 * 成功执行JS，获取播放地址
		 * 
		 * @param url
		 */
		public void onGetUrlSuccess(final String url);

		public void onGetFailure();
	}

	public class JsTool {

		public void getDataSource(String url, WebView web) {
			// Stored before the page loads, so the script can read it through getLiveUrl as soon
			// as it runs.
			mLiveUrl = url;

			String path = mContext.getFilesDir().getAbsolutePath()
					+ File.separator + DEFAULT_NAME;
			File Webfile = new File(path);
			if (Webfile.exists() && Webfile.length() > 0) {
				// Loads the cached copy, not DEFAULT_URL, so playback uses the last successful
				// download.
				web.loadUrl("file:///" + path);
			} else {
				if (mJsServiceListener != null) {
					mJsServiceListener.onGetFailure();
				}
			}
		}

		/**
		 * 供js调用访问网络
		 * 
		 * @param uri
		 * @param userAgent
		 * @return
		 */
		@JavascriptInterface
		public String veryhdcurl(String uri, String userAgent) {
			String str = null;
			// A non-blank userAgent selects the HttpClient path with that agent; otherwise a plain
			// HttpURLConnection GET is used, and both return null on failure.
			if (userAgent != null && !userAgent.trim().equals("")) {
				str = getHttpClient(uri, userAgent);
			} else {
				str = getInfoByHttpURLConn(uri);
			}
			return str;
		}

		/**
		 * 供JS回传最终播放地址
		 * 
		 * @param data
		 */
		@JavascriptInterface
		public void playFinalUri(final String data) {
			// Script calls this on the WebView's JavaScript bridge thread, so listeners must
			// switch to the UI thread before touching views; with no listener set, the result is
			// dropped.
			if (mJsServiceListener != null) {
				if (data != null && !data.equals("")) {
					mJsServiceListener.onGetUrlSuccess(data);
				} else {
					mJsServiceListener.onGetFailure();
				}
			}
		}

		@JavascriptInterface
		public String getLiveUrl() {
			return mLiveUrl;
		}

		public String getInfoByHttpURLConn(String url) {
			String info = null;
			HttpURLConnection coon = null;
			try {
				URL requetUrl = new URL(url);
				coon = (HttpURLConnection) requetUrl.openConnection();
				coon.setRequestMethod("GET");
				// Only a read timeout is set, so connecting waits as long as the default allows.
				coon.setReadTimeout(5000);
				coon.setRequestProperty("Accept", "*/*");

				if (coon.getResponseCode() == 200) {
					InputStream is = coon.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader bufr = new BufferedReader(isr);

					String temp;
					while ((temp = bufr.readLine()) != null) {
						// Lines are joined with "\n" and the last line ending is dropped, so
						// "a\nb\n" gives "a\nb"; an empty body leaves info null, and null is
						// returned.
						info = info == null ? temp : info + "\n" + temp;
					}
					is.close();

					if (info != null) {
						return info;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (coon != null) {
					coon.disconnect();
				}
			}
			return null;
		}

		/**
		 * Sends the same request as Utils.getHttpClient, but the user agent comes from the script
		 * and the method is not synchronized.
		 */
		public String getHttpClient(String url, String userAgent) {
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 8000);// 连接超时
				HttpConnectionParams.setSoTimeout(httpParams, 8000);// 请求超时
				HttpClientParams.setRedirecting(httpParams, true);
				HttpProtocolParams.setUserAgent(httpParams, userAgent);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpGet httpRequest = new HttpGet(url);
				HttpResponse httpReponse = httpClient.execute(httpRequest);
				HttpEntity httpEntity = httpReponse.getEntity();
				if (httpReponse.getStatusLine().getStatusCode() == 200) {
					String str = EntityUtils.toString(httpEntity);
					if (str != null && !str.equals("")) {
						return str;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class LoadErrService extends Thread {
		@Override
		public void run() {
			saveData(DEFAULT_URL);
		}
	}

	/**
	 * Copies the page in 1 KB chunks into DEFAULT_NAME in app-private storage, returning true only
	 * after status 200 and a full copy.
	 */
	private boolean saveData(String path) {
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			byte[] buffer = new byte[1024];
			int len = 0;

			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Accept", "*/*");

			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				// The cached script is replaced only once the new one is answered.
				fos = mContext.openFileOutput(DEFAULT_NAME, Context.MODE_PRIVATE);

				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				fos.close();

				in.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// On success the stream was already closed above; closing a FileOutputStream a second
			// time has no effect.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
