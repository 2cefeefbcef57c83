/*
 * Static helpers for the app: console logging, formatting a millisecond span as a clock time,
 * showing a toast with a custom layout, fetching a replay XML feed and SAX-parsing it into a
 * DataSet, checking or resolving a URL, and naming the weekday of a month-day string. The network
 * helpers block the calling thread for up to their timeouts, and each catches exceptions and
 * returns a fallback value instead of throwing.
 */
package com.nornevio.xmlpull;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevio.activity.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class Util {
	/************************* 通常方法 *****************************/
	public static void printMsg(String context, String flag, String msg) {
		System.out.println(context + "-----" + flag + "----->" + msg);
	}

	/**
	 * 时间戳轉化
	 * 
	 * @param time
	 * @return
	 */
	public static String timeToStr(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"HH:mm:ss");
		// Formatting in GMT keeps the local zone offset out, so the value reads as a duration:
		// 3723000 ms gives 01:02:03, and because HH wraps after a day, 90000000 ms (25 h) gives
		// 01:00:00.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(time);
	}
	/**
	 * 显示自定义Toast
	 * 
	 * @param context
	 * @param msg
	 * @param xOffset
	 * @param yOffSet
	 * @param isHitPosition
	 */
	public static void Toast_MSG(Context context, String msg,int xOffset, int yOffSet,boolean isHitPosition) {
		Toast toa = new Toast(context);
		// When isHitPosition is true the toast keeps the platform default position and both
		// offsets are ignored.
		if (!isHitPosition) {
			toa.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, xOffset, yOffSet);
		}
		toa.setDuration(Toast.LENGTH_SHORT);
		
		View tView = LayoutInflater.from(context).inflate(R.layout.msg_toast,null);
		
		TextView tvmsg = (TextView) tView.findViewById(R.id.msg_toast_text);
		
		tvmsg.setText(msg);
		toa.setView(tView);
		toa.show();
	}

	/**
	 * 从网上获取数据并解析
	 */
	public static DataSet getDataSet(Context context, String webpath) {
		// Stays null when the URL is malformed, the connection or read times out (30 s and 40 s),
		// or the parse fails; the try-with-resources closes the stream in every case.
		DataSet dataSet = null;
		try {
			Util.printMsg("Util", "网上获取数据", webpath);
			URL url = new URL(webpath.trim());
			URLConnection urlc = url.openConnection();
			urlc.setConnectTimeout(30000);
			urlc.setReadTimeout(40000);
			// 使用IO流获取数据
			try (InputStream inputstream = urlc.getInputStream()) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				DataSetXML handler = new DataSetXML();
				sp.parse(inputstream, handler);
				dataSet = handler.getDataSet();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataSet = null;
		}
		return dataSet;
	}

	/**
	 * 检查地址是否可用，不可用时返回null
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String UpdateUrl(String urlPath) {
		String result = null;
		try {
			URL url = new URL(urlPath);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection)
						.setInstanceFollowRedirects(false);
			}
			// This cast runs even for a non-HTTP URL; the ClassCastException that follows is
			// caught and gives null, as do 3 s timeouts and malformed URLs.
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			// Only 601, 404 and 405 count as unusable; because redirects are not followed, a 301
			// or 302 still returns urlPath as usable.
			if (responseCode == 601 || responseCode == 404 || responseCode == 405) {
				httpConnection.disconnect();
				return result;
			} else {
				httpConnection.disconnect();
				result = urlPath;
				return result;
			}
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * 自动跳到真正网址
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String getRedirectUrl(String urlPath) {
		HttpURLConnection connection;
		try {
			URL url = new URL(urlPath);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			// Redirects are turned off so that the 301 or 302 status and its Location header can
			// be read here; only one hop is resolved, any other status or any exception returns
			// the input unchanged, and a redirect without a Location header returns null.
			connection.setInstanceFollowRedirects(false);
			if (connection.getResponseCode() == 301) {
				urlPath = connection.getHeaderField("Location");
			} else if (connection.getResponseCode() == 302) {
				urlPath = connection.getHeaderField("Location");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlPath;
	}

	/**
	 * 获取星期几
	 * 
	 * @return
	 */
	public static String getWeek(String mystring, String showweek,
			Context context) {
		Calendar ca = Calendar.getInstance(); // 得到一个Calendar的实例
		Calendar cal = Calendar.getInstance(); // 得到当前日期
		// 跨年时，如果当前是1月，请求12月的列表，年份需要调整
		if (Integer.parseInt(showweek.substring(0, 2)) == 1
				&& Integer.parseInt(mystring.substring(0, 2)) == 12) {
			ca.set(cal.get(Calendar.YEAR) - 1,
					Integer.parseInt(mystring.substring(0, 2)) - 1,
					Integer.parseInt(mystring.substring(3, 5))); // 设置时间,当前时间不用设置
		} else if (Integer.parseInt(showweek.substring(0, 2)) == 12
				&& Integer.parseInt(mystring.substring(0, 2)) == 1) {
			// 跨年时，如果当前是12月，请求1月的列表，是下一年
			ca.set(cal.get(Calendar.YEAR) + 1,
					Integer.parseInt(mystring.substring(0, 2)) - 1,
					Integer.parseInt(mystring.substring(3, 5)));
		} else {
			ca.set(cal.get(Calendar.YEAR),
					Integer.parseInt(mystring.substring(0, 2)) - 1,
					Integer.parseInt(mystring.substring(3, 5))); // 设置时间,当前时间不用设置
		}
		String mytime;
		// Maps the weekday to the string resources day_1 to day_7, with Sunday as day_7.
		switch (ca.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			mytime = context.getString(R.string.day_7);
			break;
		case Calendar.MONDAY:
			mytime = context.getString(R.string.day_1);
			break;
		case Calendar.TUESDAY:
			mytime = context.getString(R.string.day_2);
			break;
		case Calendar.WEDNESDAY:
			mytime = context.getString(R.string.day_3);
			break;
		case Calendar.THURSDAY:
			mytime = context.getString(R.string.day_4);
			break;
		case Calendar.FRIDAY:
			mytime = context.getString(R.string.day_5);
			break;
		case Calendar.SATURDAY:
			mytime = context.getString(R.string.day_6);
			break;
		default:
			mytime = null;
			break;
		}
		return mytime;
	}
}
