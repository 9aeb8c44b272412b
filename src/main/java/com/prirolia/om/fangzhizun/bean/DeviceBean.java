/*
 * Serializable holder for one DevSpare value, exposed through a plain getter and setter pair.
 */
package com.prirolia.om.fangzhizun.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {
	
	private DevSpare devSpare1;


	public DevSpare getDevSpare1() {
		return devSpare1;
	}

	public void setDevSpare1(DevSpare devSpare1) {
		this.devSpare1 = devSpare1;
	}
}
