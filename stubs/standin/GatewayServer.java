/*
 * Stand-in for the gateway device on the LAN, loopback only (127.0.0.1). Written from the app's callers:
 * - UDP 9876: decodes UDPSmartConfig's length-coded packets (password) and sends the online frame
 *   to UDP 127.0.0.1:50001;
 * - UDP 7001: on an EsptouchTask request ([len][ssid][len][bssid][len][pwd]) answers
 *   "<mac hex>,127.0.0.1" to UDP 127.0.0.1:18266, then sends the online frame to UDP 50003;
 * - UDP 50000: on the hotspot Wi-Fi+server packet sends the online frame to UDP 50003;
 * - TCP 220: sends the key frame (0x00, 4 key bytes), reads 0xFD ([host len][host][port hi][port lo])
 *   and answers 0x10, framed with the new key.
 * Online frame (33 bytes): EE EE 00 21, 11..16 MAC, 17 = 0, 18..21 = 127.0.0.1, 22..27 router bssid.
 * What it got is kept in ssid, pwd, host, port; keyOk tells whether the 0xFD checksum used the new key.
 * Use: GatewayServer g = GatewayServer.start("AABBCCDDEE01"); ... g.stop();  or  java standin.GatewayServer AABBCCDDEE01
 */
package standin;

import com.prirolia.lib.lan.CMDFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class GatewayServer {
    private static final InetAddress LO = new InetSocketAddress("127.0.0.1", 0).getAddress();
    public volatile String ssid, pwd, host;
    public volatile int port;
    public volatile boolean keyOk;
    private final byte[] mac;
    private volatile byte[] router = new byte[6];
    private final List<Closeable> open = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(GatewayServer::daemon);
    private final ByteArrayOutputStream pack = new ByteArrayOutputStream(), word = new ByteArrayOutputStream();
    private int nibble = -1;

    private GatewayServer(String mac) {
        this.mac = CMDFactory.hexToBytes(mac.replace(":", ""));
    }

    public static GatewayServer start(String mac) throws IOException {
        GatewayServer g = new GatewayServer(mac);
        g.udp(9876, g::smartConfig);
        g.udp(7001, g::espTouch);
        g.udp(50000, g::hotspot);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(LO, 220));
        g.open.add(ss);
        daemon(() -> {
            while (!ss.isClosed()) try (Socket c = ss.accept()) {
                g.session(c);
            } catch (Exception ignored) {
            }
        }).start();
        return g;
    }

    public void stop() {
        timer.shutdownNow();
        for (Closeable c : open) try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        start(args[0]);
        System.out.println("gateway stand-in on 127.0.0.1 (UDP 9876, 7001, 50000; TCP 220)");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "gateway-standin");
        t.setDaemon(true);
        return t;
    }

    private void udp(int p, Consumer<DatagramPacket> handler) throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(LO, p));
        open.add(s);
        daemon(() -> {
            byte[] buf = new byte[1024];
            while (!s.isClosed()) try {
                DatagramPacket d = new DatagramPacket(buf, buf.length);
                s.receive(d);
                handler.accept(d);
            } catch (Exception ignored) {
            }
        }).start();
    }

    /** Pause packets have length 1; a byte is two packets of length nibble + 2; a pack is [hdr][idx<<4|len][data][crc]. */
    private void smartConfig(DatagramPacket d) {
        int n = d.getLength();
        if (n == 1) {
            nibble = -1;
            pack.reset();
            return;
        }
        if (nibble < 0) {
            nibble = n - 2;
            return;
        }
        pack.write(nibble << 4 | (n - 2));
        nibble = -1;
        byte[] p = pack.toByteArray();
        if (p.length < 2 || p.length != (p[1] & 15) + 3) return;
        if ((p[1] >> 4 & 15) == 0) word.reset();
        word.write(p, 2, p.length - 3);
        if ((p[1] >> 4 & 15) == (p[0] & 15)) {
            pwd = word.toString(StandardCharsets.UTF_8);
            online(50001);
        }
    }

    private void espTouch(DatagramPacket d) {
        byte[][] f = fields(d.getData(), 0, 3);
        ssid = new String(f[0], StandardCharsets.UTF_8);
        router = f[1];
        pwd = new String(f[2], StandardCharsets.UTF_8);
        send((CMDFactory.bytesToHex(mac) + ",127.0.0.1").getBytes(StandardCharsets.UTF_8), 18266);
        online(50003);
    }

    /** EE EE, length, 00 01, 4 reserved, ssid length (2 bytes), ssid, [len][pwd], [len][host], port (2 bytes). */
    private void hotspot(DatagramPacket d) {
        byte[] b = d.getData();
        if (b[0] != (byte) 0xEE || b[1] != (byte) 0xEE || b[5] != 1) return;
        byte[][] f = fields(b, 11, 3);
        ssid = new String(f[0], StandardCharsets.UTF_8);
        pwd = new String(f[1], StandardCharsets.UTF_8);
        host = new String(f[2], StandardCharsets.UTF_8);
        int at = 14 + f[0].length + f[1].length + f[2].length;
        port = (b[at] & 0xFF) << 8 | b[at + 1] & 0xFF;
        online(50003);
    }

    /** count length-prefixed (1 byte) fields starting at offset. */
    private static byte[][] fields(byte[] b, int at, int count) {
        byte[][] f = new byte[count][];
        for (int i = 0; i < count; i++) {
            f[i] = Arrays.copyOfRange(b, at + 1, at + 1 + (b[at] & 0xFF));
            at += 1 + f[i].length;
        }
        return f;
    }

    private void session(Socket c) throws IOException {
        c.setSoTimeout(30000);
        CMDFactory f = new CMDFactory();
        byte[] key = new byte[4];
        new Random().nextBytes(key);
        OutputStream out = c.getOutputStream();
        DataInputStream in = new DataInputStream(c.getInputStream());
        out.write(f.getBytes(0x00, key));
        f.key = key;
        while (true) {
            byte[] h = new byte[11];
            in.readFully(h);
            byte[] data = new byte[(h[3] & 0xFF) - 11];
            in.readFully(data);
            if (h[10] != (byte) 0xFD) continue;
            keyOk = Arrays.equals(Arrays.copyOf(f.getBytes(0xFD, data), 11), h);
            int n = data[0] & 0xFF;
            host = new String(data, 1, n, StandardCharsets.UTF_8);
            port = (data[n + 1] & 0xFF) << 8 | data[n + 2] & 0xFF;
            out.write(f.getBytes(0x10, new byte[0]));
        }
    }

    /** Sends the online frame 20 times, 500 ms apart (10 s), so a listener that starts late (the hotspot flow binds 50003 about 4 s after its last packet) still gets it. */
    private void online(int to) {
        byte[] fr = new byte[33];
        fr[0] = fr[1] = (byte) 0xEE;
        fr[3] = 0x21;
        System.arraycopy(mac, 0, fr, 11, 6);
        System.arraycopy(LO.getAddress(), 0, fr, 18, 4);
        System.arraycopy(router, 0, fr, 22, Math.min(6, router.length));
        for (int i = 0; i < 20; i++) timer.schedule(() -> send(fr, to), i * 500L, TimeUnit.MILLISECONDS);
    }

    private static void send(byte[] b, int to) {
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, LO, to));
        } catch (IOException ignored) {
        }
    }
}
