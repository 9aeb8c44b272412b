/*
 * Holds one device backup row as plain mutable fields: sn, pid, name and place as strings, type
 * and subtype as ints. Nothing is checked; a field stays null or 0 until its setter runs, and each
 * getter returns exactly what was set.
 */
package com.prirolia.lib.bean;

/**
 * One row of the device backup table.
 */
public class BaseBean {

	private String sn, pid, name, place;
	private int type, subtype;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}
}
