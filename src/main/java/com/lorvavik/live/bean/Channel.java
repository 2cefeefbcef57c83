/*
 * Holds one channel's display fields, today's programmes, huibo lists and address entries. All
 * lists, number and huibo start non-null, so callers can add or compare without null checks.
 */
package com.lorvavik.live.bean;

import com.lorvavik.live.tool.AddressInfo;

import java.util.ArrayList;

public class Channel {
    
    public String name;
    public String icon;
    public String vid;
    public String number = "";
    public String hd;//1高清 0不高清
    public String programme;//当前节目单 
    public boolean hasInitHuibo = false;
    public String huibo = "";//0不支持4小时1支持4小时
    public int televitionId;//所属城市id 
    public String currentdate;//今天数据日期
    public String huiboDateUrl;//返回日期url
    public String huiboPlayUrl;//回播url头
    public ArrayList<HuiboInfo> huiboInfos = new ArrayList<HuiboInfo>();//回播单
    public int currentProgrammeIndex = 0;
    public ArrayList<Programmes> todayInfos = new ArrayList<Programmes>();
    public ArrayList<AddressInfo> addressInfos = new ArrayList<AddressInfo>();
}
