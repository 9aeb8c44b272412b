package com.prirolia.om.fangzhizun.bean;

import java.io.Serializable;

/**
 * A device as the server lists it; pid is the gateway it hangs on.
 */
public class DevSpare implements Serializable {

	private String sn, pid, name, place;
	private int type;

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
