/*
 * Converts between hex strings, binary strings, ints and byte arrays, and computes a one-byte
 * additive checksum over a hex string. Hex input is read two characters per byte. Hex output is
 * lowercase, except in bytesToHexString, which uppercases.
 */
package com.prirolia.lib.utils;

public class Tool_TypeTranslated {

    /**
     * 获取校验码：各字节累加和取低8位
     */
    public static String getCheckCrc(String value) {
        // Odd-length input or any non-hex pair returns null. Example: "0102FF" sums 1+2+255=258,
        // and 258 & 0xff = 2, so the result is "02".
        String rtn = null;
        int length = value.length();
        if ((length % 2) == 0) {
            length = length / 2;
            try {
                int sum = 0;
                for (int i = 0; i < length; i++) {
                    String s = value.substring(i * 2, (i + 1) * 2);
                    sum = sum + Integer.parseInt(s, 16);
                }
                rtn = decimal2hex(sum & 0xff, 2);
            } catch (Exception E) {
                rtn = null;
            }
        }
        return rtn;
    }

    /**
     * 不足位数的补0，超出的截取低位
     */
    public static String decimal2hex(int d, int digit) {
        // Negative d gives eight hex digits, which are then cut to the low digits. For example,
        // d=-1 with digit=2 gives "ff", and d=10 with digit=4 gives "000a".
        String hex = Integer.toHexString(d);
        if (hex.length() < digit) {
            int len = digit - hex.length();
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < len; j++) {
                sb.append("0");
            }
            hex = sb.append(hex).toString();
        } else if (hex.length() > digit) {
            hex = hex.substring(hex.length() - digit);
        }

        return hex;
    }

    public static String decimal2binaryString(int d, int digit) {
        String binary = Integer.toBinaryString(d);
        if (binary.length() < digit) {
            int len = digit - binary.length();
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < len; j++) {
                sb.append("0");
            }
            binary = sb.append(binary).toString();
        } else if (binary.length() > digit) {
            binary = binary.substring(binary.length() - digit);
        }

        return binary;
    }

    // 将十六进制转换成二进制
    public static String hexString2binaryString(String hexString) {
        // Each hex character becomes four bits, and the "0000" prefix pads short ones. For
        // example, "A3" gives 1010 and 0011, so the result is "10100011". A non-hex character
        // throws NumberFormatException.
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(
                    hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    // 将二进制转换成十六进制
    public static String binaryString2hexString(String bString) {
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4) {
            iTmp = 0;
            for (int j = 0; j < 4; j++) {
                // Each group of four characters is weighted 8, 4, 2, 1. For example, "00101111"
                // gives 2 and 15, so the result is "2f".
                iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }

    public static byte[] hexStringToBytes(final String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Lowercasing lets charToByte match A-F. len rounds down, so a trailing odd character is
        // ignored.
        final String hex = hexString.toLowerCase();
        final int len = hex.length() / 2;

        final char[] hexChars = hex.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            final int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte[] hexString2Bytes(String hexString){
        byte bytes[] = new byte[hexString.length()/2];
        byte bs[] = hexString.getBytes();
        int bsPos;
        for(int i = 0; i < hexString.length()/2; i++) {
            bsPos = 2*i;
            bytes[i] = uniteBytes(bs[bsPos], bs[bsPos+1]);
        }
        return  bytes;
    }

    private static byte uniteBytes(byte src0, byte src1) {
        byte b0 = Byte.decode("0x"+new String(new byte[]{src0})).byteValue();
        // The shift happens in int and is narrowed back to a byte, so high nibbles 8-F become
        // negative bytes. XOR with the low nibble 0-15 then fills only the low four bits, so 'F'
        // and '0' give (byte)0xF0.
        b0 = (byte)(b0 << 4); //左移4位
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte)(b0 ^ b1);
        return ret ;
    }

    /**
     * Returns -1 for any character outside 0-9 and a-f.
     */
    private static byte charToByte(final char c) {
        return (byte) "0123456789abcdef".indexOf(c);
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {

            // Masking turns a negative byte into 0-255, so -1 becomes 255 and then "ff". Single
            // digits are zero-padded, and the whole result is uppercased at the end.
            int v=src[i]&0xFF;

            String hv = Integer.toHexString(v);

            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv);
        }

        return stringBuilder.toString().toUpperCase();
    }
}
