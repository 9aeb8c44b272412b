// Stands in for the ESPTouch SDK part: one device's answer (or a failed/cancelled run).
package com.prirolia.lib.config.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    String getBssid();

    InetAddress getInetAddress();

    boolean isSuc();

    boolean isCancelled();
}
