/*
 * Encodes up to eight channels as four hex digits. Each public method fills two 8-character bit
 * strings: the first marks which channels are addressed, and the second marks which of them are
 * on. binaryString2hexString then turns the 16-bit concatenation into one lowercase hex digit per
 * four bits.
 */
package com.prirolia.om.fangzhizun.convert;

public class RoadConvert {

	/**
	 * 单通道路转换
	 * */
	public String getSingleString(int road,boolean onOff){
		// Bit i of the first string marks channel i as addressed; index 0 is the leftmost, most
		// significant bit.
		StringBuilder switch_status =new StringBuilder("00000000");
		StringBuilder switch_status2 =new StringBuilder("00000000");
		// Example: road 2 with onOff true gives 00100000 twice, hex 2020. A road of 8 grows each
		// builder to nine characters, so the converter returns null. A negative road, or one above
		// 8, throws StringIndexOutOfBoundsException.
		switch_status.replace(road, road+1,"1");
		if(onOff){
			switch_status2.replace(road, road+1, "1");
		}else {
			// The bit stays 0, so an off command differs from an on command only in the second
			// byte.
			switch_status2.replace(road, road+1, "0");
		}
		
		return binaryString2hexString(switch_status.toString()+switch_status2.toString());
	}
	
	/**
	 * 多通道路转换
	 * */
	public String getMultipleString(int roadCount,boolean isOnOne,boolean isOnTwo,boolean isOnThree,boolean isOnFour,boolean isOnFive,boolean isOnSix,boolean isOnSeven,boolean isOnEight) {
		StringBuilder switch_status =new StringBuilder("00000000");
		StringBuilder switch_status2 =new StringBuilder("00000000");
		
		// The first byte marks channels 0 to roadCount-1. Flags past roadCount are never read,
		// because each block returns once its index equals roadCount.
		for (int i = 0; i < roadCount; i++) {
			switch_status.replace(i, i+1, "1");
		}

		// Example: roadCount 3 with flags true, false, true gives 11100000 and 10100000, which is
		// hex e0a0.
		if (isOnOne) {
			switch_status2.replace(0, 1, "1");
			if (roadCount==1) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==1) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}
		
		if (isOnTwo) {
			switch_status2.replace(1, 2, "1");
			if (roadCount==2) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==2) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}

		if (isOnThree) {
			switch_status2.replace(2, 3, "1");
			if (roadCount==3) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==3) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}
		

		if (isOnFour) {
			switch_status2.replace(3, 4, "1");
			if (roadCount==4) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==4) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}

		if (isOnFive) {
			switch_status2.replace(4, 5, "1");
			if (roadCount==5) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==5) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}

		
		if (isOnSix) {
			switch_status2.replace(5, 6, "1");
			if (roadCount==6) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==6) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}

		if (isOnSeven) {
			switch_status2.replace(6, 7, "1");
			if (roadCount==7) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==7) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}

		if (isOnEight) {
			switch_status2.replace(7, 8, "1");
			if (roadCount==8) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}else{
			if (roadCount==8) {
				return binaryString2hexString(switch_status.toString()+switch_status2.toString());
			}
		}

		
		// Reached only when roadCount is not between 1 and 8.
		return "0000";
	}
	
	private String binaryString2hexString(String bString)
    {
        // Returns null for null or empty input, or for input whose length is not a multiple of
        // eight bits.
        if (bString == null || bString.equals("") || bString.length() % 8 != 0)
            return null;
        StringBuffer tmp = new StringBuffer();
        int iTmp = 0;
        for (int i = 0; i < bString.length(); i += 4)
        {
            iTmp = 0;
            for (int j = 0; j < 4; j++)
            {
                // Shifts the j-th character of the group left by 3-j, so the group 0010 sums to 2.
                iTmp += Integer.parseInt(bString .substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            tmp.append(Integer.toHexString(iTmp));
        }
        return tmp.toString();
    }
}
