/*
 * Serializable record of one house holding eleven String fields: an id, a device JSON string, a
 * split identifier and eight address parts. Each field has a matching getter and setter that store
 * and return the value unchanged. Nothing here parses the JSON or checks any address part.
 */
package com.prirolia.om.fangzhizun.bean;

import java.io.Serializable;

public class HousesBean implements Serializable {
	
	/**
	 * All eleven fields are declared in this one statement and start as null, so each getter
	 * returns null until its setter has been called.
	 */
	private String hsDeviceJson,//设备的信息，JSON类型的
				   hsSplitIdentifier,
				   hsAddProvince,
				   hsAddCity,
				   hsAddDistrict,
				   hsAddStreet,
				   hsAddCommunity,
				   hsAddBuilding,
				   hsAddDoorplateno,
				   hsAddZone,
				   hsId;//房屋id
	
	public String getHsId() {
		return hsId;
	}

	public void setHsId(String hsId) {
		this.hsId = hsId;
	}

	public String getHsAddZone() {
		return hsAddZone;
	}

	public void setHsAddZone(String hsAddZone) {
		this.hsAddZone = hsAddZone;
	}

	public String getHsSplitIdentifier() {
		return hsSplitIdentifier;
	}

	public void setHsSplitIdentifier(String hsSplitIdentifier) {
		this.hsSplitIdentifier = hsSplitIdentifier;
	}

	public String getHsAddDistrict() {
		return hsAddDistrict;
	}

	public void setHsAddDistrict(String hsAddDistrict) {
		this.hsAddDistrict = hsAddDistrict;
	}

	public String getHsAddStreet() {
		return hsAddStreet;
	}

	public void setHsAddStreet(String hsAddStreet) {
		this.hsAddStreet = hsAddStreet;
	}

	public String getHsAddCommunity() {
		return hsAddCommunity;
	}

	public void setHsAddCommunity(String hsAddCommunity) {
		this.hsAddCommunity = hsAddCommunity;
	}

	public String getHsDeviceJson() {
		return hsDeviceJson;
	}

	/**
	 * Stores the JSON text exactly as given; its format is not checked here.
	 */
	public void setHsDeviceJson(String hsDeviceJson) {
		this.hsDeviceJson = hsDeviceJson;
	}

	public String getHsAddCity() {
		return hsAddCity;
	}

	public void setHsAddCity(String hsAddCity) {
		this.hsAddCity = hsAddCity;
	}
	
	public String getHsAddDoorplateno() {
		return hsAddDoorplateno;
	}

	public void setHsAddDoorplateno(String hsAddDoorplateno) {
		this.hsAddDoorplateno = hsAddDoorplateno;
	}

	public String getHsAddBuilding() {
		return hsAddBuilding;
	}

	public void setHsAddBuilding(String hsAddBuilding) {
		this.hsAddBuilding = hsAddBuilding;
	}

	public String getHsAddProvince() {
		return hsAddProvince;
	}

	public void setHsAddProvince(String hsAddProvince) {
		this.hsAddProvince = hsAddProvince;
	}

	
}
