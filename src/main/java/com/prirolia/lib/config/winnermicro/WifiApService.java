package com.prirolia.lib.config.winnermicro;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Special treatment for Wifi AP mode
 *
 */
class WifiApService {

    /**
     * Determine whether Wifi Ap mode has been opened
     * @param wifiManager 对象
     * @return 是否打开
     */
    static boolean isWifiApEnabled(WifiManager wifiManager) {
        return getWifiApState(wifiManager) == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Get WIFI_AP_STATE using reflection
     * @param wifiManager Object
     * @return WIFI_AP_STATE object
     */
    private static WIFI_AP_STATE getWifiApState(WifiManager wifiManager) {
        try {
            // getWifiApState is reached by reflection. Any failure, including a missing method,
            // reports WIFI_AP_STATE_FAILED.
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = (Integer) method.invoke(wifiManager);
            // Values above 10 are offset by 10
            if (tmp > 10)
                tmp = tmp - 10;
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            e.printStackTrace();
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    /**
     * Get Wifi AP mode information through reflection
     * @param wifiManager Object
     * @return WifiConfiguration pair
     */
    static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) {
        try {
            // Also reached by reflection; returns null on any failure.
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
