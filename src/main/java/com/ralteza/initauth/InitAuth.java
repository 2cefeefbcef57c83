/*
 * Builds a query from the package name, device model, app version and eth0 MAC address, then on a
 * background thread fetches an XML reply from a server and parses it into the authInfo map. getImg
 * is the entry point: it returns a cached splash bitmap if one was fully written, and in either
 * case starts getInfo. getInfo may start a further thread that downloads a newer image through
 * saveImg and writeFromInput, which record file name, version and completion flag in the
 * "initAuth" preferences. It then posts message 2 to mHandler, which hands the reply's version,
 * tip and download URL to UpgradeProject.
 */
package com.ralteza.initauth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class InitAuth {

    private String imgUrl = "http://c.hiphotos.baidu.com/album/w%3D2048/sign=d3b54d80267f9e2f70351a082b08e824/21a4462309f79052ea1cb8580df3d7ca7bcbd551.jpg";
    private Context mContext = null;
    private String packageName;
    /**
     * Defaults to the device model and is replaced by an empty string if null.
     */
    private String oemId = Build.MODEL;
    private String baseUrl = "http://auth.example/auth.php";

    /**
     * Stays null if the constructor fails before building it, and getImg then skips the server
     * request.
     */
    private String queryUrl;
    /**
     * Replaced as a whole by each parse, then read by the image download and by mHandler.
     */
    private HashMap<String, String> authInfo = new HashMap<String, String>();
    private String FILESPATH;
    private static final String loadImgName = "load";
    /**
     * The extension cut from the download URL, so the saved file is "load" plus for example
     * ".jpg".
     */
    private String loadImgType;
    private String macStr;

    private SharedPreferences setting;
    /**
     * Read once at construction, so later writes to the preference do not change it.
     */
    private Boolean isComplete ;

    public InitAuth(Context context) {
        // Any failure here, such as a package lookup error, is only printed and leaves queryUrl
        // null.
        try {
        	System.out.println("kai-----iniauth");
            this.mContext = context;
            FILESPATH = mContext.getFilesDir().getPath() + "/" + "initauth" + "/";
            File destDir = new File(FILESPATH);
            // Creates the directory on first use and makes it readable and writable by all users.
            if( destDir== null || !destDir.exists() ) {
            	destDir.mkdirs();
            	destDir.setReadable(true, false);
				destDir.setWritable(true, false);
            }
			System.out.println("kai-----1111");
            setting = context.getSharedPreferences("initAuth", Context.MODE_PRIVATE);
            isComplete = setting.getBoolean("isComplete", false);
            macStr = getMac();

            packageName = context.getPackageName();
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String version = packInfo.versionName;
			System.out.println("kai-----2222222");
			System.out.println("kai---packageName="+packageName);
			System.out.println("kai---oemId="+oemId);
			System.out.println("kai---version="+version);
			System.out.println("kai---macStr="+macStr);

            // URLEncoder.encode throws on null, so missing values are sent as empty parameters.
            if (macStr == null) {
                macStr = "";
            }

            if (oemId == null) {
                oemId = "";
            }

            // For model "Box 1" and MAC "00:11" the query holds oemid=Box+1 and mac=00%3A11.
            queryUrl = baseUrl
                    + "?pn="
                    + URLEncoder.encode(packageName,"UTF-8")
                    + "&oemid="
                    + URLEncoder.encode(oemId,"UTF-8")
                    + "&ver="
                    + URLEncoder.encode(version,"UTF-8")
                    + "&mac="
                    + URLEncoder.encode(macStr,"UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
		System.out.println("kai-----333333");
    }

    /**
     * get auth info from server
     */
    private void getInfo() {

        // Runs on a worker thread; a failed fetch makes readData return null, parsing then throws,
        // and message 2 is never sent.
        try {

            InputStream xmlStream = readData(queryUrl);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser may not support these features
            }
            SAXParser parser = factory.newSAXParser();
            AuthHandler handler = new AuthHandler();
            parser.parse(xmlStream, handler);
            xmlStream.close();
            authInfo = handler.getInfo();

            // A non-numeric imgVer makes parseInt throw, which is caught below and also skips
            // message 2.
            if (authInfo.get("imgVer") != null ) {

                int imgVer = Integer.parseInt(authInfo.get("imgVer"));
                int lastVer = Integer.parseInt(setting.getString("imgVer", "0"));

                System.out.println("kai--imgVer=" + imgVer + "---lastVer="
                        + lastVer);

                		// With no stored version the default "0" applies, so a server imgVer of 3
                		// triggers a download, and a later reply of 3 does not.
                		if( imgVer > lastVer ) 
             			{    
                  			 // The download runs on its own thread so the upgrade message is sent
                  			 // without waiting for it.
                  			 new Thread(new Runnable() {
                			  @Override
                			  public void run() {
                					  saveImg();
                			  }
                		  }).start();
                		}
            }

            // The Handler was created on the thread that built this object, so handleMessage runs
            // there rather than on the worker.
            mHandler.sendEmptyMessage(2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * show init loading image
     */
    public Bitmap getImg() {

        // Returns null when no complete image exists, when decoding fails, or on any exception.
        try {
        	System.out.println("kai--1");
        	//delete old apk, if it exists
        	File apkFile = new File(UpgradeProject.getStringDownloadApkPath(mContext));
    		if( apkFile.exists() )
    		{
    			apkFile.delete();
    		}

        	System.out.println("kai--2");
        	File file = new File(FILESPATH + setting.getString("loadImgName", "load.png"));
            // Requires the completion flag so a file left half written by an interrupted download
            // is not decoded.
            if (file.exists() && isComplete) {
				System.out.println("kai--3");
				file.setReadable(true, false);
				file.setWritable(true, false);
                FileInputStream fin;
                try {
                    fin = new FileInputStream(file);
                    Bitmap bitmap = BitmapFactory.decodeStream(fin);
                    fin.close();

                    // The refresh runs even when a cached image is shown; a newly downloaded image
                    // is only picked up by a later call.
                    if (queryUrl != null) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
							System.out.println("kai--5");
                                getInfo();

                            }
                        }).start();
                    }

                    // A bitmap that failed to decode falls through to the null return.
                    if (bitmap != null) {
                        return bitmap;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
            	System.out.println("kai--4");
                if (queryUrl != null) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
							System.out.println("kai--5");
                            getInfo();

                        }
                    }).start();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
		System.out.println("kai--6");
        return null;

    }

    public void saveImg() {

        try {
            String url = authInfo.get("loadpic");
            loadImgType = url.substring(url.lastIndexOf("."));
            writeFromInput(loadImgName+loadImgType, readData(url));

        } catch (Exception e) {
        }

    }

    /**
     * write input stream to a local file
     */
    public File writeFromInput(String fileName, InputStream input) {

        File file = null;
        OutputStream output = null;
        // The completion flag is cleared before writing and set only after the copy, so an
        // interrupted copy leaves it false.
        try {
            file = new File(FILESPATH + fileName);
            setting.edit().putBoolean("isComplete", false).commit();
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
			file.setReadable(true, false);
			file.setWritable(true, false);
            output = new FileOutputStream(file);
			int len = 0;
			int dataLength = 0;
            // Copies in 4 KB chunks until read returns -1.
            byte[] buffer = new byte[4 * 1024];
			
			while ((len = input.read(buffer)) != -1) {
				
				output.write(buffer, 0, len);
				dataLength += len;
			}

            output.flush();
            
            setting.edit().putBoolean("isComplete", true).commit();
            setting.edit().putString("loadImgName", fileName).commit();
            // The stored version comes from the same reply that triggered the download, so the
            // next getInfo compares against it.
            setting.edit().putString("imgVer", authInfo.get("imgVer")).commit();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
                input.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        return file;

    }

    /**
     * read data from a url
     */
    private InputStream readData(String url) {

        URL infoUrl;
        InputStream inStream = null;
        // Returns a stream only on HTTP 200; other codes and I/O errors give null, and the caller
        // must close it.
        try {

            System.out.println("kai--back--url == " + url);
            infoUrl = new URL(url);
            URLConnection connection = infoUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inStream;
    }
    
	/**
	 * 获取mac地址
	 */
	private String getMac()
	 {
	  // Reads the first line printed by cat for the eth0 address, or null if nothing is printed or
	  // the process fails.
	  String s = null;
	  try {
		Process p = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
		InputStream is = p.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader bf = new BufferedReader(isr);
		String line = bf.readLine();
		if(line != null){
		  s = line;
		}
		bf.close();
		isr.close();
		is.close();
		p.destroy();
	  } catch (IOException e) {
		e.printStackTrace();
	  }
	  return s;
	 }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {

                // Message 2 starts the upgrade check; message 3 finishes the context, which must
                // be an Activity or the cast fails and is caught.
                switch (msg.what) {

                    case 2:

                        // A reply without a packageName gives equals(null), which is false, so
                        // nothing is offered.
                        if (!mContext.getPackageName().equals(
                                authInfo.get("packageName"))) {
                            return;
                        }

                        String appVer = authInfo.get("appVer");
                        String appUrl = authInfo.get("appUrl");
                        String appTip = authInfo.get("appTip");

                        if (appTip == null) {
                            // Without a tip, a default question naming appVer is built.
                            appTip = "新版本" + appVer + "，是否升级?";
                        }

                        // The server marks line breaks with "|", so "Fixes|Faster" shows on two
                        // lines.
                        appTip = appTip.replace("|", "\n");

                        // mHandler is passed along so UpgradeProject can post back to it.
                        UpgradeProject.updata(mHandler, mContext,
                                new UpgradeInfo(appVer, appTip, appUrl));

                        break;
                    case 3:
                        ((Activity) mContext).finish();
                        break;
                    default:
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
