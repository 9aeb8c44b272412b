/*
 * Callbacks LanSocket fires, tagged with its MAC, for connection changes and parsed commands.
 */
package com.prirolia.lib.lan;

public interface LANCommandListener {
	
	public void onLANSocketConnected(String macAddress);
	
	public void onLANSocketClosed(String macAddress);
	
	public void onLANReceiveCommand(SCommand cmd);
}
