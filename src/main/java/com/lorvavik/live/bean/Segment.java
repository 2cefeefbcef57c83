/*
 * Pairs a source string with its duration, both set only by the constructor.
 */
package com.lorvavik.live.bean;

public class Segment {
    
    public Segment(long duration, String src) {
        this.duration = duration;
        this.src = src;
    }
    
    public long duration;//seconds
    public String src;
}
