// Stands in for the WinnerMicro one-shot SDK part: the sender's helper; it has no scan phase, so scanning stays false.
package com.prirolia.lib.config.winnermicro;

import android.content.Context;
import android.net.wifi.WifiManager;

public class PestConfig {
    private final ConfigProperty property = new ConfigProperty();

    public PestConfig(Context context) {
    }

    public ConfigProperty getProperty() {
        return property;
    }

    public void startP(WifiManager wifiManager, String pwd) {
        property.scanning = false;
    }

    public void startP(WifiManager wifiManager, String ssid, String pwd, byte typ) {
        property.scanning = false;
    }

    public void stopConfig() {
        property.scanning = false;
    }
}
