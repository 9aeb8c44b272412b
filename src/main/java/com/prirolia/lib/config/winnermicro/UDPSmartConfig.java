/*
 * Sends a password as UDP broadcasts whose data lies in packet lengths rather than content: each
 * nibble becomes a packet of nibble+2 bytes, and each pack is preceded by a run of one-byte pause
 * packets. preparePack splits the password into packs of up to four data bytes, each with a
 * two-byte header and a CRC-8 from PackManager. startConfig checks Wi-Fi and the connection, calls
 * startP and sends type 0x01 packs. sendData sends type 0x02 packs with fewer checks and never
 * throws. The socket, isFirst and isWorking are shared between calls, and stopConfig resets them.
 */
package com.prirolia.lib.config.winnermicro;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart config over UDP broadcast
 *
 */
public class UDPSmartConfig implements ISmartConfig {

    private static final int SLEEP_TIME = 1;
    /**
     * The most data bytes per pack. It also sets the pause run to 32 packets and, through
     * PACKAGE_SIZE/2, the two nibble packets per byte.
     */
    private static final int PACKAGE_SIZE = 4;

    /**
     * Opened on the first round after construction or stopConfig, and reused afterwards.
     */
    private DatagramSocket clientSocket = null;
    private boolean isFirst = true;
    private PestConfig pConfig = null;
    private ConfigProperty property = null;
    private Context context = null;
    private volatile boolean isWorking = false;

    UDPSmartConfig(Context c) {
        context = c;
        pConfig = new PestConfig(context);
        property = pConfig.getProperty();
    }

	@Override
	public boolean startConfig(String pwd) throws OneShotException {
        isWorking = true;
        // Reset so an earlier round's error does not abort this one.
        property.errorId = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return false;
        if (!wifiManager.isWifiEnabled()) {
            property.errorId = 101;
            throw new OneShotException(property.errorId);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            property.errorId = 102;
            throw new OneShotException(property.errorId);
        }
        String wifi_bssid = wifiInfo.getBSSID();
        // With no BSSID the round returns false rather than setting an error code.
        if (wifi_bssid == null || wifi_bssid.equals(""))
            return false;
        pConfig.startP(wifiManager, pwd);
        String wifi_ssid = wifiInfo.getSSID();
        if (getAndroidSDKVersion() > 16) {
            if (wifi_ssid.startsWith("\"") && wifi_ssid.endsWith("\"")) {
                wifi_ssid = wifi_ssid.substring(1, wifi_ssid.length() - 1);
            }
        }

        // Step 1 packing
        List<byte[]> packs = new ArrayList<>();
        try {
            // Type 0x01 marks a startConfig round; sendData uses 0x02.
            byte typ = 0x01;
            packs.addAll(preparePack(typ, pwd));
            // Step 2 send the packets
            if (isFirst) {
                isFirst = false;
                clientSocket = new DatagramSocket();
            }
            for (byte[] pack : packs) {
                sendPack(pack);
            }
        } catch (OneShotException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	@Override
	public void stopConfig() {
    	isWorking = false;
    	// Lets the next round open a new socket in place of the one closed here.
    	isFirst = true;
        if (clientSocket != null) {
            clientSocket.close();
        }
        pConfig.stopConfig();
    }

    /**
     * Complete the packaging and interface items
     * @param typ Package type
     * @param psw Password to pack
     * @return Completed after packaging
     */
    private List<byte[]> preparePack(byte typ, String psw) {
        PackManager packManager = new PackManager(property);
        byte[] items = packManager.getBytes(psw);
        return preparePack(typ, items);
    }

    /**
     * Split the data into packs with header and CRC
     * @param typ Package type
     * @param items The data to be packed
     * @return List of packs
     */
    private List<byte[]> preparePack(byte typ, byte[] items) {
        PackManager packManager = new PackManager(property);
        List<byte[]> packs = new ArrayList<>();
        int item_len = items.length;
        int packs_count;
        // The pack count is the ceiling of length/4, with a minimum of 1: 6 bytes give 2 packs, 8
        // give 2, and 0 give one empty pack.
        if (item_len % PACKAGE_SIZE == 0 && item_len > 0) {
            packs_count = item_len / PACKAGE_SIZE;
        } else {
            packs_count = item_len / PACKAGE_SIZE + 1;
        }
        // Only the low five bits of the count are kept, so counts of 32 or more lose their higher
        // bits.
        packs_count &= 0x1F;
        // The first header byte is the same in every pack: type in the high nibble and count-1
        // below it, so type 1 with 2 packs gives 0x11.
        byte currentItem = (byte) (typ * 16 + packs_count - 1);
        for (int i = 0; i < packs_count; i++) {
            int len = PACKAGE_SIZE;
            if (i * PACKAGE_SIZE + PACKAGE_SIZE > item_len) {
                len = item_len - i * PACKAGE_SIZE;
            }
            byte[] pack = new byte[len + 3];
            pack[0] = currentItem;
            // The second header byte holds the pack index in its high nibble and the data length
            // in its low nibble; for a 6-byte password, pack 0 gets 0x04 and pack 1 gets 0x12.
            pack[1] = (byte) (i * 16 + (len & 0x0F));
            for (int j = 0; j < len; j++) {
                pack[j + 2] = items[ i * PACKAGE_SIZE + j];
            }
            // The CRC covers both header bytes and the data and is stored last, so a pack is len+3
            // bytes: 7 for a full pack.
            byte lastByte = packManager.calCRC8(pack, len + 2);
            pack[len + 2] = lastByte;
            packs.add(pack);
        }
        return packs;
    }

    /**
     * Send a pack of data
     * @param bytes Byte array
     * @throws Exception
     */
    private void sendPack(byte[] bytes) throws Exception {
        // Wait before sending the data
        if (!sendPause(PACKAGE_SIZE * 8)) {
            throw new Exception("user stopped!");
        }
        // The 20 ms gaps before and after the bytes separate the pause run from the data and from
        // the next pack.
        Thread.sleep(20);
        for (byte byt : bytes) {
            if (!sendByte(byt))
                throw new Exception("user stopped!");
        }
        Thread.sleep(20);
    }

    /**
     * Send a byte as two nibbles, each encoded in the packet length
     * @param bytes Needs to send bytes
     * @return Send a success flag
     * @throws Exception
     */
    private boolean sendByte(byte bytes) throws Exception {
        byte[] data;
        // The destination is the smartconfig.target system property when set, otherwise the
        // limited broadcast address.
        InetAddress target_addr = InetAddress.getByName(System.getProperty("smartconfig.target", "255.255.255.255"));

        // Runs i=1 then i=0, so the high nibble goes first. For 0x5A, shift 4 gives 5, a 7-byte
        // packet, and shift 0 gives 10, a 12-byte packet. The +2 keeps every data packet longer
        // than a one-byte pause packet.
        for (int i = PACKAGE_SIZE / 2 - 1; i >= 0; i--) {
            // Masking with 0x0F drops the sign bits that shifting a negative byte brings in, so
            // 0xF3 still gives 15 and 3.
            int item_len = ((bytes >> (i * 4 & 0xF)) & 0x0F) + 2;
            data = new byte[item_len];
            for (int j = 0; j < item_len; j++) {
                data[j] = 0x41;
            }
            if (!sendData(data, target_addr))
                return false;
        }

        return true;
    }

    /**
     * Send the pause packet several times
     * @param count Number of times
     * @return Flag sent successfully
     * @throws Exception
     */
    private boolean sendPause(int count) throws Exception {
        byte[] data = "1".getBytes();
        InetAddress target_addr = InetAddress.getByName(System.getProperty("smartconfig.target", "255.255.255.255"));
        for (int i = 0; i < count; i++) {
            if (!sendData(data, target_addr))
                return false;
        }
        return true;
    }

    /**
     * Send the data
     * @param data Sending byte array
     * @param target_addr Target IP address
     * @return Send a success flag
     * @throws Exception
     */
    private boolean sendData(byte[] data, InetAddress target_addr) throws Exception {
        // While a scan is reported, sending waits in 10 ms steps; stop requests and reported
        // errors are still honored.
        while (property.scanning) {
            if (!isWorking)
                return false;
            if (property.errorId > 0) {
                throw new OneShotException(property.errorId);
            }
            System.out.println("UDP Waiting SCAN END");
            Thread.sleep(10);
        }
        // After the wait only errorId is checked here; a stop shows up as the SocketException
        // handled below.
        if (property.errorId > 0) {
            throw new OneShotException(property.errorId);
        }
        try {
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, target_addr, 9876);
            clientSocket.send(sendPacket);
        } catch (SocketException e) {
            // send failures are ignored, unless stopConfig closed the socket
            if (!isWorking)
                return false;
        }
        // Paces packets about one millisecond apart.
        Thread.sleep(UDPSmartConfig.SLEEP_TIME);

        return true;
    }

    /**
     * Get the Android version number
     * @return int Version number
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Returns the API level, or 0 only if the conversion throws.
            version = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            Log.e(e.toString(), e.getMessage());
        }
        return version;
    }

	@Override
	public boolean sendData(String pwd) {
        // Unlike startConfig, this does not reset isWorking or errorId and does not call startP,
        // and it returns false for every failure instead of throwing.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return false;
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }
        // Step 1 packing
        List<byte[]> packs = new ArrayList<>();
        try {
            // Type 0x02 sets the high nibble of the first header byte, marking these packs apart
            // from startConfig's.
            byte typ = 0x02;
            packs.addAll(preparePack(typ, pwd));
            // Step 2 send the packets
            if (isFirst) {
                isFirst = false;
                clientSocket = new DatagramSocket();
            }
            for (byte[] pack : packs) {
                sendPack(pack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
