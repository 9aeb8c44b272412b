/*
 * Wraps the platform WifiManager and ConnectivityManager in helpers that read the current
 * connection, scan results and saved network configurations, and that add, enable or remove those
 * configurations. Every method fetches its system service from the passed Context on each call, so
 * the only state the methods share is the four security constants. Scanning is a two-step flow:
 * startSearchWifi requests a scan, and the getNearby and getAppointWifi methods read whatever
 * results the system currently holds. getCipherTypeFromScanResult maps a result to a security
 * constant, which connectWifi hands to createWifiConfiguration when a password is given.
 */
package com.prirolia.om.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import com.prirolia.lib.bean.WifiBean
import com.prirolia.lib.utils.Tool_Log4Trace
import com.prirolia.lib.utils.Tool_Utlis

/**
 * 通过WifiManager扫描获取到所有WIFI列表
 */
class Tool_WIFIManager {
    /**
     * These ints are the only values createWifiConfiguration accepts; any other type makes it
     * return null, and connectToWifi then returns false.
     */
    val SECURITY_NONE = 0
    val SECURITY_WEP = 1
    val SECURITY_PSK = 2
    val SECURITY_EAP = 3

    /**
     * 获取WifiInfo
     */
    fun getWifiInfoO(context: Context): WifiInfo {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Returns the platform object as is, so its SSID keeps the surrounding quotes that
        // getWifiInfo strips.
        return wifi.connectionInfo
    }

    /**
     * 获取WifiBean
     */
    fun getWifiInfo(context: Context): WifiBean {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifi.connectionInfo

        val wifiSsid: String
        // When the SSID is empty on 8.1 and later, the SSID is read from the active network's
        // extra info instead; the !! operators throw if there is no active network or no extra
        // info.
        if (TextUtils.isEmpty(info.ssid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val extraInfo = connectivityManager.activeNetworkInfo!!.extraInfo
            wifiSsid = extraInfo!!
        } else {
            wifiSsid = info.ssid
        }

        val wifiBean = WifiBean()
        wifiBean.macAddress = info.macAddress
        wifiBean.ip = Tool_Utlis.intToIp(info.ipAddress)
        if (wifiSsid!= null) {
            // Only a quoted name longer than two characters is unwrapped, e.g. "\"Home\"" becomes
            // "Home".
            if(wifiSsid.length > 2 && wifiSsid[0]== '"' && wifiSsid[wifiSsid.length - 1] == '\"') {
                wifiBean.ssid = wifiSsid.substring(1, wifiSsid.length - 1)
            }
        }else{
            wifiBean.ssid = info.ssid
        }
        wifiBean.bssid = info.bssid
        wifiBean.networkId = info.networkId
        wifiBean.linkSpeed = info.linkSpeed

        return wifiBean
    }

    /**
     * 是否打开Wifi
     */
    fun isWifiEnabled(context: Context): Boolean {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The Wi-Fi radio state, whatever network is connected.
        return wifi.isWifiEnabled
    }

    /**
     * 是否连接Wifi
     */
    fun isWifi(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Only the active network is checked, so a device whose active network is mobile reports
        // false even with WiFi associated.
        return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * 是否连接3G网络
     */
    fun is3G(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Matches any mobile network type, not only 3G.
        return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE
    }

    /**
     * 获取wifi的mac
     */
    fun getMac(context: Context): String {
        if(isWifi(context)){
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifi.connectionInfo
            // Splits the BSSID on colons, left-pads single-digit octets and joins them, e.g.
            // "a4:5e:60:b:1:ff" becomes "A45E600B01FF"; dropLastWhile discards empty pieces after
            // a trailing colon.
            val s = info.getBSSID().split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var mac = ""
            for (i in s.indices) {
                if (s[i].length != 2) {
                    s[i] = "0" + s[i]
                }
                mac += s[i]
            }
            return mac.uppercase()
        }else{
            // Returns an empty string whenever the active network is not WiFi, even if the radio
            // is on.
            return ""
        }
    }

    /**
     * 网络是否连接
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.allNetworkInfo
        if (info != null) {
                // True if any network the system reports is CONNECTED, not just the active one.
                return info.indices.filter {
                    info[it].state.equals(NetworkInfo.State.CONNECTED)
                }.isNotEmpty()
        }

        return false
    }

    /**
     * 开始搜索
     */
    fun startSearchWifi(context: Context) {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // startScan only requests a scan; results arrive asynchronously, so a read right after
        // this call may still see the previous scan.
        wiFiManager.startScan()
    }

    /**
     * 获取附近所有Wifi列表
     */
    fun getNearbyWifi(context: Context): List<ScanResult> {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanResult = wiFiManager.scanResults

        val resultList = mutableListOf<ScanResult>()
        for (wifi in scanResult){
            // Entries with an empty SSID, such as hidden networks, are dropped; the system's order
            // is kept.
            if (!TextUtils.isEmpty(wifi.SSID)) {
                resultList.add(wifi)
            }
        }

        return resultList
    }

    /**
     * 获取附近指定Wifi模糊列表
     */
    fun getNearbyVagueWifi(context: Context, vagueValue: String): List<ScanResult> {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanResult = wiFiManager.scanResults

        val resultList = mutableListOf<ScanResult>()
        for (wifi in scanResult){
            // Quotes are removed before a case-sensitive substring match, so an empty vagueValue
            // matches every named network.
            if (!TextUtils.isEmpty(wifi.SSID) && wifi.SSID.replace("\"", "").contains(vagueValue)) {
                resultList.add(wifi)
            }
        }

        return resultList
    }

    /**
     * 获取附近指定wifi
     */
    fun getAppointWifi(context: Context, ssid: String, isAbsolutely: Boolean): ScanResult? {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val scanResult = wiFiManager.scanResults

        if (scanResult == null) {
            return null
        }

        for (wifi in scanResult){
            // Logs each scanned SSID before it is filtered.
            Tool_Log4Trace.showInformation("woc:" + wifi.SSID.replace("\"", ""))
            // isAbsolutely chooses exact equality over substring matching; the first hit in scan
            // order wins, so "Lab" without isAbsolutely can return "Lab-5G" ahead of "Lab".
            if (!TextUtils.isEmpty(wifi.SSID) && (if (isAbsolutely) wifi.SSID.replace("\"", "") == ssid else wifi.SSID.replace("\"", "").contains(ssid))) {
                return wifi
            }
        }

        return null
    }

    /**
     * 获取ScanResult加密类型
     */
    fun getCipherTypeFromScanResult(scanResult: ScanResult): Int {
        val capabilities = scanResult.capabilities

        // The checks run in order, so a mixed string like "[WPA-PSK][WEP]" yields SECURITY_PSK,
        // "[WEP]" yields SECURITY_WEP and "[ESS]" yields SECURITY_NONE.
        return if (!TextUtils.isEmpty(capabilities)) {
            // A WPA entry with EAP, such as "[WPA2-EAP-CCMP]", is not PSK and yields SECURITY_EAP.
            // Empty capabilities yield SECURITY_PSK.
            if ((capabilities.contains("WPA") || capabilities.contains("wpa")) && !capabilities.contains("EAP") && !capabilities.contains("eap"))
                SECURITY_PSK
            else if (capabilities.contains("WEP") || capabilities.contains("wep"))
                SECURITY_WEP
            else if (capabilities.contains("EAP") || capabilities.contains("eap"))
                SECURITY_EAP
            else
                SECURITY_NONE
        } else
            SECURITY_PSK
    }

    /**
     * 判断是否连接Wifi(已经连接到与传入的SSID一致的Wifi)
     */
    fun isConnectWifi(context: Context, ssid: String): Boolean {
        // The active network must be WiFi before the SSID is compared at all.
        if(!isWifi(context)){
            return false
        }

        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wiFiManager.connectionInfo ?: return false

        val name = info.ssid

        if(TextUtils.isEmpty(name)){
            return false
        }

        // Compares case-sensitively after stripping the quotes the platform puts around the SSID.
        return name.replace("\"", "") == ssid
    }

    /**
     * 连接指定Wifi
     */
    fun connectWifi(context: Context, ssid: String, password: String, cipherType: Int): Boolean {
        // An empty password always takes the open-network path and ignores cipherType.
        return if (TextUtils.isEmpty(password))
            connectToWifi(context, ssid)
        else
            connectToWifi(context, ssid, password, cipherType)
    }

    /**
     * 连接无密码Wifi
     */
    private fun connectToWifi(context: Context, ssid: String): Boolean {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiConfigs = wiFiManager.configuredNetworks ?: return false


        val netIds = mutableListOf<Int>()

        // Every saved entry whose quoted SSID matches is collected and removed before a fresh open
        // entry is added, so only the new entry remains for that SSID.
        for (i in wifiConfigs.indices) {
            if (wifiConfigs[i].SSID != null && wifiConfigs[i].SSID == "\"" + ssid + "\"") {
                println(wifiConfigs[i].networkId)
                netIds.add(wifiConfigs[i].networkId)
            }
        }
        for (item in netIds) {
            wiFiManager.removeNetwork(item)
        }

        val configuration = WifiConfiguration()
        configuration.SSID = "\"$ssid\""
        configuration.hiddenSSID = false
        configuration.status = WifiConfiguration.Status.ENABLED
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)

        val netID = wiFiManager.addNetwork(configuration)
        val enabled = wiFiManager.enableNetwork(netID, true)

        // Success needs both a valid id from addNetwork and true from enableNetwork; enableNetwork
        // is still called when the id is -1.
        return netID != -1 && enabled
    }

    /**
     * 连接有密码Wifi
     */
    private fun connectToWifi(context: Context, ssid: String, pwd: String, cipherType: Int): Boolean {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A null configuration, from an unknown cipherType, yields false before anything is added.
        val config = createWifiConfiguration(ssid, pwd, cipherType) ?: return false

        // Unlike the open path, existing entries with the same SSID are not removed first.
        val netId = wiFiManager.addNetwork(config)
        if (netId == -1) {
            return false
        }

        // Saves the list before enabling; enableNetwork with true also disables the other saved
        // networks so the device tries this one.
        wiFiManager.saveConfiguration()
        return wiFiManager.enableNetwork(netId, true)
    }

    /**
     * 创建WifiConfiguration
     */
    fun createWifiConfiguration(ssid: String, password: String, type: Int): WifiConfiguration? {
        val config = WifiConfiguration()

        // Every level wraps the SSID in quotes; unquoted it would be read as hex.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.SSID = "\"" + ssid + "\""
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            config.SSID = "\"" + ssid + "\""
        } else {
            config.SSID = "\"" + ssid + "\""
        }


        // NONE and EAP set hiddenSSID to false while PSK and WEP set it to true.
        if (type == SECURITY_NONE) {
            config.hiddenSSID = false
            config.status = WifiConfiguration.Status.ENABLED
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else if (type == SECURITY_PSK) {
            // The quotes mark the password as an ASCII passphrase rather than a hex key.
            config.preSharedKey = "\"$password\""
            config.hiddenSSID = true
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            config.priority = 1
        } else if (type == SECURITY_WEP) {
            // Key slot 0 holds the quoted password, and wepTxKeyIndex 0 selects that same slot for
            // sending.
            config.wepKeys[0] = "\"$password\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (type == SECURITY_EAP) {
            // The password goes into preSharedKey here too, together with WPA_EAP key management.
            config.preSharedKey = "\"$password\""
            config.hiddenSSID = false
            config.status = WifiConfiguration.Status.ENABLED
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        } else {
            // Any int other than the four constants returns null.
            return null
        }

        return config
    }

    /**
     * 移除指定Wifi配置
     */
    fun removeWifiConfiguration(context: Context, ssid: String) {
        val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiConfigs = wiFiManager.configuredNetworks ?: return

        // Quotes are stripped before comparing, and the matching indices are gathered before any
        // removal, so every duplicate entry for the SSID is removed by its networkId.
        val matchIndices = wifiConfigs.indices.filter{wifiConfigs[it].SSID != null && wifiConfigs[it].SSID.replace("\"", "") == ssid }
        for (index in matchIndices) {
            wiFiManager.removeNetwork(wifiConfigs[index].networkId)
        }
    }

    /**
     * 尝试连接已配置的指定Wifi
     */
    fun connectToConfigredWifi(context: Context, ssid: String, wifiNetworkId: Int): Boolean {
        // Both the SSID and this networkId must belong to the same saved entry.
        if (wifiNetworkId == -1) {
            return false
        }

        // Any exception in the lookup, such as a null configuration list or SSID, is printed and
        // the method returns false.
        try {
            if (TextUtils.isEmpty(ssid)) {
                return false
            }

            val wiFiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val configs = wiFiManager.configuredNetworks

            for (i in configs.indices) {
                val config = configs[i]
                // Short-circuiting means enableNetwork runs only on an entry whose SSID and id
                // both match; if it returns false the loop goes on and the method ends with false.
                if (config.SSID.replace("\"", "") == ssid && wifiNetworkId == config.networkId
                        && wiFiManager.enableNetwork(config.networkId, true)) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
