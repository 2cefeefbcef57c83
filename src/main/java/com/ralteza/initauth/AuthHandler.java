/*
 * SAX handler that turns an authorisation reply into a map from element name to trimmed text,
 * keeping only leaf elements; startElement clears the text buffer and the child flag, characters
 * collects text, and endElement stores the pair unless the element had children.
 */
package com.ralteza.initauth;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析授权服务器的应答：每个不含子元素的元素，名字 → 文本
 * (imgVer, loadpic, packageName, appVer, appUrl, appTip ...)
 */
public class AuthHandler extends DefaultHandler {

    /**
     * A name that appears more than once keeps the text of its last occurrence, since put
     * overwrites.
     */
    private HashMap<String, String> info = new HashMap<String, String>();
    private StringBuilder text = new StringBuilder();
    /** 当前元素是否含有子元素 */
    private boolean hasChild = false;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        text.setLength(0);
        // Every element starts out as a leaf; the flag is only set once a child ends.
        hasChild = false;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one text node over several characters calls, so the pieces are appended
        // rather than assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (!hasChild) {
            // Without namespace processing localName can be empty, in which case the qualified
            // name is used as the key.
            String name = (localName == null || localName.length() == 0) ? qName : localName;
            info.put(name, text.toString().trim());
        }
        // Example: for <a><b>1</b></a>, b ends with the flag false and stores b → "1", then the
        // flag becomes true, so a is skipped when it ends.
        text.setLength(0);
        // 父元素结束时它已含子元素
        hasChild = true;
    }

    /**
     * The live map is returned, so it is only complete after parsing has finished.
     */
    public HashMap<String, String> getInfo() {
        return info;
    }
}
