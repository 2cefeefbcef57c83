/*
 * Common no-argument operations declared for the data access classes, none returning a result.
 */
package com.lorvavik.live.dao;

public interface DataUtils {
	public void add();
	public void update();
	public void del();
	public void edit();
}
