/*
 * Holds one TV channel's data and loads its icon lazily. getIcon decodes the PNG bytes kept in
 * cer_map when present; otherwise it starts a background thread running bitmaprun and returns
 * StaticParms.default_tv. bitmaprun reads the icon from a PNG file in the app's files directory,
 * and when that file is missing, outside that directory or undecodable, getIconBitamp downloads it
 * from StaticParms.iconUrl, keeps it in memory and writes it to that file.
 */
package com.nornevio.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornevio.activity.MainActivity;
import com.nornevio.connect.StaticParms;
import com.nornevio.xmlpull.DatelistInfo;
import com.nornevio.xmlpull.HuibolistInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int type;
    private String name;
    private String number;
    private String icon;
    private String huibo;
    private int free;
    private int hd;
    private String vid;
    private String SelNumber;
    private int pos = -1;
    /**
     * Starts as MainActivity.no_message until setDis replaces it.
     */
    private String dis = MainActivity.no_message;
    private ArrayList<TVEpg> epgList;
    private ArrayList<AddressInfo> addressInfoList;
    private String date_base_url="";
    private String play_base_url = "";
    private String cur ="";
    private ArrayList<DatelistInfo> datelistInfo_list = new ArrayList<DatelistInfo>();
    private int playid = -1;
    private boolean iscol = false;      // 是否收藏
    private HashMap<Integer, ArrayList<HuibolistInfo>> hash_info = new HashMap<Integer, ArrayList<HuibolistInfo>>();
	public int getPlayid() {
		return playid;
	}
	public void setPlayid(int playid) {
		this.playid = playid;
	}
	public boolean isIscol() {
		return iscol;
	}
	public void setIscol(boolean iscol) {
		this.iscol = iscol;
	}
	public ArrayList<DatelistInfo> getDatelistInfo_list() {
		return datelistInfo_list;
	}
	public void setDatelistInfo_list(ArrayList<DatelistInfo> datelistInfo_list) {
		this.datelistInfo_list = datelistInfo_list;
	}
	public HashMap<Integer, ArrayList<HuibolistInfo>> getHash_info() {
		return hash_info;
	}
	public void setHash_info(HashMap<Integer, ArrayList<HuibolistInfo>> hash_info) {
		this.hash_info = hash_info;
	}
	public String getCur() {
		return cur;
	}
	public void setCur(String cur) {
		this.cur = cur;
	}
	public String getDate_base_url() {
		return date_base_url;
	}
	public void setDate_base_url(String date_base_url) {
		this.date_base_url = date_base_url;
	}
	public String getPlay_base_url() {
		return play_base_url;
	}
	public void setPlay_base_url(String play_base_url) {
		this.play_base_url = play_base_url;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// Removes every hyphen and space, so "CCTV - 1" becomes "CCTV1"; the trim after that only
		// affects other whitespace such as tabs.
		this.name = name.replace("-", "").replace(" ", "").trim();
	}
	public String getHuibo() {
		return huibo;
	}
	public void setHuibo(String huibo) {
		this.huibo = huibo;
	}
	public int getFree() {
		return free;
	}
	public void setFree(int free) {
		this.free = free;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	/**
	 * PNG bytes of the loaded icon; while null, getBitmap starts a load each time it is called.
	 */
	private byte[] cer_map = null;	
	public Bitmap getIcon() {
		return getBitmap();
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Bitmap getBitmap(){
	    Bitmap bitmap;
		if( cer_map != null ){
	        bitmap=BitmapFactory.decodeByteArray(cer_map, 0, cer_map.length);
		}else{
			// Each call made while cer_map is still null starts another thread; the caller gets
			// the default picture at once and sees the real icon only on a later call after the
			// bytes are set.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					bitmaprun();
				}
			}).start();
		   bitmap= StaticParms.default_tv;
		}	
	    return bitmap;
	}
	
	public void setBitmap( Bitmap bitmap ){		
	    if( bitmap != null ){
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
	         // PNG is lossless, so the quality argument 0 does not lower image quality; a null
	         // bitmap leaves earlier bytes untouched.
	         bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
	         cer_map = baos.toByteArray();
	    }
	}
	public int getHd() {
		return hd;
	}
	public void setHd(int hd) {
		this.hd = hd;
	}
	public List<AddressInfo> getAddressInfoList() {
		return addressInfoList;
	}
	public void setSelNumber(String selNumber) {
		SelNumber = selNumber;
	}
	public void setAddressInfoList(ArrayList<AddressInfo> addressInfoList) {
		this.addressInfoList = addressInfoList;
	}
	public void setEpgList(ArrayList<TVEpg> epgList) {
		this.epgList = epgList;
	}
	public List<TVEpg> getEpgList() {
		return epgList;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	private int requestNum;
	public void bitmaprun(){
		try{
			// Allows four attempts: requestNum goes 0, 1, 2, 3 across four calls, and the fifth
			// call sees 4 > 3, clears icon and returns; a null or blank icon also stops here, and
			// once icon is null every later call returns at once.
			if( requestNum > 3 || icon==null || icon.trim().length()==0 ){
				icon = null;
				return;
			}
			requestNum++;
			File bitfile = iconFile();
			// iconFile returns null when the name would resolve outside the files directory, and
			// then, as for a missing file, the icon is downloaded instead.
			if(bitfile != null && bitfile.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(bitfile.toString());
				if(bitmap!=null){
					setBitmap(bitmap);
				}else{
					getIconBitamp();
				}
			}else{
				getIconBitamp();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	private File iconFile() throws IOException {
		File base = MainActivity.mainActivity.getFilesDir();
		// Builds <filesDir>/<trimmed icon>.png, so an icon of "cctv1" maps to cctv1.png there.
		File file = new File(base.getAbsolutePath()+"/"+icon.trim()+".png");
		String basePath = base.getCanonicalPath() + File.separator;
		// Canonical paths resolve "..", so a name such as "../x" lands outside base and yields
		// null, which callers treat as no cache file.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			return null;
		}
		return file;
	}
	
	private void getIconBitamp(){

		InputStream isNet = null;
		HttpURLConnection mURLConnection = null;
		try{
			String icon_url = icon.trim();
			// Adds ".png" unless the name already contains it anywhere, then prefixes iconUrl:
			// "cctv1" becomes iconUrl + "cctv1.png".
			if(!icon_url.contains(".png")){
				icon_url =icon_url+".png";
			}
			icon_url = StaticParms.iconUrl+icon_url;
			System.out.println("icon == "+icon_url);
			URL mUrl = new URL(icon_url);										
			mURLConnection = (HttpURLConnection) mUrl.openConnection();
			isNet = mURLConnection.getInputStream();
			if (isNet != null) {									
				Bitmap bitmap = BitmapFactory.decodeStream(isNet);
				// The in-memory copy is set before the disk write, so a failed write still leaves
				// the icon usable.
				setBitmap(bitmap);
				//把图标保存到本地文件
				try {
					File file = iconFile();
					if (file != null) {
						try (FileOutputStream out = new FileOutputStream(file)) {
							// Writes the decoded bitmap, not the downloaded bytes, to the file
							// bitmaprun reads; flush runs only when compress reports success, and
							// try-with-resources closes the stream either way.
							if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
								out.flush();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}						
			}	
		} catch (Exception e) {
			e.printStackTrace();			
		}finally{
			// Closes the stream and disconnects whether or not the download worked; errors here
			// are only printed.
			try{
				if(isNet!=null){
					isNet.close();
				}
				if(mURLConnection!=null){
					mURLConnection.disconnect();
				}				
			}catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public String getDis() {
		return dis;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	
	
}
