/*
 * Binds a brand name to its code numbers, both set once in the constructor; getCodes returns the
 * same array that was passed in.
 */
package com.prirolia.lib.bean;

import java.io.Serializable;

/**
 * An air-conditioner brand and its code numbers.
 */
public class CodeBean implements Serializable {

	private String name;
	private int[] codes;

	public CodeBean(String name, int[] codes) {
		this.name = name;
		this.codes = codes;
	}

	public String getName() {
		return name;
	}

	public int[] getCodes() {
		return codes;
	}
}
