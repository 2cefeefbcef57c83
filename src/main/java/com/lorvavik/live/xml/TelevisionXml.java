/*
 * Builds the shared TelevisionData television list from SAX events, reading each element's
 * attributes at its start tag. Each liveType element adds a Television to the singleton's list,
 * each channel goes into the Television opened last, and each addressInfo goes into the Channel
 * opened last, so the document must nest them in that order. Tags are matched on localName, which
 * SAX fills only when the parser is namespace-aware.
 */
package com.lorvavik.live.xml;

import com.lorvavik.live.bean.Channel;
import com.lorvavik.live.bean.Television;
import com.lorvavik.live.data.TelevisionData;
import com.lorvavik.live.tool.AddressInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 电视数据xml解析类
 */
public class TelevisionXml extends DefaultHandler {
	/**
	 * Set at every start tag and reset to "" at every end tag, so text that follows a closing tag
	 * is not taken as belonging to it.
	 */
	private String nodeName = ""; // 获取当前节点名称
	private TelevisionData data = null;
	/**
	 * Most recent liveType and channel; they stay set after their end tags so later children still
	 * attach to them.
	 */
	private Television television = null;
	private Channel channel = null;
	private boolean isNext = false;

	@Override
	public void startDocument() throws SAXException {
		// Clearing the singleton's list makes each parse replace the televisions instead of
		// appending to them.
		data = TelevisionData.getInstant();
		data.televisions.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		nodeName = localName;
		if (nodeName.equals("addressInfo")) {
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.id = attributes.getValue("id");
			addressInfo.url = attributes.getValue("url");
			addressInfo.source = attributes.getValue("source");
			channel.addressInfos.add(addressInfo);
		} else if (nodeName.equals("channel")) {
			Channel channel = new Channel();
			channel.vid = attributes.getValue("vid");
			channel.hd = attributes.getValue("hd");
			channel.icon = attributes.getValue("icon");
			channel.name = attributes.getValue("name");
			channel.number = attributes.getValue("number");
			channel.huibo = attributes.getValue("huibo");
			television.channels.add(channel);
			this.channel = channel;
		} else if (nodeName.equals("liveType")) {
			Television television = new Television();
			television.id = attributes.getValue("id");
			television.name = attributes.getValue("name");
			data.televisions.add(television);
			this.television = television;
		} else if (nodeName.equals("needUpdate")) {

		} else if (nodeName.equals("huibo_url")) {

		} else if (nodeName.equals("icon_url")) {

		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		nodeName = "";
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if (str != null) {
			if (nodeName.equals("epg")) {
				if (!str.equals("")) {
					if (isNext) {
						isNext = false;
					}
				} else {
					isNext = true;
				}
			}
		}
		super.characters(ch, start, length);
	}

}
