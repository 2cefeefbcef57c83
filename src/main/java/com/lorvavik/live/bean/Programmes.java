/*
 * One programme entry with time, title and source; the two-argument constructor leaves src null.
 */
package com.lorvavik.live.bean;

public class Programmes {

    public String time;
    public String title;
    public String src;
    
    public Programmes(String time,String title) {
        this.time = time;
        this.title = title;
    }
    
    public Programmes() {}
}
