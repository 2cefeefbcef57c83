/*
 * Static XmlPull parsers, each reading a UTF-8 stream event by event up to END_DOCUMENT and
 * building beans from element attributes or text. parseTelevisionInfo rebuilds the TelevisionData
 * singleton (the television list plus channel maps keyed by vid and by number) and also sets the
 * global update flag and icon base address. The other methods fill a given Channel or return new
 * objects. Parser and IO errors are printed and caught, and whatever was built up to that point is
 * returned.
 */
package com.lorvavik.live.xml;

import com.lorvavik.live.bean.Channel;
import com.lorvavik.live.bean.HuiboInfo;
import com.lorvavik.live.bean.HuiboPlayState;
import com.lorvavik.live.bean.Programmes;
import com.lorvavik.live.bean.Segment;
import com.lorvavik.live.bean.Television;
import com.lorvavik.live.data.Address;
import com.lorvavik.live.data.TelevisionData;
import com.lorvavik.live.tool.AddressInfo;
import com.lorvavik.live.tool.MyLog;
import com.lorvavik.live.tool.TelevisionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * pull解析电视信息
 */
public class TelevitionXmlPull {
	/**
	 * 解析当前电视信息
	 */
	public static ArrayList<Television> parseTelevisionInfo(InputStream is) {
		// Set on the first loop pass, because right after setInput the parser reports
		// START_DOCUMENT before any next() call.
		TelevisionData data = null;
		// 用于保存当前电视列表
		Television television = null;
		Channel channel = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 获取XmlPullParserFactory实例
			XmlPullParser parser = factory.newPullParser(); // 获取XmlPullParser的实例
			parser.setInput(is, "UTF-8"); // 设置输入流并指明编码方式
			int eventType = parser.getEventType(); // 解析事件
			while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否解析道文档结尾
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					data = TelevisionData.getInstant();
					// Clearing here makes each call replace the list and indexes held by
					// TelevisionData rather than add to them.
					data.televisions.clear();
					data.channels.clear();
					data.numChannels.clear();
					break;
				case XmlPullParser.START_TAG:
					if ("addressInfo".equalsIgnoreCase(parser.getName())) {
						AddressInfo addressInfo = new AddressInfo();
						addressInfo.id = parser.getAttributeValue(null, "id");
						addressInfo.url = parser
								.getAttributeValue(null, "url");
						addressInfo.source = parser.getAttributeValue(null,
								"source");
						channel.addressInfos.add(addressInfo);
					} else if ("channel".equalsIgnoreCase(parser.getName())) {
						Channel channelTemp = new Channel();
						channelTemp.vid = parser.getAttributeValue(null, "vid");
						channelTemp.hd = parser.getAttributeValue(null, "hd");
						channelTemp.icon = parser.getAttributeValue(null,
								"icon");
						channelTemp.name = parser
								.getAttributeValue(null, "name");
						channelTemp.number = parser.getAttributeValue(null,
								"number");
						channelTemp.huibo = parser.getAttributeValue(null,
								"huibo");
						television.channels.add(channelTemp);
						// Channels are also indexed by vid and by number. On a duplicate key the
						// later channel replaces the earlier one in that map, but both stay in
						// their televisions' lists. For example, two channels numbered "5" leave
						// only the second in numChannels.
						data.channels.put(channelTemp.vid, channelTemp);
						data.numChannels.put(channelTemp.number, channelTemp);
						channel = channelTemp;
					} else if ("epg".equalsIgnoreCase(parser.getName())) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, so the following next() continues after the epg element.
						channel.programme = parser.nextText();
					} else if ("liveType".equalsIgnoreCase(parser.getName())) {
						Television tempTelevision = new Television();
						tempTelevision.id = parser.getAttributeValue(null, "id");
						tempTelevision.name = parser
								.getAttributeValue(null, "name");
						data.televisions.add(tempTelevision);
						television = tempTelevision;
					} else if ("needUpdate".equalsIgnoreCase(parser.getName())) {
						// Only the exact, case-sensitive text "true" sets the flag; "TRUE" or an
						// empty element gives false.
						if (parser.nextText().equals("true")) {
							TelevisionConfig.isNeedUpdate = true;
						} else {
							TelevisionConfig.isNeedUpdate = false;
						}
						MyLog.i("need update:" + TelevisionConfig.isNeedUpdate);
					} else if ("huibo_url".equalsIgnoreCase(parser.getName())) {
						// huibo_url 节点不处理
					} else if ("icon_url".equalsIgnoreCase(parser.getName())) {
						// A static field shared app-wide; if several icon_url elements appear, the
						// last one wins.
						Address.TELIVISION_ICON = parser.nextText();
					}
					break;
				}
				eventType = parser.next(); // 获得下一个解析事件
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			MyLog.w("parse televison info error");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The singleton's own list is returned, not a copy made here, so a later call clears the
		// very list an earlier caller holds.
		return data.televisions;
	}
	
	/**
	 * 获得默认的播放地址
	 */
	public static String getDefaultPlayUrl(InputStream is) {
		// Stays "" when the document has no addressInfo element.
		String playUrl = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 获取XmlPullParserFactory实例
			XmlPullParser parser = factory.newPullParser(); // 获取XmlPullParser的实例
			parser.setInput(is, "UTF-8"); // 设置输入流并指明编码方式
			int eventType = parser.getEventType(); // 解析事件
			while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否解析道文档结尾
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("addressInfo".equalsIgnoreCase(parser.getName())) {
						// The url of the first addressInfo in document order, or null if that
						// element has no url attribute. Returning here leaves the rest of the
						// stream unread.
						playUrl = parser.getAttributeValue(null, "url");
						return playUrl;
					}
					break;
				}
				eventType = parser.next(); // 获得下一个解析事件
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return playUrl;
	}
	
	/**
	 * 回播信息的解析
	 */
	public static void parseHuiboInfo(InputStream is,Channel channel) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 获取XmlPullParserFactory实例
			XmlPullParser parser = factory.newPullParser(); // 获取XmlPullParser的实例
			parser.setInput(is, "UTF-8"); // 设置输入流并指明编码方式
			int eventType = parser.getEventType(); // 解析事件
			// Collects the huibo entries from the whole document, wherever they appear relative to
			// the date elements.
			ArrayList<Programmes> programmes = new ArrayList<Programmes>();
			while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否解析道文档结尾
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("date".equalsIgnoreCase(parser.getName())) {
						HuiboInfo huiboInfo = new HuiboInfo();
						huiboInfo.name = parser.getAttributeValue(null, "name");
						huiboInfo.value = parser.getAttributeValue(null, "val");
						// Appended to the channel's existing list, which this method does not
						// clear.
						channel.huiboInfos.add(huiboInfo);
					}
					else if ("huibo".equalsIgnoreCase(parser.getName())) {
						Programmes programme = new Programmes();
						programme.time = parser.getAttributeValue(null, "time");
						programme.title = parser.getAttributeValue(null, "title");
						programme.src = parser.getAttributeValue(null, "src");
						programmes.add(programme);
					}else if ("date_base_url".equalsIgnoreCase(parser.getName())) {
						channel.huiboDateUrl = parser.nextText();
					}else if ("play_base_url".equalsIgnoreCase(parser.getName())) {
						channel.huiboPlayUrl = parser.nextText();
					}
					break;
				}
				eventType = parser.next(); // 获得下一个解析事件
			}
			// Every programme is attached to the first date entry only. For example, 3 date and 10
			// huibo elements give huiboInfos.get(0) all 10 and the other two none. If the list was
			// already filled by an earlier call, get(0) is that older entry. With no date entry,
			// the programmes are dropped.
			if (channel.huiboInfos.size()>0&&channel.huiboInfos.get(0) != null ) {
				channel.huiboInfos.get(0).programmes = programmes;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析条目信息
	 */
	public static ArrayList<Programmes> parseProgrammes(InputStream is){
		// Returned empty when there is no huibo element or when parsing fails before the first
		// one.
		ArrayList<Programmes> programmes = new ArrayList<Programmes>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 获取XmlPullParserFactory实例
			XmlPullParser parser = factory.newPullParser(); // 获取XmlPullParser的实例
			parser.setInput(is, "UTF-8"); // 设置输入流并指明编码方式
			int eventType = parser.getEventType(); // 解析事件
			while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否解析道文档结尾
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("huibo".equalsIgnoreCase(parser.getName())) {
						Programmes programme = new Programmes();
						programme.time = parser.getAttributeValue(null, "time");
						programme.title = parser.getAttributeValue(null, "title");
						programme.src = parser.getAttributeValue(null, "src");
						programmes.add(programme);
					}
					break;
				}
				eventType = parser.next(); // 获得下一个解析事件
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return programmes;
	}
	
	/**
	 * 获取回播列表
	 */
	public static HuiboPlayState getHuiboUrls(InputStream is){
		HuiboPlayState huiboPlayState = new HuiboPlayState();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 获取XmlPullParserFactory实例
			XmlPullParser parser = factory.newPullParser(); // 获取XmlPullParser的实例
			parser.setInput(is, "UTF-8"); // 设置输入流并指明编码方式
			int eventType = parser.getEventType(); // 解析事件
			while (eventType != XmlPullParser.END_DOCUMENT) { // 判断是否解析道文档结尾
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Unlike the other tags, "segment" is matched case-sensitively. A missing or
					// non-numeric duration makes Long.parseLong throw NumberFormatException, which
					// the catch blocks below do not handle. Segments keep their document order.
					if ("segment".equals(parser.getName())) {
						huiboPlayState.segments.add(new Segment(Long.parseLong(parser.getAttributeValue(null, "duration")), parser.getAttributeValue(null, "src")));
					}else if("playlist".equalsIgnoreCase(parser.getName())){
						// If there are several playlist elements, the duration of the last one
						// wins.
						huiboPlayState.duration = Long.parseLong(parser.getAttributeValue(null, "duration"));
					}
					break;
				}
				eventType = parser.next(); // 获得下一个解析事件
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return huiboPlayState;
	}
}
