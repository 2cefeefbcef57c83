/*
 * Plain serializable record of one table row: vid, playid and the iscol flag, which DataBaseManger
 * reads and writes as 0 or 1.
 */
package com.nornevio.db;

import java.io.Serializable;

public class DBInfo implements Serializable{
   /**
    * Defaults are an empty vid, playid 0 and iscol false, which is what the no-argument
    * constructor leaves.
    */
   private String vid = "";
   private int playid=0;
   private boolean iscol=false;
   public DBInfo() {
	   
   }
   public DBInfo(String vid,int playid,boolean iscol) {
	   this.vid=vid;
	   this.playid=playid;
	   this.iscol=iscol;
   }
public String getVid() {
	return vid;
}
public void setVid(String vid) {
	this.vid = vid;
}
public int getPlayid() {
	return playid;
}
public void setPlayid(int playid) {
	this.playid = playid;
}
public boolean isIscol() {
	return iscol;
}
public void setIscol(boolean iscol) {
	this.iscol = iscol;
}
@Override
public String toString() {
	return "DBInfo [vid=" + vid + ", playid=" + playid + ", iscol=" + iscol
			+ "]";
}
   
   
}
