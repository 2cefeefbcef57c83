/*
 * Static helpers shared by the live-TV screens. Several methods open a URL with fixed timeouts and
 * pass the stream to TelevitionXmlPull for parsing. Others read received or sent byte counts from
 * TrafficStats or from /proc files, and the rest show the error dialog or a custom toast, read the
 * package version, or fetch a page with Apache HttpClient. getHttpClientPlay chains getHttpClient
 * and getStringDownloadApkPath to save a fetched playlist to external storage. The static toast
 * field is the only shared state, and network failures are printed and turned into a fallback
 * value rather than thrown.
 */
package com.lorvavik.live.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.TrafficStats;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavik.live.bean.HuiboPlayState;
import com.lorvavik.live.bean.Programmes;
import com.lorvavik.live.bean.Television;
import com.lorvavik.live.xml.TelevitionXmlPull;
import com.nornevio.activity.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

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

public class Utils {
	/**
	 * Holds the toast now on screen so the next toast call can cancel it before showing a new one;
	 * only toast writes it.
	 */
	static Toast mToast = null;
	/**
	 * isMstar accepts any Build.MODEL that contains one of these substrings, so adding an entry
	 * widens the match.
	 */
	public static final String[] Mstar_Version = new String[] { "9180" };
	
	/**
	 * 解析外网添加的台
	 * 
	 * @param webPath
	 * @return
	 */
	public static ArrayList<Television> parseData(String webPath) {
		InputStream inputStream = null;
		try {
			// trim removes stray whitespace around the address; a null webPath throws
			// NullPointerException, which the catch below turns into a null result.
			URL url = new URL(webPath.trim());
			URLConnection connect = url.openConnection();
			// Both limits are 20,000 ms, so a dead host can block the caller about 20 s to connect
			// plus 20 s for each stalled read.
			connect.setConnectTimeout(20000);
			connect.setReadTimeout(20000);
			inputStream = connect.getInputStream();
			// The parser reads the stream before the finally block closes it, so it must consume
			// everything it needs within this call.
			return TelevitionXmlPull.parseTelevisionInfo(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on any failure, such as a malformed URL, a timeout or a parse error, so callers
		// must check for null.
		return null;
	}

	/*
	 * 获取默认播放地址
	 */
	public static String getDefaultUrl(String webPath) {
		MyLog.i("getDefultUrl");
		try {
			URL url = new URL(webPath.trim());
			URLConnection connect = url.openConnection();
			connect.setConnectTimeout(20000);
			connect.setReadTimeout(20000);
			return TelevitionXmlPull.getDefaultPlayUrl(connect.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failure is signalled by an empty string here, not by null as in parseData.
		return "";
	}

	/**
	 * 获取应用程序的流量
	 * 
	 * @param context
	 * @return
	 */
	public static long getApplicationFlow(Context context) {
		long rx = 0;
		PackageManager pm = context.getPackageManager();
		try {
			// The lookup uses the context's own package name, so the uid is this app's; only uid
			// is read from the result.
			ApplicationInfo me = pm.getApplicationInfo(
					context.getPackageName(), 1);
			int uid = me.uid;
			MyLog.i("uid--:" + uid);
			// If the lookup throws, rx stays 0 and that is returned as the count.
			rx = TrafficStats.getUidRxBytes(uid);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return rx;
	}

	/**
	 * 获取手机的总流量
	 * 
	 * @param context
	 * @return
	 */
	public static long getPhongFlow(Context context) {
		// The context is not read; the value is the device-wide received byte count from
		// TrafficStats.
		return TrafficStats.getTotalRxBytes();
	}

	/**
	 * 获取版本
	 * 
	 * @param context
	 * @return
	 */
	public static String getVision(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Empty when the package lookup fails; versionName can also be null when the manifest
		// declares none.
		return version;
	}

	/**
	 * 对话框
	 * 
	 * @param activity
	 */
	public static void netConnectError(final Activity activity) {
		// The listener handed to the dialog finishes the passed activity, so acting on this error
		// closes the screen.
		MyDialog mydialog = new MyDialog(activity, R.style.mydialog);
		mydialog.setContentView(R.layout.mydialog);
		mydialog.setMyTitle(activity.getResources().getString(
				R.string.mydialog_reminds));
		mydialog.setMyMessage(activity.getResources().getString(
				R.string.web_error));
		mydialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		mydialog.show();
	}

	/**
	 * 弹出Toast
	 * 
	 * @param 上下文
	 * @param 信息
	 * @param 显示时间
	 */
	public static void toast(final Context context, final String msg,
			final int duration) {
		// Cancelling the previous toast first stops messages from queuing up when toast is called
		// repeatedly.
		if (mToast != null) {
			mToast.cancel();
		}
		// The toast uses a custom layout, and the message goes into its tv_toast_msg text view.
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast,
				null);
		TextView tv_toast_msg = (TextView) view.findViewById(R.id.tv_toast_msg);
		tv_toast_msg.setText(msg);
		mToast = new Toast(context);
		mToast.setView(view);
		// duration goes straight to Toast, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		mToast.setDuration(duration);
		mToast.show();
	}

	/**
	 * 
	 * 获取节目预告
	 * 
	 * @param webPath
	 * @return Programmes
	 */
	public static ArrayList<Programmes> getProgrammes(String webPath) {
		// Starts as an empty list, so a malformed URL or I/O failure returns an empty list; on
		// success the parser's list replaces it.
		ArrayList<Programmes> programmes = new ArrayList<Programmes>();
		try {
			URL url = new URL(webPath.trim());
			URLConnection connect = url.openConnection();
			// One-second limits keep the programme guide from stalling the caller; a slow server
			// yields an empty list.
			connect.setConnectTimeout(1000);
			connect.setReadTimeout(1000);
			programmes = TelevitionXmlPull.parseProgrammes(connect
					.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return programmes;
	}

	/**
	 * 用HttpClient请求地址
	 * 
	 * @param url
	 * @return 返回内容，失败或为空时返回null
	 */
	public static synchronized String getHttpClient(String url) {
		// As a static synchronized method it locks Utils.class, so this method and
		// getHttpClientPlay, which calls it under the same reentrant lock, never run two requests
		// at once.
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Eight-second connect and socket timeouts; redirects are followed, so the body of the
			// final target is returned.
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);// 连接超时
			HttpConnectionParams.setSoTimeout(httpParams, 8000);// 请求超时
			HttpClientParams.setRedirecting(httpParams, true);
			String userAgent = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
			HttpProtocolParams.setUserAgent(httpParams, userAgent);
			// A new client is built on each call, so no connections or cookies carry over between
			// requests.
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpReponse = httpClient.execute(httpRequest);
			HttpEntity httpEntity = httpReponse.getEntity();
			// Only status 200 with a non-empty body counts as success; any other status, an empty
			// body or an exception returns null.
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

	/**
	 * 获取本机内存卡的存储路径
	 */
	public static String getStringDownloadApkPath(Context context) {
		String fdownloadpath = null;
		// Returns null when external storage is not mounted, otherwise the storage root plus
		// "/botv/", whose trailing slash lets callers append a file name directly.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			fdownloadpath = sdDir.toString() + "/botv/";
		}
		return fdownloadpath;
	}

	/**
	 * 
	 * @param url
	 *            连接地址
	 * @param context
	 * @return 返回存在手机的文件地址
	 */
	public static synchronized String getHttpClientPlay(String url,
			Context context) {
		// Holds the path of the written playlist, or null if the fetch returned nothing, storage
		// is unmounted or any step threw.
		String fapkpath = null;
		try {
			String ns = getHttpClient(url);
			if (ns != null && !ns.equals("")) {
				String spath = getStringDownloadApkPath(context);
				if (spath != null) {
					// The file name is the current time in milliseconds plus ".m3u8"; for example,
					// a clock value of 1234 gives ".../botv/1234.m3u8".
					fapkpath = spath + System.currentTimeMillis() + ".m3u8";
					File sdcardFile = new File(spath);
					if (!sdcardFile.exists()) {
						sdcardFile.mkdirs();// 创建文件夹
					}
					// 更改限定权
					sdcardFile.setReadable(true, false);
					// Passing false as the second argument grants read and write to every user,
					// not only the owner, so other processes can open files here.
					sdcardFile.setWritable(true, false);
					if (sdcardFile.exists()) {
						// Every existing file in the folder is deleted, so after each call only
						// the newest playlist remains there.
						File file[] = sdcardFile.listFiles();
						for (int i = 0; i < file.length; i++) {
							file[i].delete();
						}
					}

					File playFile = new File(fapkpath);
					if (playFile.exists()) {
						playFile.delete();
					}
					playFile.createNewFile();
					playFile.setReadable(true, false);
					playFile.setWritable(true, false);
					FileOutputStream fosfrom = new FileOutputStream(playFile);
					// getBytes encodes with the platform default charset, and the whole body is
					// written in one call.
					fosfrom.write(ns.getBytes());
					fosfrom.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure after the path was chosen resets the result to null, so the caller never
			// receives the path of a write that threw.
			fapkpath = null;
		}
		return fapkpath;
	}

	/**
	 * @return boolean (这个板子是否是Mstar的版本)
	 */
	public static boolean isMstar() {

		try {
			// The model is matched by substring, so a model name that contains "9180" anywhere
			// returns true.
			String moder = android.os.Build.MODEL;
			for (int i = 0; i < Mstar_Version.length; i++) {
				if (moder.contains(Mstar_Version[i])) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;

	}

	/**
	 * 获取汇博的线路地址
	 */
	public static HuiboPlayState getHuiboUrls(String webPath) {
		// Stays null unless both the fetch and the parse succeed within the five-second limits.
		HuiboPlayState huibo=null;
		try {
			URL url = new URL(webPath.trim());
			URLConnection connect = url.openConnection();
			connect.setConnectTimeout(5000);
			connect.setReadTimeout(5000);
			huibo = TelevitionXmlPull.getHuiboUrls(connect.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return huibo;
	}
	/**
	 * Adds up received bytes over interfaces whose names start with rmnet, eth or wlan by reading
	 * /proc/net/dev, and returns -1 if the file cannot be read.
	 */
	public static long getTotalReceivedBytes() {  
		  
        try {  
            String line;  
            String[] segs;  
            long tmp;  
            long result = 0;  
            FileReader fr = new FileReader("/proc/net/dev");  
            BufferedReader in = new BufferedReader(fr, 512);  
            while ((line = in.readLine()) != null) {  
                line = line.trim();  
                // Header lines and any interface with another prefix, such as lo, are skipped
                // here.
                if (!(line.startsWith("rmnet") || line.startsWith("eth") || line.startsWith("wlan"))) {  
                    continue;  
                }  
                // 取接口名后的第一个数字，即接收字节数
                segs = line.split(":")[1].split(" ");  
                // The fields after the colon are separated by runs of spaces, so split yields
                // empty strings that fail to parse; the first field that parses is the received
                // byte count, added once before break. For example, "wlan0: 1234 56 ..." adds
                // 1234.
                for (int i = 0; i < segs.length; i++) {  
                    try {  
                        tmp = Long.parseLong(segs[i]);  
                        result += tmp;  
                        break;  
                    } catch (Exception e) {  
                    }  
                }  
            }  
            in.close();
            return result;  
        } catch (IOException e) {  
            return -1;  
        }  
    }  
	 /**
	  * Reads this uid's TCP received-byte counter from its /proc/uid_stat file and returns 0 when
	  * the file is missing or cannot be read.
	  */
	 public static long getAppReceivedFlow(int uid)  
	    {  
	        long f = 0;  
	        try  
	        {  
	            String path = "/proc/uid_stat/" + uid + "/tcp_rcv";  
	            FileReader reader = new FileReader(path);  
	            // One read of up to 56 chars is taken as the whole value, and trim strips the
	            // trailing newline before parsing.
	            char[] strings = new char[56];  
	            int len = reader.read(strings);  
	            reader.close();
	            if(len!=-1){  
	                String s = String.valueOf(strings,0,len);  
	                f = Long.parseLong(s.trim());  
	            }  
	        }  
	        catch (FileNotFoundException e)  
	        {  
	        	e.printStackTrace();
	        }  
	        catch (IOException e)  
	        {  
	        	e.printStackTrace();
	        }  
	        return f;  
	    }  
	  
	    /**
	     * Works like getAppReceivedFlow but reads the tcp_snd counter, the bytes sent.
	     */
	    public static long getAppSndFlow(int uid)  
	    {  
	        long f = 0;  
	        try  
	        {  
	            String path = "/proc/uid_stat/" + uid + "/tcp_snd";  
	            FileReader reader = new FileReader(path);  
	            char[] strings = new char[56];  
	            int len = reader.read(strings);  
	            reader.close();
	            if(len!=-1){  
	                String s = String.valueOf(strings,0,len);  
	                f = Long.parseLong(s.trim());  
	            }  
	        }  
	        catch (FileNotFoundException e)  
	        {  
	        	e.printStackTrace();
	        }  
	        catch (IOException e)  
	        {  
	        	e.printStackTrace();
	        }  
	        return f;  
	    }  
	      
	    public static int getAppUid(Context context)   
	    {  
	        // Stays -1 if the lookup fails; getAppReceivedFlow and getAppSndFlow would then open
	        // /proc/uid_stat/-1, fail to find it and return 0.
	        int uid = -1;  
	        try  
	        {  
	            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 1);  
	            uid = info.uid;  
	        }  
	        catch (NameNotFoundException e)  
	        {  
	        	e.printStackTrace();
	        }  
	        return uid;  
	    }  
	    
}
