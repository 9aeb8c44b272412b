package com.prirolia.om.fangzhizun.bean;

/**
 * The result code that every server answer carries.
 */
public class CodeBean {

	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
