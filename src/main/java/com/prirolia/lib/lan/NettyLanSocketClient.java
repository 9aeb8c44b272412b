/*
 * Keeps one Netty TCP connection to the gateway and writes frames built by CMDFactory through a
 * per-connection handler. connect first tears down any earlier channel and event loop, then builds
 * a fresh handler that carries the current listener, so the listener must be set before connect.
 * The connect blocks the caller for up to 5 s. If connect has never run, sends are dropped, and
 * isConnected is false.
 */
package com.prirolia.lib.lan;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.nio.charset.StandardCharsets;

/**
 * TCP client to the gateway (Netty). 0xFD data: host length (1 byte), host bytes (UTF-8), port (2 bytes, big-endian).
 */
public class NettyLanSocketClient {

	private OnSocketListener listener;
	private NettyLanSocketClientHandler handler;
	private EventLoopGroup group;
	private Channel channel;

	public void setOnSocketListener(OnSocketListener listener) {
		this.listener = listener;
	}

	public void connect(String host, int port) throws Throwable {
		// Clears the previous channel and loop first, so a reconnect does not leave the earlier
		// loop thread running.
		close();
		handler = new NettyLanSocketClientHandler();
		// The listener is handed over only here, so a later setOnSocketListener call does not
		// reach this connection's handler.
		handler.setOnSocketListener(listener);
		// A single loop thread is enough for the one channel this client owns.
		group = new NioEventLoopGroup(1);
		try {
			// sync() makes connect block until the socket is up or fails; a host that does not
			// answer fails after the 5000 ms connect timeout.
			channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
					.option(ChannelOption.TCP_NODELAY, true)
					.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
					.handler(handler).connect(host, port).sync().channel();
		} catch (Throwable t) {
			// Shuts the new loop down before rethrowing, so a failed connect leaves no loop thread
			// running; group and handler still point at the failed attempt until the next close.
			group.shutdownGracefully();
			throw t;
		}
	}

	/** Does not block, so it may be called from the socket's own callbacks. */
	public void close() {
		// handler is not cleared, so after close isConnected reports whatever that handler's own
		// state says.
		if (channel != null) channel.close();
		if (group != null) group.shutdownGracefully();
		channel = null;
		group = null;
	}

	public boolean isConnected() {
		return handler != null && handler.isConnected();
	}

	public void sendConfigData(CMDFactory factory, String host, int port) {
		byte[] h = host.getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[h.length + 3];
		data[0] = (byte) h.length;
		System.arraycopy(h, 0, data, 1, h.length);
		data[h.length + 1] = (byte) (port >> 8);
		data[h.length + 2] = (byte) port;
		send(factory.getBytes(0xFD, data));
	}

	public void sendIdleData(CMDFactory factory) {
		// The 0xFE frame carries no data bytes.
		send(factory.getBytes(0xFE, new byte[0]));
	}

	private void send(byte[] bytes) {
		if (handler != null) handler.sendData(bytes);
	}
}
