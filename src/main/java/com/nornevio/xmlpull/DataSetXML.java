/*
 * SAX handler that turns one replay-selection XML document into a DataSet. startDocument makes a
 * fresh DataSet, startElement maps each known element's attributes onto it, and characters appends
 * text to the two base URLs while the matching element is open. getDataSet returns null until a
 * parse has started, so read it after SAXParser.parse returns.
 */
package com.nornevio.xmlpull;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 选集回播xml解析
 */
public class DataSetXML extends DefaultHandler {
	private DataSet dataSet = null;
	/**
	 * Name of the element whose text is being read; it is cleared at every end tag, so whitespace
	 * between elements is not appended to a URL.
	 */
	private String putag = "";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so each chunk is appended rather than
		// replacing the value.
		String intro = new String(ch, start, length);
		if (intro != null) {
			if (putag.equals("date_base_url")) {
				dataSet.setDate_base_url(dataSet
						.getDate_base_url() + intro);
			} else if (putag.equals("play_base_url")) {
				dataSet.setPlay_base_url(dataSet
						.getPlay_base_url() + intro);
			}
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		putag = "";
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Other element names are only recorded in putag; each repeated huibo, date or segment
		// element adds one more list entry.
		putag = localName;
		if (localName.equals("huibo")) {
			dataSet.getHuibolistInfo_list().add(new HuibolistInfo(attributes.getValue("time"),attributes.getValue("title"),attributes.getValue("type"),attributes.getValue("src")));
		}else if (localName.equals("date")) {
			dataSet.getDatelistInfo_list().add(new DatelistInfo(attributes.getValue("name"), attributes.getValue("val")));
		}else if (localName.equals("datelist")){
			dataSet.setCur(attributes.getValue("cur"));
		}else if (localName.equals("playlist")){
			dataSet.setPlaytype(attributes.getValue("type"));
			dataSet.setBytes(attributes.getValue("bytes"));
			dataSet.setDuration(attributes.getValue("duration"));
			dataSet.setUpdatetime(attributes.getValue("updatetime"));
		}else if (localName.equals("segment")){
			dataSet.getPlayUrlInfo_list().add(new PlayUrlInfo(attributes.getValue("name"), attributes.getValue("bytes"), attributes.getValue("duration"), attributes.getValue("src")));
		}
	}

	@Override
	public void startDocument() throws SAXException {
		dataSet = new DataSet();
		super.startDocument();
	}

	public DataSet getDataSet() {
		return this.dataSet;
	}
	
}
