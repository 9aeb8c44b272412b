// Stands in for the WinnerMicro one-shot SDK part: a smart-config sender.
package com.prirolia.lib.config.winnermicro;

public interface ISmartConfig {
    boolean startConfig(String pwd) throws OneShotException;

    void stopConfig();

    boolean sendData(String pwd);
}
