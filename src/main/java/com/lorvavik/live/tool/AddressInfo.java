/*
 * Holds a url, id and source as public strings; url starts as an empty string and the other two
 * start as null.
 */
package com.lorvavik.live.tool;

public class AddressInfo {

	public String url="";//地址
	public String id;
	public String source;

}
