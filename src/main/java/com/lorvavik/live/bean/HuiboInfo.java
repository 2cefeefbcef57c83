/*
 * Names one huibo entry with a value and its programme list.
 */
package com.lorvavik.live.bean;

import java.util.ArrayList;

public class HuiboInfo {
    
    public String name;
    public String value;
    public ArrayList<Programmes> programmes = new ArrayList<Programmes>();
}
