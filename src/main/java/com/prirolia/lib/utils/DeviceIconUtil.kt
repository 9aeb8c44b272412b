/*
 * Maps a device's numeric type to a drawable resource id for its icon, and for some types also
 * uses a prefix of the serial string or the subtype. The single icon method writes each result
 * into the shared icon property before returning it, so that property holds whatever the most
 * recent call produced. Types not listed, such as 7 or 17, end in the unknown icon.
 */
package com.prirolia.lib.utils

import com.prirolia.lib.R

object DeviceIconUtil {

    /**
     * Every call writes the result here and returns it. A type missing from the when below gets the
     * unknown icon.
     */
    var icon = R.drawable.ic_dt_unknown_icon

    /**
     * Generates Java overloads so Java callers may leave off trailing parameters in order, which
     * then take subtype 0, isOnline true and iscenter false.
     */
    @JvmOverloads
    fun icon(sn: String, type: Int, subtype: Int = 0, isOnline: Boolean = true, iscenter: Boolean = false): Int {
        // Several types share an icon: 5, 10 and 42 give the air-conditioner icon, 16 and 30 the
        // curtain icon, and 6 and 11 the RGB-CW light icon.
        when (type) {
            1 -> {
                // Serial-prefix branches need sn to be at least as long as the prefix they cut (2,
                // 7, 8 or 6 characters); a shorter string makes substring throw
                // StringIndexOutOfBoundsException. For type 1, a serial starting with 00 gives the
                // Wi-Fi icon and anything else the plug icon.
                val sub = sn.substring(0, 2)
                icon = if (sub == "00") R.drawable.ic_dt_wifi_icon else R.drawable.ic_dt_plug_icon
            }
            2 -> icon = R.drawable.ic_dt_wifi_control_icon
            3 -> icon = R.drawable.ic_dt_light_control_icon
            4 -> icon = R.drawable.ic_dt_c_light
            5 -> icon = R.drawable.ic_dt_aircondition_icon
            6 -> icon = R.drawable.ic_dt_rgb_cw_light_icon
            8 -> {
                // Only the exact 7-character prefix 085553F picks the alternative icon; every
                // other serial of type 8 is shown as a scene panel.
                val sub = sn.substring(0, 7)
                icon = if (sub == "085553F") R.drawable.ic_dt_yilishabai_icon else R.drawable.ic_dt_scene_panel_icon
            }
            9 -> icon = R.drawable.ic_dt_center_control_icon
            10 -> icon = R.drawable.ic_dt_aircondition_icon
            11 -> icon = R.drawable.ic_dt_rgb_cw_light_icon
            12 -> icon = R.drawable.ic_dt_rgb_c_light_icon
            13 -> icon = R.drawable.ic_dt_cw_light_icon
            14 -> icon = R.drawable.ic_dt_wan_gateway_icon
            15 -> icon = R.drawable.ic_dt_rgb_light_icon
            16 -> icon = R.drawable.ic_dt_curtain_icon
            18 -> {
                val sub = sn.substring(0, 8)
                icon =
                    when (sub) {
                        "12525303" -> R.drawable.ic_dt_airdetector_icon
                        "12525304" -> R.drawable.ic_dt_airpurifier_icon
                        "12525305" -> R.drawable.ic_dt_airfresh_icon
                        else -> R.drawable.ic_dt_unknown_icon
                    }
            }
            20 -> {
                // Unlike type 18, an unmatched prefix here still yields the general central air
                // icon rather than the unknown one.
                val sub = sn.substring(0, 8)
                icon = when (sub) {
                    "14525304" -> R.drawable.ic_dt_air_central_zh_icon
                    else -> R.drawable.ic_dt_air_central_icon
                }
            }
            21 -> icon = R.drawable.ic_dt_safe_magnetometer_icon
            22 -> icon = R.drawable.ic_dt_safe_smoke_icon
            23 -> icon = R.drawable.ic_dt_heater_icon
            24 -> icon = R.drawable.ic_dt_repeater_icon
            25 -> icon = R.drawable.ic_dt_gate_icon
            26 -> {
                val sub = sn.substring(0, 6)
                icon =
                    when (sub) {
                        "1A5253" -> when (subtype) {
                            1 -> R.drawable.ic_dt_safe_infrared_icon
                            2 -> R.drawable.ic_dt_safe_flooding_icon
                            3 -> R.drawable.ic_dt_safe_gas_icon
                            4 -> R.drawable.ic_dt_unknown_icon
                            5 -> R.drawable.ic_dt_safe_sos_icon
                            else -> R.drawable.ic_dt_unknown_icon
                        }
                        "1A5254" -> R.drawable.ic_dt_safe_magnetometer_icon
                        "1A5255" -> R.drawable.ic_dt_safe_smoke_icon
                        "1A5256" -> R.drawable.ic_dt_safe_flooding_icon
                        "1A5257" -> R.drawable.ic_dt_safe_gas_icon
                        "1A5258" -> R.drawable.ic_dt_safe_infrared_icon
                        "1A5259" -> R.drawable.ic_dt_safe_sos_icon
                        else -> R.drawable.ic_dt_unknown_icon
                    }
            }

            28 -> icon = R.drawable.ic_dt_airer_icon
            29 -> icon = R.drawable.ic_dt_safecenter_icon
            30 -> icon = R.drawable.ic_dt_curtain_icon
            31 -> icon = R.drawable.ic_dt_rebot_icon
            32 -> icon = R.drawable.ic_dt_omnipotent_icon
            35 -> icon = R.drawable.ic_dt_plug_icon
            36 -> icon = R.drawable.ic_dt_floorheat_icon
            39 -> icon = R.drawable.ic_dt_bath_heater_icon
            40 -> icon = R.drawable.ic_dt_sweepfloor_icon
            // Subtype 3 gives the station light icon, subtypes 0 to 2 the online scene icon, and
            // any other subtype the unknown icon.
            41 -> icon =
                if (subtype == 3) {
                    R.drawable.ic_dt_station_light_icon
                } else if (subtype == 0 || subtype == 1 || subtype == 2) {
                    R.drawable.ic_dt_onlinescene_icon
                } else {
                    R.drawable.ic_dt_unknown_icon
                }
            42 -> icon = R.drawable.ic_dt_aircondition_icon
            // Subtype 2 is drawn as a light controller; 0, 1, 3 and 4 as a smart controller;
            // anything else as unknown.
            43 -> icon =
                if (subtype == 0 || subtype == 1 || subtype == 3 || subtype == 4) {
                    R.drawable.ic_dt_smartcontrollerl_icon
                } else if (subtype == 2) {
                    R.drawable.ic_dt_light_control_icon
                } else {
                    R.drawable.ic_dt_unknown_icon
                }
            44 -> {
                val sub = sn.substring(0, 7)
                // All prefixes share 2C5253 and differ only in the seventh character, so
                // 2C52536... gives the deployment SOS icon and a serial with any other prefix
                // gives unknown.
                when (sub) {
                    "2C52530" -> icon = R.drawable.ic_dt_safe_magnetometer_icon
                    "2C52531" -> icon = R.drawable.ic_dt_safe_smoke_icon
                    "2C52532" -> icon = R.drawable.ic_dt_safe_infrared_icon
                    "2C52533" -> icon = R.drawable.ic_dt_safe_flooding_icon
                    "2C52534" -> icon = R.drawable.ic_dt_safe_gas_icon
                    "2C52535" -> icon = R.drawable.ic_dt_safe_sos_icon
                    "2C52536" -> icon = R.drawable.ic_dt_safe_deployment_sos_icon
                    "2C52537" -> icon = R.drawable.ic_dt_safe_doorbell_icon
                    else -> icon = R.drawable.ic_dt_unknown_icon
                }
            }
            45 -> icon = R.drawable.ic_dt_safecenter_wifi_icon
            46 -> icon = R.drawable.ic_dt_electric_meter_icon
            47 -> icon = R.drawable.ic_dt_water_meter_icon
            // Listed explicitly, but it gives the same unknown icon as the else branch.
            254 -> icon = R.drawable.ic_dt_unknown_icon
            else -> icon = R.drawable.ic_dt_unknown_icon
        }
        return icon
    }
}
