/*
 * Serializable channel category holding an id, a name, a favourites flag and the category's
 * channels; the flag starts false and the channel list stays null until setChannelList is called.
 */
package com.nornevio.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道类型：名称与该类型下的频道。iscollist 标记"我的收藏"类型。
 */
public class LiveType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	/**
	 * True only for the favourites category; nothing here reads it back.
	 */
	private boolean iscollist = false;
	private ArrayList<Channel> channelList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIscollist(boolean iscollist) {
		this.iscollist = iscollist;
	}

	/**
	 * Hands out the stored list itself, typed as List, so changes made by the caller change this
	 * category.
	 */
	public List<Channel> getChannelList() {
		return channelList;
	}

	public void setChannelList(ArrayList<Channel> channelList) {
		this.channelList = channelList;
	}
}
