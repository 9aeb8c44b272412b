/*
 * Netty channel handler that tracks connection state, filters inbound frames and writes outbound
 * bytes. It keeps the context from channelActive for later sendData and close calls. Reads shorter
 * than 11 bytes or without the 0xFF 0xFF header are dropped, and the rest go to the
 * OnSocketListener before the message passes down the pipeline.
 */
package com.prirolia.lib.lan;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

public class NettyLanSocketClientHandler extends ChannelHandlerAdapter {
	
	private OnSocketListener listener;
	private ChannelHandlerContext context;
	
	private boolean isConnected;
	
	public NettyLanSocketClientHandler() {
		super();
	}
	
	public void setOnSocketListener(OnSocketListener listener) {
		this.listener = listener;
	}

    public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	@Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
		this.context = ctx;
		this.isConnected = true;
		if (listener != null) {
			listener.onSocketConnected();
		}
        super.channelActive(ctx);
    }
    
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The whole readable buffer is taken as one frame, with no joining across reads.
        ByteBuf buf = (ByteBuf) msg;
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        
        if (bytes.length < 11) {//长度不足
        	// A dropped frame stops here, so its buffer is released here and not by a later
        	// handler.
        	buf.release();
        	return;
        }
        
        if (!checkHeader(bytes)) {//判断包头
        	buf.release();
        	return;
        }

        if (listener != null) {
        	listener.onSocketReceiveData(bytes);
        }

        // An accepted frame's buffer is forwarded, and releasing it is left to the next pipeline
        // handler.
        super.channelRead(ctx, msg);
    }
    
    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
    	this.isConnected = false;
		if (listener != null) {
			listener.onSocketClosed();
		}
    	super.channelUnregistered(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Closing leads to channelUnregistered, which reports the close to the listener.
        ctx.close();
        cause.printStackTrace();
        super.exceptionCaught(ctx, cause);
    }
    
    public void sendData(byte[] bytes) {
        ByteBuf buf = Unpooled.buffer(bytes.length);
        buf.writeBytes(bytes);
    	// Before channelActive there is no context, and the bytes are not written.
    	if (context != null) {
    		context.writeAndFlush(buf);
    	}
    }
    
    public void close() {
    	if (context != null) {
    		context.close();
    	}
    }
    
    private boolean checkHeader(byte[] bytes) {
        if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFF) {
        	return true;
        }
        else {
        	return false;
        }
    }
}
