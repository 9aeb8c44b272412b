/*
 * Stand-in for the app's cloud server (the POST endpoints under http://<address>/device/Interface/
 * that Api_FangZhiZun calls): in-memory, loopback only. Written from the app's callers; it keeps
 * accounts, houses and devices seeded from a small JSON file, answers form-encoded POSTs with the
 * JSON shapes the app's beans parse, and records control commands and code/road storage.
 *
 * Use: CloudServer s = CloudServer.start(0, "stubs/standin/cloud-seed.json");
 *      then point the app at "http://127.0.0.1:" + s.port() + "/device/Interface", read s.devicesOf(co, hsId),
 *      s.controls, s.codeStorage, and call s.stop() at the end.
 * Or:  java -cp gson.jar:. standin.CloudServer <port> [seedFile]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CloudServer {
    public static final String PREFIX = "/device/Interface/";
    public static final String DEFAULT_SEED = "stubs/standin/cloud-seed.json";

    /** One bound device or gateway; sn, pid, type, name and place are what the app sees as devSpare1. */
    public static final class Dev {
        public String co, hsId, sn, pid, name, place;
        public int type;

        public boolean isGateway() {
            return type == 9 || type == 14 || type == 45 || (sn != null && sn.startsWith("00"));
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The underlying server; bound to 127.0.0.1 only. */
    public final HttpServer http;
    /** Accounts as maps with keys co, username, password. */
    public final List<Map<String, String>> accounts = new CopyOnWriteArrayList<>();
    /** Houses per CO; each house is a map of HousesBean field name to value (hsId, hsAdd*). */
    public final Map<String, List<Map<String, String>>> houses = new ConcurrentHashMap<>();
    /** Every bound device and gateway, in binding order. */
    public final List<Dev> devices = new CopyOnWriteArrayList<>();
    /** Every command accepted by ControlDevice, in arrival order, as parsed from controlsJson. */
    public final List<Map<String, Object>> controls = new CopyOnWriteArrayList<>();
    /** AddCodeStorage results: sn to the last codeNum sent, or to road when no codeNum was sent. */
    public final Map<String, String> codeStorage = new ConcurrentHashMap<>();

    private CloudServer(int port, String seedFile) throws IOException {
        seed(seedFile == null ? DEFAULT_SEED : seedFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with state loaded from seedFile (null = default). */
    public static CloudServer start(int port, String seedFile) throws IOException {
        CloudServer s = new CloudServer(port, seedFile);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value to give the app as its server address: http://127.0.0.1:port/device/Interface. */
    public String address() { return "http://127.0.0.1:" + port() + "/device/Interface"; }

    public void stop() { http.stop(0); }

    /** Devices and gateways currently bound under co in house hsId. */
    public List<Dev> devicesOf(String co, String hsId) {
        List<Dev> out = new ArrayList<>();
        for (Dev d : devices) if (eq(d.co, co) && eq(d.hsId, hsId)) out.add(d);
        return out;
    }

    /** The device with this sn, or null. */
    public Dev device(String sn) {
        for (Dev d : devices) if (eq(d.sn, sn)) return d;
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        CloudServer s = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("CloudServer stand-in listening on " + s.address() + "/");
    }

    private void seed(String file) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root.has("accounts"))
                accounts.addAll(GSON.<List<Map<String, String>>>fromJson(root.get("accounts"),
                        new TypeToken<List<Map<String, String>>>() {}.getType()));
            if (root.has("houses")) {
                Map<String, List<Map<String, String>>> h = GSON.fromJson(root.get("houses"),
                        new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
                for (Map.Entry<String, List<Map<String, String>>> e : h.entrySet())
                    houses.put(e.getKey(), new CopyOnWriteArrayList<>(e.getValue()));
            }
            if (root.has("devices"))
                devices.addAll(GSON.<List<Dev>>fromJson(root.get("devices"), new TypeToken<List<Dev>>() {}.getType()));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) { send(ex, 404, "{\"error\":\"not found\"}"); return; }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) { send(ex, 405, "{\"error\":\"POST only\"}"); return; }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            JsonObject reply;
            synchronized (this) { reply = dispatch(path.substring(PREFIX.length()), p); }
            if (reply == null) send(ex, 404, "{\"error\":\"unknown endpoint\"}");
            else send(ex, 200, GSON.toJson(reply));
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private JsonObject dispatch(String endpoint, Map<String, String> p) {
        String co = p.get("co"), hsId = p.get("hsId"), sn = p.get("sn"), mac = p.get("mac");
        switch (endpoint) {
            case "AppLogin":
                for (Map<String, String> a : accounts)
                    if (eq(a.get("co"), co) && eq(a.get("username"), p.get("username")) && eq(a.get("password"), p.get("password")))
                        return code(0);
                return code(1);
            case "CheckHousesList": {
                List<Map<String, String>> list = houses.get(co == null ? "" : co);
                return list(1, GSON.toJsonTree(list == null ? new ArrayList<>() : list).getAsJsonArray());
            }
            case "COAllDevice": {
                String type = p.get("type"); // "1" gateways, "0" the other devices, anything else all
                JsonArray body = new JsonArray();
                for (Dev d : devices)
                    if (eq(d.co, co) && ("1".equals(type) ? d.isGateway() : !"0".equals(type) || !d.isGateway()))
                        body.add(bean(d));
                return list(1, body);
            }
            case "QueryDevice": {
                JsonArray body = new JsonArray();
                for (Dev d : devicesOf(co, hsId)) body.add(bean(d));
                return body.size() == 0 ? code(-1) : list(1, body);
            }
            case "SNBing":
                return bind(sn, mac, p, co, hsId);
            case "AddMac":
                return bind(mac, mac, p, co, hsId);
            case "SNUnbind": {
                Dev d = device(sn);
                if (d == null || !eq(d.co, co)) return code(117);
                if (!eq(d.hsId, hsId) || !eq(d.pid, mac)) return code(1);
                devices.remove(d);
                return code(0);
            }
            case "DelMac": {
                Dev d = device(mac);
                if (d == null || !eq(d.co, co)) return code(1);
                devices.remove(d);
                return code(0);
            }
            case "ControlDevice":
                return control(p.get("controlsJson"));
            case "AddCodeStorage": {
                String v = p.containsKey("codeNum") ? p.get("codeNum") : p.get("road");
                if (device(sn) == null || v == null) return code(1);
                codeStorage.put(sn, v);
                return code(0);
            }
            default:
                return null;
        }
    }

    /** SNBing and AddMac: 118 when the sn is already bound, 1 when sn or co is missing, else 0. */
    private JsonObject bind(String sn, String pid, Map<String, String> p, String co, String hsId) {
        if (empty(sn) || empty(co)) return code(1);
        if (device(sn) != null) return code(118);
        Dev d = new Dev();
        d.co = co;
        d.hsId = hsId == null ? "" : hsId;
        d.sn = sn;
        d.pid = pid;
        d.name = p.get("name");
        d.place = p.get("place");
        try {
            d.type = Integer.parseInt(p.get("type"));
        } catch (NumberFormatException e) {
            return code(1);
        }
        devices.add(d);
        return code(0);
    }

    private JsonObject control(String json) {
        List<Map<String, Object>> cmds;
        try {
            cmds = GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (RuntimeException e) {
            return code(1);
        }
        if (cmds == null || cmds.isEmpty()) return code(1);
        for (Map<String, Object> c : cmds)
            if (c == null || !(c.get("sn") instanceof String) || device((String) c.get("sn")) == null
                    || c.get("state") == null) return code(1);
        controls.addAll(cmds);
        return code(0);
    }

    // ---- helpers ----

    private static JsonObject code(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return o;
    }

    private static JsonObject list(int code, JsonArray body) {
        JsonObject o = code(code);
        o.add("body", body);
        return o;
    }

    /** A DeviceBean: {"devSpare1":{"sn","pid","type","name","place"}}. */
    private static JsonElement bean(Dev d) {
        JsonObject s = new JsonObject();
        s.addProperty("sn", d.sn);
        s.addProperty("pid", d.pid);
        s.addProperty("type", d.type);
        s.addProperty("name", d.name);
        s.addProperty("place", d.place);
        JsonObject o = new JsonObject();
        o.add("devSpare1", s);
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static boolean eq(String a, String b) { return a != null && a.equals(b); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }
}
