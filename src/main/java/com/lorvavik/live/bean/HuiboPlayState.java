/*
 * Holds a flag, a total length in seconds and a segment list.
 */
package com.lorvavik.live.bean;

import java.util.ArrayList;

public class HuiboPlayState {
    
    public int segmentFlag = 0;
    public long duration;//seconds
    public ArrayList<Segment> segments = new ArrayList<Segment>();
}
