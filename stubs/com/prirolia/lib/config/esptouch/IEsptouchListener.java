// Stands in for the ESPTouch SDK part: told of each device found.
package com.prirolia.lib.config.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
