/*
 * Integer constants shared by the utilities: device-type codes that PublicDeviceAddDistinguish
 * returns, and a separate set of operation codes starting at 1000.
 */
package com.prirolia.lib.utils;

public class ParamType {

    /** 错误设备 */
    public static final int DeviceTypeError = 0;

    /** 2.4G设备 */
    public static final int DeviceType24G = 1;

    /** 单灯模式设备 */
    public static final int DeviceTypeSingle = 2;

    /**
     * Returned for an SN whose first two characters are 2C.
     */
    public static final int DeviceTypeJaDeSafe = 3;

    /** sn */
    public static final int Type_Add_sn = 1000;

    /** 添加mac */
    public static final int Type_Add_mac = 1001;

    /** 删除mac */
    public static final int Type_Del_mac = 1002;
}
