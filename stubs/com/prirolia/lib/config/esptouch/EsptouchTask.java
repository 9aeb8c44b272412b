/*
 * Stands in for the ESPTouch SDK task, with its own plain protocol (not Espressif's):
 * every 500 ms one UDP datagram [ssid len][ssid][bssid len][bssid][pwd len][pwd] goes to
 * System property "esptouch.target" (default 255.255.255.255) port 7001; devices answer on
 * UDP port 18266 with the text "<bssid hex>,<ip>". Ends at the expected count, on interrupt
 * (results then cancelled) or after 60 s (a single failed result if none came).
 */
package com.prirolia.lib.config.esptouch;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    public static final int TARGET_PORT = 7001, LISTEN_PORT = 18266;
    private final byte[] request;
    private IEsptouchListener listener;
    private volatile boolean interrupted;

    public EsptouchTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : new byte[][]{ssid, bssid, password}) {
            out.write(f.length);
            out.write(f, 0, f.length);
        }
        request = out.toByteArray();
    }

    @Override
    public void setPackageBroadcast(boolean broadcast) {
        // The target is always esptouch.target.
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long end = System.currentTimeMillis() + 60000, nextSend = 0;
        try (DatagramSocket rx = new DatagramSocket(null); DatagramSocket tx = new DatagramSocket()) {
            rx.setReuseAddress(true);
            rx.bind(new InetSocketAddress(LISTEN_PORT));
            rx.setSoTimeout(100);
            tx.setBroadcast(true);
            InetAddress target = InetAddress.getByName(System.getProperty("esptouch.target", "255.255.255.255"));
            byte[] buf = new byte[256];
            while (!interrupted && (expectCount <= 0 || results.size() < expectCount) && System.currentTimeMillis() < end) {
                if (System.currentTimeMillis() >= nextSend) {
                    tx.send(new DatagramPacket(request, request.length, target, TARGET_PORT));
                    nextSend = System.currentTimeMillis() + 500;
                }
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    rx.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String[] a = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).trim().split(",");
                if (a.length != 2 || !a[1].matches("[0-9.]+") || results.stream().anyMatch(r -> r.getBssid().equalsIgnoreCase(a[0]))) continue;
                Result r = new Result(a[0], InetAddress.getByName(a[1]), true);
                results.add(r);
                if (listener != null) listener.onEsptouchResultAdded(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (results.isEmpty()) results.add(new Result(null, null, false));
        if (interrupted) for (IEsptouchResult r : results) ((Result) r).cancelled = true;
        return results;
    }

    private static class Result implements IEsptouchResult {
        final String bssid;
        final InetAddress address;
        final boolean suc;
        boolean cancelled;

        Result(String bssid, InetAddress address, boolean suc) {
            this.bssid = bssid;
            this.address = address;
            this.suc = suc;
        }

        public String getBssid() { return bssid; }

        public InetAddress getInetAddress() { return address; }

        public boolean isSuc() { return suc; }

        public boolean isCancelled() { return cancelled; }
    }
}
