/*
 * Serializable programme-guide entry: a start time string in "yyyy-MM-dd HH:mm:ss" form and a
 * programme name.
 */
package com.nornevio.entity;

import java.io.Serializable;

/**
 * 一条节目单：开始时间（yyyy-MM-dd HH:mm:ss）与节目名称。
 */
public class TVEpg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String name;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
