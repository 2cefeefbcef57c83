/*
 * A WebView with JavaScript turned on that also keeps a local copy of an HTML page. Constructing
 * it starts a background thread that fetches DEFAULT_URL and writes the page to the app-private
 * file android_js.html. LocalPlayTool later loads that file into a WebView. setmLocalPlayTool
 * exposes a LocalPlayTool to the page's scripts. isSaveDone becomes true only after a download
 * with status 200 has been fully written.
 */
package com.lorvavik.live.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class Android_JS_View extends WebView {

	public static final String TAG = "Android_JS_View";
	public File Webfile = null;
	public String temp = null;
	public String notif = null;
	public Context context = null;
	public String path = null;
	public Thread saveThread = null;
	public boolean isdone = false;
	public boolean isSaveDone = false;
	public static final String DEFAULT_NAME = "android_js.html";
	public static final String DEFAULT_URL = "http://qqyun.veryhd.net/Upload/live_proxy/proxy.html";
	public static final boolean IS_UPDATE=false;
	public static final String PLAYURLACTION="live.local.palyurl.action"; 
		
	/**
	 * The order matters. init must run first because path stays null until init sets it.
	 * saveThread must exist before getAndSave, because getAndSave starts it.
	 */
	public Android_JS_View(Context context) {
		super(context);
		this.context = context;
		init();
		saveThread = new Thread(new Runnable() {

			@Override
			public void run() {

				isSaveDone = saveData(DEFAULT_URL);
			}
		});

		getAndSave(DEFAULT_URL, false);
	}

	private void getAndSave(String url, boolean b) {

		// An empty placeholder file is created when none exists. LocalPlayTool needs a length
		// above zero, so it still treats this placeholder as missing until the download fills it.
		Webfile = new File(path);
		try {
			if (!Webfile.exists()){			
				Webfile.createNewFile();				
			}
			// A Thread can be started only once, so a second call to getAndSave on the same view
			// would throw IllegalThreadStateException.
			saveThread.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
	}

	private void init() {

		path = context.getFilesDir().getAbsolutePath() + File.separator
				+ DEFAULT_NAME;
		WebSettings ws = getSettings();
		ws.setJavaScriptEnabled(true);

	}
	
	public void setmLocalPlayTool(LocalPlayTool localPlayTool){
		
		
		
		// Page scripts reach the LocalPlayTool methods marked @JavascriptInterface through a
		// global object with this name.
		addJavascriptInterface(localPlayTool,
				"JavascriptInterface");
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes the input stream
	 * and returns every byte read.
	 */
	public byte[] readInputStream(InputStream inStream) throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();

		byte[] result = outStream.toByteArray();
		outStream.close();

		return result;
	}

	/**
	 * Returns true only when the server answers 200 and the whole body has been copied. A non-200
	 * answer or any exception returns false. The connection is disconnected in every case.
	 */
	private boolean saveData(String sURL) {
		HttpURLConnection urlConn = null;
		FileOutputStream out = null;
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			URL url = new URL(sURL);
			 
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			// The read timeout is 10 seconds. No connect timeout is set here.
			urlConn.setReadTimeout(10000);
			urlConn.setRequestProperty("Accept", "*/*");
			System.out.println("urlConn.getResponseCode() == "
					+ urlConn.getResponseCode());
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				System.out.println("re load-----");
				InputStream in = urlConn.getInputStream();
				// The saved page is replaced only once the new one is answered.
				out = context.openFileOutput(DEFAULT_NAME, Context.MODE_PRIVATE);
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}

				out.flush();
				out.close();
				in.close();
			} else{
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(urlConn!=null){
				urlConn.disconnect();
			}
		}
		
		return true;
	}

}
