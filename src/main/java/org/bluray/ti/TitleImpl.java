/*
 * Wraps a title number and the TitleInfo Libbluray returns for it, throwing an Error when none
 * exists; getName yields "Title " plus the number.
 */
package org.bluray.ti;

import org.videolan.Libbluray;
import org.videolan.TitleInfo;

public class TitleImpl {
	public TitleImpl(int titleNum)
	{
		this.titleNum = titleNum;
		ti = Libbluray.getTitleInfo(titleNum);
		if (ti == null)
			throw new Error("Invalid title "+titleNum);
	}
	
	public String getName()
	{
		return "Title "+titleNum;
	}

	public int getTitleNum() {
		return titleNum;
	}

	public TitleInfo getTitleInfo() {
		return ti;
	}

	private TitleInfo ti;
	private int titleNum;
}
