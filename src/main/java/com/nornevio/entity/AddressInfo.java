/*
 * Serializable record of one playback source of a channel; only the URL can be read back, while id
 * and source are only set.
 */
package com.nornevio.entity;

import java.io.Serializable;

/**
 * 频道的一个播放源。
 */
public class AddressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String url;
	private String source;

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
