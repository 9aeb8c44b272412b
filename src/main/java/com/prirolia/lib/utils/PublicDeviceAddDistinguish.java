/*
 * Sorts a device by its SN string. Spaces are removed, the "14 characters, hyphen, code" layout is
 * checked, and a ParamType device code is chosen from the first two characters. The SN part and
 * the code part are stored into the returned bean.
 */
package com.prirolia.lib.utils;

import com.prirolia.lib.bean.DeviceTypeBean;

/**
 * 根据SN辨别设备类型：
 * SN的格式为：14位SN-3位激活码，共18位
 * SN前两位为FE或0E表示单灯设备，2C表示DeviceTypeJaDeSafe设备，其余为2.4G设备
 */
public class PublicDeviceAddDistinguish
{

    private String[] sns;
    private DeviceTypeBean deviceType;

    /**
     * sns and deviceType are instance fields, and every call overwrites them before building its
     * result.
     */
    public DeviceTypeBean getDeviceDistinguish(String sn)
    {
        deviceType = new DeviceTypeBean();
        sns = null;

        if (sn == null || "".equals(sn) || sn.length() == 0)
        {
            deviceType.setType(ParamType.DeviceTypeError);
            return deviceType;
        }

        sn = sn.replace(" ", "").trim();

        // Any length other than 18 after removing spaces skips this block, so the bean comes back
        // with no type set here.
        if (sn.length() == 18)
        {
            sns = sn.split("-");

            // Example: "FE00000000000A-123" splits into a 14-char SN and a 3-char code. No hyphen
            // gives one part and two hyphens give three parts, and both are rejected here.
            if (sns.length != 2 || sns[0].length() != 14)
            {
                deviceType.setType(ParamType.DeviceTypeError);
                return deviceType;
            }

            // The prefix is uppercased first, so "fe", "0e" and "2c" match the same way as the
            // uppercase forms.
            if ("FE".equals(sns[0].substring(0, 2).toUpperCase()) || "0E".equals(sns[0].substring(0, 2).toUpperCase()))
            {
                deviceType.setType(ParamType.DeviceTypeSingle);
            } else if ("2C".equals(sns[0].substring(0, 2).toUpperCase()))
            {
                deviceType.setType(ParamType.DeviceTypeJaDeSafe);
            }else
            {
                deviceType.setType(ParamType.DeviceType24G);
            }

            deviceType.setSn(sns[0]);
            deviceType.setPwd(sns[1]);
        }
        return deviceType;
    }
}
