/*
 * Adds to CodeBean a body list of DeviceBean entries, kept as the caller's list reference.
 */
package com.prirolia.om.fangzhizun.bean;

import java.util.ArrayList;

public class DeviceListBean extends CodeBean {
	
	private ArrayList<DeviceBean> body;

	public ArrayList<DeviceBean> getBody() {
		return body;
	}

	public void setBody(ArrayList<DeviceBean> body) {
		this.body = body;
	}
}
