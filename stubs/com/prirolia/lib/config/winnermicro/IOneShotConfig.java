// Stands in for the WinnerMicro one-shot SDK part: a self-running one-shot config.
package com.prirolia.lib.config.winnermicro;

import android.content.Context;

public interface IOneShotConfig {
    void start(String ssid, String psw, int timeout, Context c);

    void stop();
}
