/*
 * Describes one gift record: the sender's id, name and head picture, a course name, the send time
 * and an int gift value, on top of ResponseCode. Every accessor reads or writes its field without
 * validation or conversion.
 */
package com.melvenex.ischool.beans.custom;

import com.melvenex.ischool.beans.ResponseCode;

public class Gifts extends ResponseCode {
	private String headpic;
	private int sendid;
	private String sendname;
	private String coursename;
	/**
	 * Stored as a raw string; nothing here parses or checks its format.
	 */
	private String sendtime;
	private int gift;
	
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public int getSendid() {
		return sendid;
	}
	public void setSendid(int sendid) {
		this.sendid = sendid;
	}
	public String getSendname() {
		return sendname;
	}
	public void setSendname(String sendname) {
		this.sendname = sendname;
	}
	public String getCoursename() {
		return coursename;
	}
	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public int getGift() {
		return gift;
	}
	public void setGift(int gift) {
		this.gift = gift;
	}
}
