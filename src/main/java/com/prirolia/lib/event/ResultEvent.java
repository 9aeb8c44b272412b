package com.prirolia.lib.event;

/**
 * Posted on EventBus after an add (1000), a gateway add (1001) or a gateway delete (1002).
 */
public class ResultEvent {

	private int type;

	public ResultEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
