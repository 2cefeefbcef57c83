/*
 * Loads a bitmap for an ImageView off the main thread, using a file cache. doInBackground first
 * looks in the directory from getSDPath for a file named after the last "/" segment of the URL.
 * When no such file exists, it downloads and decodes the image and saves it there as PNG.
 * onPostExecute then sets any non-null result on the view.
 */
package com.lorvavik.live.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImgLoad extends AsyncTask<String, Bitmap, Bitmap> {

	ImageView image;
	Bitmap bitmap = null;
	Context mContext = null;

	public ImgLoad(ImageView image, Context context) {
		this.image = image;
		this.mContext = context;
	}

	// 在支线程中执行
	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			MyLog.i("url:" + params[0]);
			URL url = new URL(params[0]);
			// The cache key is only the last path segment. For example, ".../a/logo.png" and
			// ".../b/logo.png" both map to logo.png and share one cached file. A malformed URL
			// throws on the line above, before the cache is checked.
			Bitmap localBitmap=getLocalBitmap(mContext,params[0]);			
			if(localBitmap!=null){
				return localBitmap;
			}
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect();
			InputStream inputStream = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			if (bitmap != null) {
				saveLocalBitmap(bitmap,mContext,params[0]);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This returns null on any failure, because the bitmap field stays null when decoding
		// fails or an exception is caught.
		return bitmap;
	}
	
	public Bitmap getLocalBitmap(Context context,String path) {
		Bitmap bitmap = null;
		try {
			String[] filename=path.split("/");
			File bitfile=new File(getSDPath(context)+filename[filename.length-1]);
			if(bitfile.exists()){
				 
				bitmap=BitmapFactory.decodeFile(bitfile.toString());
			}
		} catch (Exception e) {			
			e.printStackTrace();
			bitmap=null;
		}

		return bitmap;
	}
	public void saveLocalBitmap(Bitmap bitmap,Context context,String path) {

		try {
			String[] filename=path.split("/");
			// The cache name is the same last-segment name that getLocalBitmap reads. An existing
			// file is deleted and recreated before it is written.
			File file = new File(getSDPath(context)+filename[filename.length-1]);
			if(file!=null){
				if(file.exists()){
					file.delete();
					file.createNewFile();
				}
			}
			 
			FileOutputStream fout = new FileOutputStream(file);

			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)) {
				fout.flush();
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses a "feichangdianshi" folder on external storage when that storage is mounted, creating
	 * the folder if needed. Otherwise it uses the app files directory. Either way the returned
	 * path ends in "/", so callers append a bare file name to it.
	 */
	public String getSDPath(Context context){ 
		String sdDir=null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(   
           Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
		if(sdCardExist){                               
			sdDir = new File(Environment.getExternalStorageDirectory()+"/feichangdianshi").toString();
			  
			File dir=new File(sdDir);
			if(dir!=null){
				if(!dir.exists()){
					dir.mkdir();
				}							
			}
			
			sdDir=sdDir+"/";
				
		}else{
			sdDir=context.getFilesDir().getAbsolutePath()+"/";	
			  
		}
		return sdDir;
	}

	// 执行完在主线程中执行
	protected void onPostExecute(Bitmap Result) {
		if (Result != null) {
			image.setImageBitmap(Result);
			bitmap = Result;
		}
	}

	// 在线程被取消的时候调用此方法
	protected void onCancelled() {
		// recycle frees the bitmap's pixel memory, so an ImageView must not keep drawing it
		// afterwards.
		if (bitmap != null) {
			bitmap.recycle();
			System.gc();
		}
		this.cancel(true);
	}

}
