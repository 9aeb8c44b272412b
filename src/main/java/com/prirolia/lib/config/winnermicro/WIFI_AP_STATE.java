package com.prirolia.lib.config.winnermicro;

/**
 * Wifi AP states, indexed by the value of getWifiApState
 *
 */
enum WIFI_AP_STATE {
    /**
     * Declaration order matters: the ordinal must equal the state value 0-4 after the offset is
     * removed.
     */
    WIFI_AP_STATE_DISABLING,
    WIFI_AP_STATE_DISABLED,
    WIFI_AP_STATE_ENABLING,
    WIFI_AP_STATE_ENABLED,
    WIFI_AP_STATE_FAILED
}
