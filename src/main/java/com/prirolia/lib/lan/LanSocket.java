/*
 * Owns one Netty client for a device and turns its raw socket events into device-level callbacks.
 * Once connected it sends an idle frame every 20 seconds. Each received frame restarts that
 * countdown, and a close stops it. Incoming frames are decoded by their command byte, and a
 * key-update frame rewrites the CMDFactory key used for later outgoing checksums.
 */
package com.prirolia.lib.lan;

import java.util.Timer;
import java.util.TimerTask;

public class LanSocket implements OnSocketListener {

	private LANCommandListener listener;

	private String mac;
	private String host;
	private int port;

	private NettyLanSocketClient nettyLanSocketClient;
	private CMDFactory cmdFactory = new CMDFactory();
	private Timer idleTimer;

	public LanSocket(String mac, String host, int port) {
		super();
		this.mac = mac;
		this.host = host;
		this.port = port;
	}

	public void setCommandListener(LANCommandListener listener) {
		this.listener = listener;
	}

	public synchronized void connect() throws Throwable {
		if (nettyLanSocketClient == null) {
			nettyLanSocketClient = new NettyLanSocketClient();
			nettyLanSocketClient.setOnSocketListener(this);
		}
		nettyLanSocketClient.connect(host, port);
	}

	public void close() {
		if (nettyLanSocketClient != null) {
			nettyLanSocketClient.close();
		}
	}

	public boolean isConnected() {
		if (nettyLanSocketClient == null) {
			return false;
		}
		else {
			return nettyLanSocketClient.isConnected();
		}
	}

	/**
	 * Only type 0xFD (config, carrying the command's host and port) and type 0xFE (idle) are sent,
	 * and other types are dropped. The client exists only after connect() has been called.
	 */
	public void send(SCommand cmd) {
		switch (cmd.getType()) {
		case 0xFD:
			nettyLanSocketClient.sendConfigData(cmdFactory, cmd.getHost(), cmd.getPort());
			break;
		case 0xFE:
			nettyLanSocketClient.sendIdleData(cmdFactory);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSocketConnected() {
		startIdleTimer();
		if (listener != null) {
			listener.onLANSocketConnected(mac);
		}
	}

	@Override
	public void onSocketClosed() {
		cancelIdleTimer();
		if (listener != null) {
			listener.onLANSocketClosed(mac);
		}
	}

	@Override
	public void onSocketReceiveData(byte[] bytes) {
		// Cancelling and then starting moves the next idle frame to a full 20 s after the latest
		// traffic.
		cancelIdleTimer();
		startIdleTimer();
		if (listener != null) {
			SCommand cmd = checkCmd(bytes);
			if (cmd != null) {
				listener.onLANReceiveCommand(cmd);
			}
		}
	}

	private SCommand checkCmd(byte[] bytes) {
		switch (bytes[10]) {
		case 0x00://更新校验密钥
			// Needs the 11 framing bytes plus the four key bytes.
			if (bytes.length < 15) {
				return null;
			}
			cmdFactory.key[0] = bytes[11];
			cmdFactory.key[1] = bytes[12];
			cmdFactory.key[2] = bytes[13];
			cmdFactory.key[3] = bytes[14];
			return new SCommand(0x00, host);
		case 0x10:
			return new SCommand(0x10);
		default:
			return null;
		}
	}

	private void startIdleTimer() {
		if (idleTimer == null) {
			idleTimer = new Timer();
		}
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				send(new SCommand(0xFE));
			}
		};
		idleTimer.schedule(timerTask, 20000, 20000);
	}

	private void cancelIdleTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
			// A cancelled Timer cannot schedule again, so clearing the field lets startIdleTimer
			// build a new one.
			idleTimer = null;
		}
	}
}
