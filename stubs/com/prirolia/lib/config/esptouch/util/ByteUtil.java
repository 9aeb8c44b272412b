// Stands in for the ESPTouch SDK part: string bytes (UTF-8).
package com.prirolia.lib.config.esptouch.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
    public static byte[] getBytesByString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
