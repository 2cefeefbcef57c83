/*
 * Immutable segment of a catch-up recording: name, size in bytes, duration in milliseconds and
 * play address, all kept as strings; only the duration and the address can be read back.
 */
package com.nornevio.xmlpull;

import java.io.Serializable;

/**
 * 回播节目的一个分段：名称、字节数、时长（毫秒）与播放地址。
 */
public class PlayUrlInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String bytes;
	private String duration;
	private String src;

	public PlayUrlInfo(String name, String bytes, String duration, String src) {
		this.name = name;
		this.bytes = bytes;
		this.duration = duration;
		this.src = src;
	}

	public String getDuration() {
		return duration;
	}

	public String getSrc() {
		return src;
	}
}
