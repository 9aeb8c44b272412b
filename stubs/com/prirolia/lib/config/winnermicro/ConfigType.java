// Stands in for the WinnerMicro one-shot SDK part: the sender kinds (only UDP is used).
package com.prirolia.lib.config.winnermicro;

public enum ConfigType {
    UDP
}
