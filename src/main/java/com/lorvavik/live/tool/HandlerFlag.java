/*
 * Integer codes that name kinds of messages or delayed actions. No two values are equal, so each
 * code can be told apart from every other one.
 */
package com.lorvavik.live.tool;

public class HandlerFlag {
	/**
	 * The values skip 2, 5, 24–29, 32 and 38–40. A new code must take a value not already used
	 * here, or two names would compare equal.
	 */
	public static final int HAND_UPDATE_LIST = 0;
	public static final int HAND_PLAY_VIDEO = 1;//播放
	public static final int HAND_UPDATE_HUIBO = 3;//更新回播
	public static final int HAND_NET_CONNECT_ERROR = 4;//网络连接错误
	public static final int HAND_SEEKBAR_GO=6;//快进/快退
	public static final int HAND_SEEK_TO=7;//快进定位
	public static final int HAND_UPDATE_DOWN_SPEED=8;//更新下载速度
	public static final int HAND_UPDATE_CHANNEL_THREAD=9;//跳台线程，跳台使用
	public static final int HAND_SKIP_CHANNEL=10;//跳台
	public static final int HAND_UPDATE_CHANNEL_OF_TELEVISION=11;//更新电视台栏目
	public static final int HAND_UPDATE_PROGRAMME_DELAY=12;//延迟加载节目单
	public static final int HAND_AUTO_CHANGE_PLAY_RESOURCE=13;//资源改变时触发自动播放
	public static final int HAND_CHANGE_PLAY_RESOURCE=14;//资源改变自动改变其他数据
	public static final int HAND_INIT_FIRST=15;//第一次进入时初始化
	public static final int HAND_GONE_INFO=16;//隐藏Info
	public static final int HAND_UPDATE_CHANNEL=17;//更新跳台VIEW
	public static final int HAND_GONE_REMINDS=18;//隐藏提示信息
	public static final int HAND_NET_SLOW_REMINDS=19;//网络速度慢提示
	public static final int HAND_TOAST_GONE=20;//隐藏Toast
	public static final int HAND_MEDIA=21;//实例化Media播放
	public static final int HAND_MENU_GONE=22;//隐藏Menu
	public static final int HAND_PLAY_VIDEO_AND_SHOW_INFO=23;//播放并显示Info
	
	/**
	 * The 30–37 group and the 41–42 group are separate ranges from the 0–23 group. Their values
	 * must stay distinct from it as well.
	 */
	public static final int HAND_TT_0 = 30;
	public static final int HAND_DATE_FOLLOW = 31;//日期跟随
	public static final int HAND_REPLAY = 33;//直播播完重新播放
	public static final int HAND_PLAY_HUIBO = 34;//播放回看
	public static final int HAND_PLAY_NEXT_HUIBO = 35;//播放下一个回看节目
	public static final int HAND_TT_6 = 36;
	public static final int HAND_TT_7 = 37;
	
	public static final int DELAY_PLAY=41;//延迟播放
	public static final int DELAY_GONE_CHANNEL_NAME=42;//延迟隐藏channel_name

}
