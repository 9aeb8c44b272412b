/*
 * Carries one Wi-Fi network's details as mutable fields: SSID, password, BSSID, IP, MAC address,
 * cipher type, network id and link speed. Each setter stores its argument unchanged.
 */
package com.prirolia.lib.bean;

public class WifiBean {

	private String SSID, pwd, bssid, ip, macAddress;
	private int cipherType, networkId, linkSpeed;

	public WifiBean() {
	}

	/**
	 * Sets only SSID, password and network id; bssid, ip and macAddress stay null and cipherType
	 * and linkSpeed stay 0 until their setters run.
	 */
	public WifiBean(String ssid, String pwd, int networkId) {
		this.SSID = ssid;
		this.pwd = pwd;
		this.networkId = networkId;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String ssid) {
		this.SSID = ssid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getCipherType() {
		return cipherType;
	}

	public void setCipherType(int cipherType) {
		this.cipherType = cipherType;
	}

	public int getNetworkId() {
		return networkId;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public int getLinkSpeed() {
		return linkSpeed;
	}

	public void setLinkSpeed(int linkSpeed) {
		this.linkSpeed = linkSpeed;
	}
}
