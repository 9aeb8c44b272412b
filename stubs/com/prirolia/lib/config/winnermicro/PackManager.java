// Stands in for the WinnerMicro one-shot SDK part: packing. Strings go as UTF-8 bytes; CRC-8 is poly 0x07, init 0x00 (CRC-8/SMBUS).
package com.prirolia.lib.config.winnermicro;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PackManager {
    public PackManager(ConfigProperty property) {
    }

    public byte[] getBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public byte calCRC8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xFF : crc << 1 & 0xFF;
        }
        return (byte) crc;
    }

    /** One pack per item: its bytes and their CRC-8, as upper-case hex (ASCII, so getBytes() keeps it). */
    public List<String> preparePacks(List<byte[]> items) {
        List<String> packs = new ArrayList<>();
        for (byte[] item : items) {
            StringBuilder sb = new StringBuilder();
            for (byte b : item) sb.append(String.format("%02X", b));
            packs.add(sb.append(String.format("%02X", calCRC8(item, item.length))).toString());
        }
        return packs;
    }
}
