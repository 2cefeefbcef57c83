/*
 * Pull-parses a live-channel XML document into a list of LiveType groups, each holding Channels
 * that carry address and EPG lists. getLiveType runs one loop over the parser events and, on start
 * tags, hands the parser to getChannelList, getAddressInfoList and getTVEpgList, which fill the
 * shared fields liveType, channel, addressInfoList and tvEpgList; end tags then attach these to
 * their parent. Because the helpers write into that shared state, they only work when called from
 * inside that loop in document order, and huibo_url and StaticParms.iconUrl are set as static side
 * effects.
 */
package com.nornevio.xmlpull;

import android.util.Log;

import com.nornevio.connect.StaticParms;
import com.nornevio.entity.AddressInfo;
import com.nornevio.entity.Channel;
import com.nornevio.entity.LiveType;
import com.nornevio.entity.TVEpg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullPaser {
	public static String huibo_url="";

	private LiveType liveType = null; // 一个LiveType实体
	private Channel channel = null; // 一个channel实体
	private AddressInfo addressInfo=null;//一个AddressInfo实体
	private TVEpg tvEpg=null;//一个TVEpg实体

	private ArrayList<LiveType> liveTypeList = null; // 用于接收liveType实体的列表
	private ArrayList<Channel> channelList = null; // 用于接收channel实体的列表
	private ArrayList<AddressInfo> addressInfoList=null;//用于接收addressinfo实体的列表
	private ArrayList<TVEpg> tvEpgList=null;//用于接收tvEpg实体的列表

	private XmlPullParser xmlPull = null; // pull解析器
	private XmlPullParserFactory factory = null; // pull解析工厂
	/**
	 * Next LiveType id; it is never reset, so a second getLiveType call on the same instance keeps
	 * counting from where the first stopped.
	 */
	private int liveType_id = 0;
	public ArrayList<LiveType> getLiveType(InputStream is) {
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlPull = factory.newPullParser();
			xmlPull.setInput(is, "UTF-8");
			int eventType = xmlPull.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// getEventType reports START_DOCUMENT first, so the list is created on the
					// first pass; an exception later stops parsing and returns only the groups
					// finished so far.
					liveTypeList = new ArrayList<LiveType>();
					break;
				case XmlPullParser.START_TAG:
					if ("liveType".equalsIgnoreCase(xmlPull.getName())){
						liveType = new LiveType();
						 String liveType_name=xmlPull.getAttributeValue(null, "name");
						 
						 liveType.setId(liveType_id++);
						 liveType.setName(liveType_name);
						channelList = new ArrayList<Channel>();
					} else if ("channel".equalsIgnoreCase(xmlPull.getName())) {
						 // Fresh lists for each channel, so addresses and EPG entries read before
						 // this channel's end tag belong only to it.
						 addressInfoList=new ArrayList<AddressInfo>();
						 tvEpgList=new ArrayList<TVEpg>();
						getChannelList(xmlPull);
					}else if("addressInfo".equalsIgnoreCase(xmlPull.getName())){//判断是否addressInfo节点
							getAddressInfoList(xmlPull);
					}else if("epg".equalsIgnoreCase(xmlPull.getName())){
						getTVEpgList(xmlPull);
					} else if ("huibo_url".equalsIgnoreCase(xmlPull.getName())){
						// nextText leaves the parser on the closing tag, so the loop's next()
						// continues after that tag.
						XmlPullPaser.huibo_url = xmlPull.nextText();// 获取大节点的下一级节点text文本
					}else if ("icon_url".equalsIgnoreCase(xmlPull.getName())){
						StaticParms.iconUrl = xmlPull.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("liveType".equalsIgnoreCase(xmlPull.getName())){
						liveType.setChannelList(channelList);
						liveTypeList.add(liveType);
						liveType = null;						
					} else if ("channel".equalsIgnoreCase(xmlPull.getName())) {
						  channel.setAddressInfoList(addressInfoList);
						  channel.setEpgList(tvEpgList);
						channelList.add(channel);
						channel = null;

					}
					break;
				default:
					break;
				}
				eventType = xmlPull.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("liveType___id", "异常是++"+e.getMessage());
		}
		return liveTypeList;
	}

	public void getChannelList(XmlPullParser xmlPull) throws XmlPullParserException,IOException{

		// The channel is built only if the tag has attributes, once for this tag; the caller's
		// next() goes on to the event right after <channel>.
		for (int i = 0; i < xmlPull.getAttributeCount(); i++) {
			if ("channel".equalsIgnoreCase(xmlPull.getName())){
				channel = new Channel();
				// A missing or non-numeric id, hd or free throws NumberFormatException, which ends
				// the whole parse in getLiveType.
				int channel_id = Integer.parseInt(xmlPull.getAttributeValue(null, "id"));
				String channel_vid = xmlPull.getAttributeValue(null, "vid");
				String channel_icon = xmlPull.getAttributeValue(null, "icon");
				int channel_hd = Integer.parseInt(xmlPull.getAttributeValue(null, "hd"));
				String channel_name = xmlPull.getAttributeValue(null, "name");
				String channel_number = xmlPull.getAttributeValue(null, "number");
				String channel_huibo = xmlPull.getAttributeValue(null, "huibo");
				int channel_free = Integer.parseInt(xmlPull.getAttributeValue(null, "free"));
				
				channel.setId(channel_id);
				channel.setVid(channel_vid);
				channel.setIcon(channel_icon);
				channel.setHd(channel_hd);
				channel.setName(channel_name);
				channel.setNumber(channel_number);
				channel.setHuibo(channel_huibo);
				channel.setFree(channel_free);
				// The channel type is the id of the enclosing liveType, for example 0 for the
				// first group in the document.
				channel.setType(liveType.getId());
				break;
			}

		}

	}

	public void getAddressInfoList(XmlPullParser xmlPull) throws NumberFormatException, XmlPullParserException,IOException{
		if("addressInfo".equalsIgnoreCase(xmlPull.getName())){
			addressInfo=new AddressInfo();
			
			// A missing or non-numeric id throws here and aborts the whole parse through
			// getLiveType's catch.
			int addressInfo_id = Integer.parseInt(xmlPull.getAttributeValue(null, "id"));
			String addressInfo_url = xmlPull.getAttributeValue(null, "url");
			String addressInfo_source = xmlPull.getAttributeValue(null, "source");
			
			addressInfo.setId(addressInfo_id);			
			addressInfo.setUrl(addressInfo_url);
			addressInfo.setSource(addressInfo_source);
			
			addressInfoList.add(addressInfo);
			addressInfo=null;
		}
		// This extra next() consumes the event right after the start tag, so the loop's own next()
		// moves one event further; for an empty addressInfo element the skipped event is its own
		// end tag, which getLiveType does not handle.
		xmlPull.next();
	}
	
	
	public void getTVEpgList(XmlPullParser xmlPull) throws XmlPullParserException, IOException{
		if ("epg".equalsIgnoreCase(xmlPull.getName())){
			// The epg text is a JSON array of objects with time and name; for example,
			// [{"time":"08:00","name":"News"}] adds one TVEpg, while blank text or the word null
			// in any letter case adds none.
			String data = xmlPull.nextText();
			if(data != null){
				try {
					if(data.trim().length()!=0){
						if(!"null".equalsIgnoreCase(data)){
							JSONArray array=new JSONArray(data);
								for(int i=0;i<array.length();i++) {
									tvEpg=new TVEpg();	
									JSONObject epgObject=(JSONObject) array.get(i);
									String time = epgObject.getString("time");
									String name = epgObject.getString("name");
									tvEpg.setTime(time);
									tvEpg.setName(name);
									tvEpgList.add(tvEpg);
									tvEpg=null;					
								}
						}	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
