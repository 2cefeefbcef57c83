/*
 * Names of a preferences file and three of its keys, plus two mutable static values that are
 * shared across the whole process.
 */
package com.lorvavik.live.tool;

public class TelevisionConfig {
	
	public static final String PREFERENCES_NAME="config";
	public static final String PREFERENCES_VID="vid";
	public static final String PREFERENCES_RESOURCE="resource";
	public static final String PREFERENCES_URL="url";
	
	public static boolean isNeedUpdate=false;
	
	public static String huiboUrl="";//回播地址

}
