/*
 * Low-level socket events the Netty handler reports to LanSocket.
 */
package com.prirolia.lib.lan;

public interface OnSocketListener {
	
	public void onSocketConnected();
	
	public void onSocketClosed();
	
	public void onSocketReceiveData(byte[] bytes);
}
