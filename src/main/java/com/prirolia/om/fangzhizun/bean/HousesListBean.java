/*
 * Adds to CodeBean a body list of HousesBean entries, kept as the caller's list reference.
 */
package com.prirolia.om.fangzhizun.bean;

import java.util.ArrayList;

public class HousesListBean extends CodeBean {
	
	private ArrayList<HousesBean> body;

	public ArrayList<HousesBean> getBody() {
		return body;
	}

	public void setBody(ArrayList<HousesBean> body) {
		this.body = body;
	}
	
}
