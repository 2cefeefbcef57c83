/*
 * Groups a list of channels under an id, dbId and name.
 */
package com.lorvavik.live.bean;

import java.util.ArrayList;

public class Television {
    
    public String id;
    public String dbId;
    public String name;
    public ArrayList<Channel> channels = new ArrayList<Channel>();
}
