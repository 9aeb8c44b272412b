/*
 * Sends a password, and in some rounds the network SSID, as a stream of small UDP packets: the
 * data rides in the multicast destination address (239, a running index, two payload bytes), and
 * each packet's content is just "1". sendDataWithType builds the byte items and has PackManager
 * turn them into packs. It then sends a header address five times, followed by the packs two bytes
 * per address. start launches UDPReqThread, which repeats startConfig until a round fails or stop
 * is called. Before each packet, sendData waits out property.scanning and checks isWorking,
 * property.errorId and the optional timeout; the socket, isFirst, start_bssid and the index
 * counters are instance state shared across rounds and reset by stopConfig.
 */
package com.prirolia.lib.config.winnermicro;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Use UDP multicast
 *
 */
public class UDPMulticastConfig implements ISmartConfig,IOneShotConfig {

    /**
     * Created on the first round of a session and closed by stopConfig; every packet of every
     * round reuses it until then.
     */
    private MulticastSocket clientSocket = null;
    /**
     * Stays true until the first round opens the socket; stopConfig sets it back so the next round
     * opens a fresh one.
     */
    private boolean isFirst = true;
    private PestConfig pConfig = null;
    private ConfigProperty property = null;
    private Context context = null;
    /**
     * Cleared by stopConfig, possibly from another thread; sendData returns false once it is
     * cleared, which ends the current round.
     */
    private volatile boolean isWorking = false;
    /**
     * Loop flag of UDPReqThread; stop clears it so the worker ends after the current round.
     */
    private volatile boolean isStart = false;

    UDPMulticastConfig() {
    }

    UDPMulticastConfig(Context c) {
        context = c;
        pConfig = new PestConfig(context);
        property = pConfig.getProperty();
    }

    @Override
	public boolean startConfig(String pwd) throws OneShotException {
		// Type 0x01 makes the round carry the password and the SSID.
		return sendDataWithType(pwd, (byte) 0x01);
	}

	/**
	 * Sum of the pack string lengths for the current round; the header carries only its low 8
	 * bits, so 300 would appear as 44.
	 */
	private int totalByteCount = 0;
	/**
	 * Second octet of each destination address. sendPause resets it to 0, so the header uses 0 and
	 * data pairs start at 1, and the byte cast wraps it after 255.
	 */
	private int totalByteIndex = 0;
	/**
	 * Holds the first byte of a pair until its partner arrives; sendPerIndex is 1 while a byte is
	 * waiting.
	 */
	private byte[] sendPerBytes = new byte[2];
	private int sendPerIndex = 0;

    @Override
    public void stopConfig() {
    	// Clearing the remembered BSSID lets the next session accept whatever network is connected
    	// then.
    	start_bssid = null;
        isWorking = false;
        isFirst = true;
        if (clientSocket != null) {
            clientSocket.close();
        }
        pConfig.stopConfig();
    }

    /**
     * Send a pack of data
     * @param bytes Byte array
     * @throws Exception
     */
    private void sendPack(byte[] bytes) throws Exception {
        for (byte byt : bytes) {
            if (!sendByte(byt))
                throw new Exception("user stopped!");
        }
    }

    /**
     * Send a byte
     * @param byt Needs to send bytes
     * @return Send a success flag
     * @throws Exception
     */
    private boolean sendByte(byte byt) throws Exception {
        // Bytes go out in pairs: the first is only buffered and the second triggers a packet, so
        // 'a','b' as the first pair go to 239.1.'a'.'b'.
        if (sendPerIndex == 0) {
            sendPerBytes[sendPerIndex++] = byt;
        } else {
            sendPerBytes[sendPerIndex] = byt;
            sendPerIndex = 0;
            byte[] data = "1".getBytes();
            byte[] bad_ip_addr = {(byte) 0xef, (byte) totalByteIndex++, sendPerBytes[0], sendPerBytes[1]};
            InetAddress target_addr = InetAddress.getByAddress(bad_ip_addr);
            if (!sendData(data, target_addr))
                return false;
        }
        return true;
    }

    /**
     * Send the last byte
     * @return Send a success flag
     * @throws Exception
     */
    private boolean sendLastByte() throws Exception {
        // An odd trailing byte is sent with 0 as its partner; for packs totaling 5 bytes the last
        // address is 239.3.<fifth byte>.0. Resetting sendPerIndex makes the next round start on a
        // pair boundary.
        if (sendPerIndex == 1) {
            byte[] data = "1".getBytes();
            byte[] bad_ip_addr = {(byte) 0xef, (byte) totalByteIndex++, sendPerBytes[0], (byte) 0x00};
            InetAddress target_addr = InetAddress.getByAddress(bad_ip_addr);
            if (!sendData(data, target_addr))
                return false;
        }
        sendPerIndex = 0;
        return true;
    }

    /**
     * Send the header packet several times
     * @param times Number of times
     * @return Flag sent successfully
     * @throws Exception
     */
    private boolean sendPause(int times) throws Exception {
        byte[] data = "1".getBytes();
        totalByteIndex = 0;
        // The header address is 239.0.100.<count>; for 5 bytes of packs it is 239.0.100.5.
        byte[] bad_ip_addr = {(byte) 0xef, (byte) totalByteIndex, 100, (byte) totalByteCount};
        InetAddress target_addr = InetAddress.getByAddress(bad_ip_addr);
        for (int i = 0; i < times; i++) {
            if (!sendData(data, target_addr))
                return false;
        }
        // Leaves the index at 1 for the first data pair.
        totalByteIndex++;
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
        // While a scan is reported, sending is held back, but stop requests, reported errors and
        // the timeout are still honored every 10 ms.
        while (property.scanning) {
            if (!isWorking)
                return false;
            if (property.errorId > 0) {
                throw new OneShotException(property.errorId);
            }
            if (timeout > 0) {
            	time_now = Calendar.getInstance().getTimeInMillis();
            	// timeout is in seconds and time_start in milliseconds, so error 104 is raised
            	// once the elapsed time passes timeout*1000; with a timeout of 0 or less the check
            	// is skipped.
            	if ((time_now - time_start) > (timeout * 1000)) {
            		throw new OneShotException(104);
            	}
            }
            Thread.sleep(10);
        }
        // Checked again here because the wait loop above runs only while scanning is set.
        if (timeout > 0) {
        	time_now = Calendar.getInstance().getTimeInMillis();
        	if ((time_now - time_start) > (timeout * 1000)) {
        		throw new OneShotException(104);
        	}
        }
        if (!isWorking)
            return false;
        if (property.errorId > 0) {
            throw new OneShotException(property.errorId);
        }
        try {
            DatagramPacket sendPacket = new DatagramPacket(data, data.length, target_addr, 9876);
            // String literals are interned, so every instance locks the same object and their
            // sends are serialized.
            synchronized ("UDPMulticastConfig") {
                clientSocket.send(sendPacket);
            }
        } catch (SocketException e) {
            // send failures are ignored
        }
        // Paces packets about one millisecond apart.
        Thread.sleep(UDPMulticastConfig.SLEEP_TIME);

        return true;
    }

    /**
     * Get the Android version number
     * @return int Version number
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Returns the platform API level, or 0 only if the conversion throws.
            version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            Log.e(e.toString(), e.getMessage());
        }
        return version;
    }

	@Override
	public boolean sendData(String pwd) {
		// Type 0x08 sends only the password followed by that type byte, with no SSID.
		return sendDataWithType(pwd, (byte) 0x08);
	}

    private boolean sendDataWithType(String pwd, byte typ) {
        // Reset each round so an error left from an earlier round does not abort this one.
        isWorking = true;
        property.errorId = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return false;
        // Fails with 101 only when neither Wi-Fi nor hotspot mode is on; with hotspot mode alone,
        // startP is skipped.
        if (!wifiManager.isWifiEnabled() && !WifiApService.isWifiApEnabled(wifiManager)) {
            property.errorId = 101;
            throw new OneShotException(property.errorId);
        }
        if (wifiManager.isWifiEnabled()) {
            pConfig.startP(wifiManager, param_ssid, pwd, typ);
        }

        String wifi_ssid = null;
        // The SSID comes from start's argument first, then the connected network, then the hotspot
        // configuration; if none applies it stays null.
        if (param_ssid != null) {
            wifi_ssid = param_ssid;
        } else if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                property.errorId = 102;
                throw new OneShotException(property.errorId);
            }
            String wifi_bssid = wifiInfo.getBSSID();
            if (wifi_bssid == null || wifi_bssid.equals("")) {
                property.errorId = 102;
                throw new OneShotException(property.errorId);
            }
            // The first round records the access point's BSSID, and a later round that sees a
            // different one fails with 102 instead of sending.
            if (start_bssid == null) {
            	start_bssid = wifi_bssid;
            } else if (!start_bssid.equalsIgnoreCase(wifi_bssid)) {
                property.errorId = 102;
                throw new OneShotException(property.errorId);
            }
            wifi_ssid = wifiInfo.getSSID();
            // From API 17, getSSID wraps UTF-8 names in double quotes, which are stripped before
            // packing.
            if (getAndroidSDKVersion() > 16) {
                if (wifi_ssid.startsWith("\"") && wifi_ssid.endsWith("\"")) {
                    wifi_ssid = wifi_ssid.substring(1, wifi_ssid.length() - 1);
                }
            }
        } else if (WifiApService.isWifiApEnabled(wifiManager)) {
            WifiConfiguration wifiConfig = WifiApService.getWifiApConfiguration(wifiManager);
            if (wifiConfig != null) {
                wifi_ssid = wifiConfig.SSID;
            }
        }

        // Step 1 packing
        PackManager packManager = new PackManager(property);
        List<String> packs = new ArrayList<>();
        List<byte[]> items = new ArrayList<>();
        // For type 0x01 the items are, in order: password bytes, 0x01, SSID bytes, 0x04.
        if (typ == 0x01) {
            items.add(packManager.getBytes(pwd));
            // Type marker followed by the SSID
            typ = 0x01;
            items.add(new byte[]{typ});
            items.add(packManager.getBytes(wifi_ssid));
            typ = 0x04;
            items.add(new byte[]{typ});
        } else {
            items.add(packManager.getBytes(pwd));
            items.add(new byte[]{typ});
        }
        packs.addAll(packManager.preparePacks(items));

        // Step 2 send the packets, starting with the total length
        totalByteCount = 0;
        for (String pack : packs) {
            totalByteCount += pack.length();
        }
        try {
            // The socket is set up once per session; in hotspot mode, broadcast is enabled and
            // sending is bound to wlan0 when that interface exists.
            if (isFirst) {
                isFirst = false;
                clientSocket = new MulticastSocket();
                if (WifiApService.isWifiApEnabled(wifiManager)) {
                    clientSocket.setBroadcast(true);
                    NetworkInterface ni = NetworkInterface.getByName("wlan0");
                    if (ni != null) {
                        clientSocket.setNetworkInterface(ni);
                    }
                }
            }

            // Send the header first
            if (!sendPause(5))
                throw new Exception("user stopped!");

            for (String pack : packs) {
                sendPack(pack.getBytes());
            }
            sendLastByte();
        } catch (OneShotException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static final int SLEEP_TIME = 1;
	private long time_start;
	private long time_now;
    /**
     * In seconds; 0 or less means no limit.
     */
    private int timeout = -1;
    /**
     * When start sets it, it replaces the SSID read from the connection and skips the BSSID check.
     */
    private String param_ssid = null;
	private String start_bssid = null;

	/**
	 * Worker started by start. It records time_start once so the timeout spans all rounds, repeats
	 * startConfig every 10 ms while isStart holds and rounds succeed, and calls stop when it
	 * leaves.
	 */
	class UDPReqThread implements Runnable {

        private String psw = null;

        public UDPReqThread(String psw) {
            this.psw = psw;
	   	}

	    @Override
	    public void run() {
            Calendar cal = Calendar.getInstance();
            time_start = cal.getTimeInMillis();
            try {
                while (isStart && startConfig(psw)) {
                    Thread.sleep(10);
	     	    }
	        } catch (OneShotException e) {
	     		e.printStackTrace();
	     	} catch (Exception e) {
	     		e.printStackTrace();
	     	} finally {
                stop();
	     	}
	    }
    }

	@Override
	public void start(String ssid, String psw, int timeout, Context c) {
		this.context = c;
		this.isStart = true;
		this.param_ssid = ssid;
		this.timeout = timeout;
        // A new PestConfig and property per start, so error and scan state from an earlier session
        // are not reused.
        pConfig = new PestConfig(context);
        property = pConfig.getProperty();
        UDPReqThread thread = new UDPReqThread(psw);
        Thread reqThread = new Thread(thread);
        reqThread.start();
	}

	@Override
	public void stop() {
		// Clearing isStart ends the worker loop, and stopConfig clears isWorking so the round in
		// progress stops at its next packet.
		this.isStart = false;
		this.stopConfig();
	}

}
