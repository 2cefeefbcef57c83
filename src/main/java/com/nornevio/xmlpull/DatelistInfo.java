/*
 * Immutable catch-up day: the label shown to the user and the value sent when that day's programme
 * list is requested.
 */
package com.nornevio.xmlpull;

import java.io.Serializable;

/**
 * 回播日期：显示名称（MM-dd）与请求该日节目单的值。
 */
public class DatelistInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String val;

	public DatelistInfo(String name, String val) {
		this.name = name;
		this.val = val;
	}

	public String getName() {
		return name;
	}

	public String getVal() {
		return val;
	}
}
