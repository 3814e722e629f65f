/*
 * Holds one class's identity (school id, class id, grade and class number) together with its list
 * of SingleStudent entries, on top of ResponseCode. Each accessor reads or writes its field with
 * no checks.
 */
package com.melvenex.ischool.beans.custom;

import com.melvenex.ischool.beans.ResponseCode;

import java.util.List;

public class ClassStudents extends ResponseCode{
	private long schoolid;
	private long classid;
	private int classgrade;
	private int classnumber;
	/**
	 * Kept as the exact list passed to the setter, with no copy and no null check, so callers
	 * share it.
	 */
	private List<SingleStudent> students;
	
	public long getSchoolid() {
		return schoolid;
	}
	public void setSchoolid(long schoolid) {
		this.schoolid = schoolid;
	}
	public long getClassid() {
		return classid;
	}
	public void setClassid(long classid) {
		this.classid = classid;
	}
	public int getClassgrade() {
		return classgrade;
	}
	public void setClassgrade(int classgrade) {
		this.classgrade = classgrade;
	}
	public int getClassnumber() {
		return classnumber;
	}
	public void setClassnumber(int classnumber) {
		this.classnumber = classnumber;
	}
	public List<SingleStudent> getStudents() {
		return students;
	}
	public void setStudents(List<SingleStudent> students) {
		this.students = students;
	}
}
