// Stands in for the WinnerMicro one-shot SDK part: makes the sender for a ConfigType.
package com.prirolia.lib.config.winnermicro;

import android.content.Context;

public class SmartConfigFactory {
    public ISmartConfig createSmartConfig(ConfigType type, Context context) {
        return new UDPSmartConfig(context);
    }
}
