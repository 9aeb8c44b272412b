package com.prirolia.om.fangzhizun.bean;

/**
 * One control command for ControlDevice: the device, the state frame to send and its gateway.
 */
public class BaseBean {

	private String sn, state, pid, type, time;
	private boolean isGroup;

	public BaseBean(String sn, String state, String pid, boolean isGroup, String type, String time) {
		this.sn = sn;
		this.state = state;
		this.pid = pid;
		this.isGroup = isGroup;
		this.type = type;
		this.time = time;
	}

	@Override
	public String toString() {
		return "BaseBean{sn=" + sn + ", state=" + state + ", pid=" + pid + ", isGroup=" + isGroup + ", type=" + type + ", time=" + time + "}";
	}
}
