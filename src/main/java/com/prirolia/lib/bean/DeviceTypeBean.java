package com.prirolia.lib.bean;

/**
 * A device code split into its kind (ParamType), sn and activation code.
 */
public class DeviceTypeBean {

	private int type;
	private String sn, pwd;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
