/*
 * Builds framed command packets and converts between bytes and hex text. getBytes writes a
 * two-byte 0xFF header, a length byte, a four-byte checksum at offsets 6–9, the command type at 10
 * and the payload from 11 on. The checksum mixes in the public key array, which LanSocket
 * overwrites when a key-update frame arrives.
 */
package com.prirolia.lib.lan;

import java.io.Serializable;

public class CMDFactory implements Serializable {
	
	/**
	 * Checksum key bytes, changed in place by LanSocket, so every later getBytes call uses the new
	 * key.
	 */
	public byte[] key = {0x00, 0x00, 0x00, 0x00};
	
	public CMDFactory() {
		super();
	}
	
	public byte[] getBytes(int cmdType, byte[] data) {
		byte[] cmds = new byte[11 + data.length];
		byte[] md5s = {0x00, 0x00, 0x00, 0x00};
		
		cmds[0] = -1;
		cmds[1] = -1;
		cmds[2] = 0;
		cmds[3] = (byte) (11 + data.length);
		cmds[4] = 0;
		cmds[5] = 0; 
		cmds[10] = (byte) cmdType;
		
		for (int i = 0; i < data.length; i++) {
			cmds[11 + i] = data[i];
		}
		
		//checksum bytes, cleared before summing
		cmds[9] = 0;
		cmds[8] = 0;
		cmds[7] = 0;
		cmds[6] = 0;
		
		// Sums the frame in four lanes, where lane i adds the bytes at i, i+4, i+8 and so on. With
		// no payload and type 0xFE, lane 0 is -1+0+0 = -1, lane 2 is 0+0+(-2) = -2 and lane 3 is
		// 11+0 = 11.
		for (int i = 0; i < md5s.length; i++) {
			for (int j = i; j < cmds.length; j = j + 4) {
				md5s[i] = (byte) (md5s[i] + cmds[j]);
			}
		}
		
		// Each checksum byte also adds its key byte and the checksum byte before it, so a change
		// in lane 0 carries through offsets 7–9.
		cmds[6] = (byte) (md5s[0] + cmds[5] + key[0]);
		cmds[7] = (byte) (md5s[1] + cmds[5] + key[1] + cmds[6]);
		cmds[8] = (byte) (md5s[2] + cmds[5] + key[2] + cmds[7]);
		cmds[9] = (byte) (md5s[3] + cmds[5] + key[3] + cmds[8]);
		
		return cmds;
	}
	
	public static String bytesToHex(byte[] bys) {
		StringBuilder stringBuilder = new StringBuilder("");
		if(bys != null && bys.length > 0) {
			for(int i = 0; i < bys.length; i++) {
				int v = bys[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hv);
			}
			
			return stringBuilder.toString().toUpperCase();
		}
		else {
			return null;
		}
	}
	
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) 
            return null; 
        hexString = hexString.toLowerCase(); 
        final int len = hexString.length() / 2; 
        final char[] hexChars = hexString.toCharArray(); 
        final byte[] result = new byte[len]; 
        for (int i = 0; i < len; i++) { 
            final int pos = i * 2; 
            result[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1])); 
        } 
        return result;
    } 
    
    private static byte charToByte(char c) {
        final String hex = "0123456789abcdef";
        return (byte) hex.indexOf(c);
    }
}
