package com.prirolia.lib.lan;

/**
 * A command to or from the gateway: its type byte and, for 0xFD, the server host and port.
 */
public class SCommand {

	private int type;
	private String host;
	private int port;

	public SCommand(int type) {
		this.type = type;
	}

	public SCommand(int type, String host) {
		this.type = type;
		this.host = host;
	}

	public SCommand(int type, String host, int port) {
		this.type = type;
		this.host = host;
		this.port = port;
	}

	public int getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
