// Stands in for the WinnerMicro one-shot SDK part: state shared by the senders.
package com.prirolia.lib.config.winnermicro;

public class ConfigProperty {
    public volatile int errorId;
    public volatile boolean scanning;
}
