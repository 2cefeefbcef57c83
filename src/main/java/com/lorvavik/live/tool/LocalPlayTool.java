/*
 * Bridges the app and the page saved as android_js.html. getDataSource records live_url and
 * urlFlag. It then loads the saved page if the file is non-empty, and otherwise reports an empty
 * result at once. Page scripts call getLiveUrl to read the recorded URL, veryhdcurl to fetch other
 * URLs over HTTP, and playFinalUri to hand back a result. playFinalUri broadcasts
 * Android_JS_View.PLAYURLACTION with "url" and "urlFlag" extras. getDataSource must run before the
 * page's scripts call back, because those callbacks read the fields it sets.
 */
package com.lorvavik.live.tool;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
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

public class LocalPlayTool {

	public Context context = null;
	public String live_url = null;
	int urlFlag = 0;

	public LocalPlayTool(Context context) {
		this.context = context;
	}

	public void getDataSource(String live_url, int urlFlag, WebView webView) {
		this.urlFlag = urlFlag;

		this.live_url = live_url;
		String path = context.getFilesDir().getAbsolutePath() + File.separator
				+ "android_js.html";
		File Webfile = new File(path);

		// This uses the same path that Android_JS_View downloads into. The length check skips the
		// empty placeholder that Android_JS_View creates before its download finishes.
		if (Webfile.exists() && Webfile.length() > 0) {
			webView.loadUrl("file:///" + path);
		} else {
			// The broadcast is still sent, with an empty url, so listeners always hear back even
			// when no page is available.
			playFinalUri("");
		}

	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public String veryhdcurl(String link, String userAg) {
		String linkStr;
		// A null or blank user agent selects plain HttpURLConnection. Any other value goes through
		// HttpClient with that user agent. Both paths return null on failure.
		if (userAg == null || userAg.trim().equals("")) {
			linkStr = getInfoByHttpURLConn(link);
		} else {
			linkStr = getHttpClient(link, userAg);
		}

		return linkStr;
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void playFinalUri(String data) {

		// A null result sends nothing. An empty string is still broadcast.
		if (data != null) {
			 
			Intent intent = new Intent(Android_JS_View.PLAYURLACTION);
			intent.putExtra("url", data);
			intent.putExtra("urlFlag", urlFlag);
			context.sendBroadcast(intent);
		}
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public String getLiveUrl() {

		return live_url;
	}

	/**
	 * The body lines are joined with "\n", which normalizes line endings and drops the trailing
	 * newline. For example, "a\r\nb\n" becomes "a\nb". A non-200 answer, an empty body or an
	 * exception gives null.
	 */
	public String getInfoByHttpURLConn(String sURL) {
		HttpURLConnection urlConn = null;
		String resData = null;
		try {
			URL url = null;

			url = new URL(sURL);

			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setReadTimeout(10000);
			urlConn.setRequestProperty("Accept", "*/*");
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = urlConn.getInputStream();
				InputStreamReader read = new InputStreamReader(in);
				BufferedReader buff = new BufferedReader(read);
				String line;

				while ((line = buff.readLine()) != null) {
					resData = resData == null ? line : resData + "\n" + line;
				}
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {

			if (urlConn != null) {
				urlConn.disconnect();
			}
		}

		return resData != null ? resData : null;

	}

	/**
	 * Uses 8-second connect and socket timeouts, follows redirects and sends userAg as the
	 * User-Agent header. The body is returned only for status 200 and non-empty content.
	 * Everything else, including exceptions, gives null.
	 */
	public String getHttpClient(String url_str, String userAg) {

		try {
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
			HttpConnectionParams.setSoTimeout(httpParameters, 8000);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, userAg);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpGet httpRequest = new HttpGet(url_str);

			HttpResponse response = httpClient.execute(httpRequest);

			HttpEntity entity = response.getEntity();

			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(entity);

				if (strResult == null || strResult.equals("")) {
					return null;
				} else {

					return strResult;
				}

			} else {
				return null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

	}

}
