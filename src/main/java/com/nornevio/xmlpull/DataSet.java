/*
 * Holds the result of parsing one replay-selection XML document: the current date, two base URLs,
 * a list of dates, a list of replay entries, and the attributes and segment URLs of a playlist.
 * DataSetXML creates an empty instance at document start and fills it through the setters and by
 * adding to the lists the getters return, so those lists must stay non-null while a parse is
 * running.
 */
package com.nornevio.xmlpull;

import java.util.ArrayList;

/**
 * 回播选集实体类
 */
public class DataSet {
	private String cur = "";// 当前有日期
	private String date_base_url = "";// 日期最前面url
	private String play_base_url = "";// 播放最前面的url

	/**
	 * The getters hand out these same list objects, so a caller that adds to a returned list
	 * changes this DataSet; the setters and the five-argument constructor replace them with the
	 * caller's own objects.
	 */
	private ArrayList<DatelistInfo> DatelistInfo_list = new ArrayList<DatelistInfo>();
	private ArrayList<HuibolistInfo> huibolistInfo_list = new ArrayList<HuibolistInfo>();

	// 播放内容
	// <playlist type="1" bytes="" duration="" updatetime="">
	private String playtype = "";
	private String bytes = "";
	private String duration = "";
	private String updatetime = "";
	private ArrayList<PlayUrlInfo> playUrlInfo_list = new ArrayList<PlayUrlInfo>();

	public DataSet() {
		super();
	}

	/**
	 * Only the date and replay parts are set here; the playlist fields and segment list keep their
	 * empty defaults.
	 */
	public DataSet(String cur, String date_base_url, String play_base_url,
			ArrayList<DatelistInfo> datelistInfo_list,
			ArrayList<HuibolistInfo> huibolistInfo_list) {
		super();
		this.cur = cur;
		this.date_base_url = date_base_url;
		this.play_base_url = play_base_url;
		DatelistInfo_list = datelistInfo_list;
		this.huibolistInfo_list = huibolistInfo_list;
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

	public ArrayList<DatelistInfo> getDatelistInfo_list() {
		return DatelistInfo_list;
	}

	public void setDatelistInfo_list(
			ArrayList<DatelistInfo> datelistInfo_list) {
		DatelistInfo_list = datelistInfo_list;
	}

	public ArrayList<HuibolistInfo> getHuibolistInfo_list() {
		return huibolistInfo_list;
	}

	public void setHuibolistInfo_list(
			ArrayList<HuibolistInfo> huibolistInfo_list) {
		this.huibolistInfo_list = huibolistInfo_list;
	}

	public String getPlaytype() {
		return playtype;
	}

	public void setPlaytype(String playtype) {
		this.playtype = playtype;
	}

	public String getBytes() {
		return bytes;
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

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public ArrayList<PlayUrlInfo> getPlayUrlInfo_list() {
		return playUrlInfo_list;
	}

	public void setPlayUrlInfo_list(
			ArrayList<PlayUrlInfo> playUrlInfo_list) {
		this.playUrlInfo_list = playUrlInfo_list;
	}

}
