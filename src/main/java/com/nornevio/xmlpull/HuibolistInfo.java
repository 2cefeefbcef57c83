/*
 * Serializable row of a catch-up programme list; the constructor takes the four values read from
 * the list, and the play details (type, size, duration, update time and segment list) are filled
 * in later through the setters.
 */
package com.nornevio.xmlpull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 回播节目单的一行；播放前由播放列表补上类型、大小、时长与分段。
 */
public class HuibolistInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String title;
	private String type;
	private String src;

	/**
	 * These start as empty strings and an empty list, so a row never given play details still
	 * returns "" from getDuration and an empty list from getPlayUrlInfo_list, not null.
	 */
	private String playtype = "";
	private String bytes = "";
	private String duration = "";
	private String updatetime = "";
	/**
	 * The setter below replaces this list with the caller's, so a getter call made earlier keeps
	 * the old one.
	 */
	private ArrayList<PlayUrlInfo> playUrlInfo_list = new ArrayList<PlayUrlInfo>();

	public HuibolistInfo(String time, String title, String type, String src) {
		this.time = time;
		this.title = title;
		this.type = type;
		this.src = src;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getSrc() {
		return src;
	}

	public void setPlaytype(String playtype) {
		this.playtype = playtype;
	}

	public void setBytes(String bytes) {
		this.bytes = bytes;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public ArrayList<PlayUrlInfo> getPlayUrlInfo_list() {
		return playUrlInfo_list;
	}

	public void setPlayUrlInfo_list(ArrayList<PlayUrlInfo> playUrlInfo_list) {
		this.playUrlInfo_list = playUrlInfo_list;
	}
}
