// Stand-in for the app's own backend (not available here): a small in-memory HTTP server on 127.0.0.1:11001 serving the /api/ endpoints the app calls, computed from stubs/data/accounts.json and what clients post; ActiveCaptainService answers /SMRT/ and /xmlload.php.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both app bases, {@code http://<server_defaultIP>:11001/api/} and {@code http://<ais_defaultIP>/api/},
 * land on the one {@code /api/} context here. Every answer is 200 with an ASCII JSON body (the app
 * treats an entity-less reply as a failure and never looks at the status). Times are UTC wall clock
 * {@code yyyy-MM-dd'T'HH:mm:ss.SSS}, as the app sends and parses them.
 */
public class AppServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 11001;
    public static final String ACCOUNTS_FILE = "stubs/data/accounts.json";
    private static final String ZERO_UUID = "00000000-0000-0000-0000-000000000000";
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter TS_PARSE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]");

    /** Shared through JMX so a second class loader in the same JVM (e.g. another Robolectric sandbox) reuses the server. */
    public interface Control {
        HttpServer getServer();
        void reset();
    }

    private static AppServer instance;

    private final HttpServer server;
    private final Control shared; // non-null when another class loader owns the running server

    /** A stored record: server time plus the JSON the app reads. */
    private static final class Rec {
        final long t;
        final JSONObject o;
        Rec(long t, JSONObject o) { this.t = t; this.o = o; }
    }

    // accounts
    private final Map<Integer, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> vessels = new LinkedHashMap<>();       // VesselID -> {VesselID, VesselName, UserID}
    private final Map<Integer, List<Integer>> authorized = new HashMap<>();       // UserID -> extra vessel ids
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();         // lower-case GroupID -> {GroupID, Name}
    private final Map<String, Set<Integer>> members = new HashMap<>();
    private final Map<Integer, Integer> versions = new HashMap<>();
    // posted data
    private final Map<Integer, Rec> userTelemetry = new LinkedHashMap<>();
    private final Map<Integer, Rec> vesselTelemetry = new LinkedHashMap<>();
    private final List<Rec> texts = new ArrayList<>();
    private final List<Rec> pics = new ArrayList<>();
    private final Map<Integer, byte[]> picData = new HashMap<>();
    private final List<Rec> pois = new ArrayList<>();
    private final List<Rec> missions = new ArrayList<>();
    private final Map<Integer, Rec> ais = new LinkedHashMap<>();                  // MMSI -> merged record
    private int nextImageId;
    private long lastTime;
    private ActiveCaptainService activeCaptain; // the marina service on /SMRT/ and /xmlload.php

    private AppServer(HttpServer server, Control shared) {
        this.server = server;
        this.shared = shared;
    }

    public static synchronized AppServer start() {
        if (instance != null) return instance;
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("stubserver:type=AppServer");
            if (mbs.isRegistered(name)) {
                HttpServer s = (HttpServer) mbs.getAttribute(name, "Server");
                instance = new AppServer(s, new Control() {
                    public HttpServer getServer() { return s; }
                    public void reset() {
                        try { mbs.invoke(name, "reset", new Object[0], new String[0]); }
                        catch (Exception e) { throw new RuntimeException(e); }
                    }
                });
                return instance;
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            AppServer a = new AppServer(s, null);
            a.activeCaptain = new ActiveCaptainService();
            a.reset();
            s.createContext("/api/", a::handle);
            s.createContext("/SMRT/", a.activeCaptain);
            s.createContext("/xmlload.php", a.activeCaptain);
            s.createContext("/navaids/", new NavAidsService());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "AppServer");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            mbs.registerMBean(new StandardMBean(new Control() {
                public HttpServer getServer() { return s; }
                public void reset() { a.reset(); }
            }, Control.class), name);
            instance = a;
            return a;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("AppServer failed to start on " + HOST + ":" + PORT, e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("AppServer listening on http://" + HOST + ":" + PORT + "/api/");
    }

    public HttpServer server() {
        return server;
    }

    /** Drops everything posted and reloads the accounts file and the marina service's data. */
    public void reset() {
        if (shared != null) { shared.reset(); return; }
        synchronized (this) {
            try {
                JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(ACCOUNTS_FILE)), StandardCharsets.UTF_8));
                accounts.clear(); vessels.clear(); authorized.clear(); groups.clear(); members.clear(); versions.clear();
                userTelemetry.clear(); vesselTelemetry.clear(); texts.clear(); pics.clear(); picData.clear();
                pois.clear(); missions.clear(); ais.clear();
                activeCaptain.reset();
                nextImageId = 1;
                JSONArray us = root.getJSONArray("users");
                for (int i = 0; i < us.length(); i++) {
                    JSONObject u = us.getJSONObject(i);
                    int id = u.getInt("UserID");
                    accounts.put(id, u);
                    JSONArray vs = u.optJSONArray("Vessels");
                    for (int j = 0; vs != null && j < vs.length(); j++) {
                        JSONObject v = vs.getJSONObject(j);
                        vessels.put(v.getInt("VesselID"), new JSONObject()
                                .put("VesselID", v.getInt("VesselID"))
                                .put("VesselName", v.getString("VesselName"))
                                .put("UserID", id));
                    }
                    List<Integer> extra = new ArrayList<>();
                    JSONArray av = u.optJSONArray("AuthorizedVessels");
                    for (int j = 0; av != null && j < av.length(); j++) extra.add(av.getInt(j));
                    authorized.put(id, extra);
                }
                JSONArray gs = root.getJSONArray("groups");
                for (int i = 0; i < gs.length(); i++) {
                    JSONObject g = gs.getJSONObject(i);
                    String gid = g.getString("GroupID").toLowerCase();
                    groups.put(gid, new JSONObject().put("GroupID", gid).put("Name", g.getString("Name")));
                    Set<Integer> m = new LinkedHashSet<>();
                    JSONArray ms = g.optJSONArray("Members");
                    for (int j = 0; ms != null && j < ms.length(); j++) m.add(ms.getInt(j));
                    members.put(gid, m);
                }
            } catch (Exception e) {
                throw new RuntimeException("cannot load " + Paths.get(ACCOUNTS_FILE).toAbsolutePath(), e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath().substring("/api/".length()).toLowerCase();
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String[] seg = path.split("/");
            String arg = seg.length > 1 ? seg[1] : null;
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            Object out;
            synchronized (this) {
                out = route(method, seg[0], arg, q, raw);
            }
            body = out == null ? new JSONObject().put("error", "no such endpoint: " + method + " /api/" + path).toString() : out.toString();
        } catch (Exception e) {
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = ascii(body).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object route(String m, String name, String arg, Map<String, String> q, byte[] raw) throws Exception {
        boolean get = m.equals("GET"), post = m.equals("POST");
        switch (name) {
            case "login":
                if (post) return login(raw, q);
                if (m.equals("PUT")) return logout(json(raw));
                return null;
            case "users":
                if (!get) return null;
                return arg == null ? usersArray(accounts.keySet()) : usersArray(List.of(toInt(arg)));
            case "vessels":
                if (!get) return null;
                return arg == null ? new JSONArray(vessels.values()) : vesselsArray(List.of(toInt(arg)));
            case "uservessels":
                if (!get) return null;
                return arg == null ? new JSONArray(vessels.values()) : vesselsArray(vesselIdsOf(toInt(arg)));
            case "groups":
                if (get && arg != null) return groupsOf(toInt(arg));
                if (post) return createGroup(q.get("name"), q.get("groupid"));
                return null;
            case "groupusers":
                if (get) return groupUsers(q.get("guid"));
                if (post) return addGroupUser(q.get("guid"), toInt(q.get("id")));
                return null;
            case "usertelemetry":
            case "vesseltelemetry": {
                boolean user = name.equals("usertelemetry");
                Map<Integer, Rec> store = user ? userTelemetry : vesselTelemetry;
                if (post) return postTelemetry(user, json(raw));
                if (!get) return null;
                if (arg != null) {
                    JSONArray a = new JSONArray();
                    Rec r = store.get(toInt(arg));
                    if (r != null) a.put(r.o);
                    return a;
                }
                return nearby(store.values(), q, "lastchecked");
            }
            case "texts":
                if (post) return postText(json(raw));
                if (get && arg != null) return forRecipient(texts, toInt(arg), q.get("timestamp"), true, false);
                return null;
            case "pics":
                if (post) return postPic(q, raw);
                if (get && arg != null)
                    return forRecipient(pics, toInt(arg), q.get("timestamp"), true, !"true".equalsIgnoreCase(q.get("nodata")));
                if (get && q.containsKey("imageid")) return picById(toInt(q.get("imageid")));
                return null;
            case "poi":
                if (post) return postPoi(json(raw));
                if (get && arg != null) return forRecipient(pois, toInt(arg), q.get("timestamp"), false, false);
                return null;
            case "missions":
                if (post) return postMissions(raw);
                if (get && arg != null) return forRecipient(missions, toInt(arg), q.get("timestamp"), true, false);
                return null;
            case "aisabtelemetry":
                if (post) return postAis(raw, true);
                if (get) return nearby(ais.values(), q, "lastchecked");
                return null;
            case "aisabvessels":
                if (post) return postAis(raw, false);
                if (get) return aisStatic(toInt(q.get("id")));
                return null;
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ users, vessels, groups

    /** POST login: JSON body {userName,password,ip,port,version} (LoginDialog) or the same as query parameters (RestManager.login). */
    private JSONObject login(byte[] raw, Map<String, String> q) throws Exception {
        JSONObject b = raw.length > 0 ? json(raw) : new JSONObject();
        String name = b.has("userName") ? b.optString("userName") : q.get("username");
        String pw = b.has("password") ? b.optString("password") : q.get("password");
        String ver = b.has("version") ? b.optString("version") : q.get("version");
        for (JSONObject a : accounts.values()) {
            if (a.getString("UserName").equals(name) && a.getString("Password").equals(pw)) {
                int id = a.getInt("UserID");
                versions.put(id, toInt(ver));
                JSONObject u = user(id);
                JSONArray own = new JSONArray(), auth = new JSONArray();
                for (JSONObject v : vessels.values())
                    if (v.getInt("UserID") == id) own.put(vesselRef(v));
                for (int vid : authorized.get(id))
                    if (vessels.containsKey(vid)) auth.put(vesselRef(vessels.get(vid)));
                return u.put("vessels", own).put("authorizedVessels", auth).put("groups", groupsOf(id));
            }
        }
        return new JSONObject().put("UserID", 0);   // LoginDialog: "Invalid info!"
    }

    /** PUT login {"UserID":"<id>"}: answers the user's record. */
    private JSONObject logout(JSONObject b) throws Exception {
        int id = b.optInt("UserID");
        JSONObject u = user(id);
        return u != null ? u : new JSONObject().put("UserID", 0);
    }

    private JSONObject user(int id) throws Exception {
        JSONObject a = accounts.get(id);
        if (a == null) return null;
        JSONObject u = new JSONObject()
                .put("UserID", id)
                .put("UserName", a.getString("UserName"))
                .put("ScreenName", a.getString("ScreenName"))
                .put("Version", versions.containsKey(id) ? versions.get(id) : 0);
        if (a.has("Description")) u.put("Description", a.getString("Description"));
        if (a.has("Created")) u.put("Created", a.getString("Created"));
        return u;
    }

    private JSONArray usersArray(Iterable<Integer> ids) throws Exception {
        JSONArray out = new JSONArray();
        for (int id : ids) {
            JSONObject u = user(id);
            if (u != null) out.put(u);
        }
        return out;
    }

    private static JSONObject vesselRef(JSONObject v) throws Exception {
        return new JSONObject().put("VesselID", v.getInt("VesselID")).put("VesselName", v.getString("VesselName"));
    }

    private List<Integer> vesselIdsOf(int uid) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject v : vessels.values()) if (v.getInt("UserID") == uid) ids.add(v.getInt("VesselID"));
        if (authorized.containsKey(uid)) ids.addAll(authorized.get(uid));
        return ids;
    }

    private JSONArray vesselsArray(List<Integer> ids) {
        JSONArray out = new JSONArray();
        for (int id : ids) if (vessels.containsKey(id)) out.put(vessels.get(id));
        return out;
    }

    private JSONArray groupsOf(int uid) {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> g : groups.entrySet())
            if (members.get(g.getKey()).contains(uid)) out.put(g.getValue());
        return out;
    }

    private boolean inGroup(int uid, String gid) {
        Set<Integer> m = gid == null ? null : members.get(gid.toLowerCase());
        return m != null && m.contains(uid);
    }

    private JSONObject createGroup(String name, String gid) throws Exception {
        gid = gid == null || gid.isEmpty() ? UUID.randomUUID().toString() : UUID.fromString(gid).toString();
        JSONObject g = new JSONObject().put("GroupID", gid).put("Name", name == null ? "" : name);
        groups.put(gid, g);
        members.putIfAbsent(gid, new LinkedHashSet<>());
        return g;
    }

    private JSONArray groupUsers(String gid) throws Exception {
        JSONArray out = new JSONArray();
        Set<Integer> m = gid == null ? null : members.get(gid.toLowerCase());
        if (m != null) for (int id : m) out.put(new JSONObject().put("UserID", id));
        return out;
    }

    private JSONArray addGroupUser(String gid, int uid) throws Exception {
        Set<Integer> m = gid == null ? null : members.get(gid.toLowerCase());
        if (m != null && uid != 0) m.add(uid);
        return groupUsers(gid);
    }

    // ------------------------------------------------------------------ telemetry

    /** Body is the app's own-position JSON, every value a string: UserID, Lat, Lon, horizontalAcc|horizAcc, Heading, SOG, VesselID. */
    private JSONObject postTelemetry(boolean user, JSONObject b) throws Exception {
        long t = now();
        int uid = b.optInt("UserID"), vid = b.optInt("VesselID");
        JSONObject o = new JSONObject();
        if (user) {
            JSONObject a = accounts.get(uid);
            o.put("UserID", uid).put("ScreenName", a != null ? a.getString("ScreenName") : "");
        } else {
            JSONObject v = vessels.get(vid);
            o.put("VesselID", vid).put("VesselName", v != null ? v.getString("VesselName") : "").put("UserID", uid);
        }
        o.put("Latitude", b.optDouble("Lat", 0))
         .put("Longitude", b.optDouble("Lon", 0))
         .put("HorizontalAccuracy", b.optDouble("horizontalAcc", b.optDouble("horizAcc", 0)))
         .put("Altitude", b.optDouble("Altitude", 0))
         .put("VerticalAccuracy", b.optDouble("VerticalAccuracy", 0))
         .put("Heading", b.optDouble("Heading", 0))
         .put("SOG", b.optDouble("SOG", 0))
         .put("COG", b.optDouble("COG", 0));
        if (user) o.put("VesselID", vid);
        o.put("LastUpdate", fmt(t));
        (user ? userTelemetry : vesselTelemetry).put(user ? uid : vid, new Rec(t, o));
        return o;
    }

    /** Records newer than lastChecked within distance metres of (centerLat, centerLon); distance <= 0 means no limit. */
    private JSONArray nearby(Iterable<Rec> recs, Map<String, String> q, String sinceKey) {
        long since = parseTs(q.get(sinceKey));
        double lat = toDouble(q.get("centerlat")), lon = toDouble(q.get("centerlon")), dist = toDouble(q.get("distance"));
        JSONArray out = new JSONArray();
        for (Rec r : recs) {
            if (r.t <= since) continue;
            if (dist > 0 && metres(lat, lon, r.o.optDouble("Latitude", 0), r.o.optDouble("Longitude", 0)) > dist) continue;
            out.put(r.o);
        }
        return out;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ------------------------------------------------------------------ texts, pics, poi, missions

    /** Body {objectId, fromId, toId, toGroupId, message} (strings); stored as the app reads it. */
    private JSONObject postText(JSONObject b) throws Exception {
        long t = now();
        String id = b.optString("objectId", "");
        JSONObject o = new JSONObject()
                .put("ObjectID", id.isEmpty() ? UUID.randomUUID().toString() : id)
                .put("FromID", b.optInt("fromId"))
                .put("ToID", b.optInt("toId"))
                .put("ToGroupID", b.optString("toGroupId", ZERO_UUID))
                .put("Text", b.optString("message", ""))
                .put("TimeStamp", fmt(t));
        texts.add(new Rec(t, o));
        return o;
    }

    /** Query toId, fromId, latitude, longitude, toGroupId; body is the raw JPEG. */
    private JSONObject postPic(Map<String, String> q, byte[] raw) throws Exception {
        long t = now();
        int id = nextImageId++;
        String g = q.get("togroupid");
        JSONObject o = new JSONObject()
                .put("ObjectID", id)
                .put("FromID", toInt(q.get("fromid")))
                .put("ToID", toInt(q.get("toid")))
                .put("ToGroupID", g == null || g.isEmpty() ? ZERO_UUID : g)
                .put("Latitude", toDouble(q.get("latitude")))
                .put("Longitude", toDouble(q.get("longitude")))
                .put("TimeStamp", fmt(t));
        pics.add(new Rec(t, o));
        picData.put(id, raw);
        return o;
    }

    private JSONArray picById(int id) throws Exception {
        JSONArray out = new JSONArray();
        for (Rec r : pics) if (r.o.getInt("ObjectID") == id) out.put(withData(r.o));
        return out;
    }

    private JSONObject withData(JSONObject o) throws Exception {
        return new JSONObject(o.toString()).put("ImageData", Base64.getEncoder().encodeToString(picData.get(o.getInt("ObjectID"))));
    }

    /** Body {objectId, fromId, toId, latitude, longitude, title, subTitle, iconName}. */
    private JSONObject postPoi(JSONObject b) throws Exception {
        long t = now();
        String id = b.optString("objectId", "");
        JSONObject o = new JSONObject()
                .put("ObjectID", id.isEmpty() ? UUID.randomUUID().toString() : id)
                .put("FromID", b.optInt("fromId"))
                .put("ToID", b.optInt("toId"))
                .put("Latitude", b.optDouble("latitude", 0))
                .put("Longitude", b.optDouble("longitude", 0))
                .put("Title", b.optString("title", ""))
                .put("Subtitle", b.optString("subTitle", ""))
                .put("IconName", b.optString("iconName", ""))
                .put("TimeStamp", fmt(t));
        pois.add(new Rec(t, o));
        return o;
    }

    /** The app never posts missions; a test posts one record or an array of {FromID, ToID, ToGroupID, MissionData(Base64)[, ObjectID]}. */
    private JSONArray postMissions(byte[] raw) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : objects(raw)) {
            long t = now();
            JSONObject o = new JSONObject()
                    .put("ObjectID", b.optString("ObjectID", "").isEmpty() ? UUID.randomUUID().toString() : b.getString("ObjectID"))
                    .put("FromID", b.optInt("FromID"))
                    .put("ToID", b.optInt("ToID"))
                    .put("ToGroupID", b.optString("ToGroupID", ZERO_UUID))
                    .put("MissionData", b.optString("MissionData", ""))
                    .put("TimeStamp", fmt(t));
            missions.add(new Rec(t, o));
            out.put(o);
        }
        return out;
    }

    /** Records for user uid newer than since: ToID == uid, or (if groups) ToID == 0 and ToGroupID is one of uid's groups. */
    private JSONArray forRecipient(List<Rec> recs, int uid, String since, boolean groupsToo, boolean imageData) throws Exception {
        long s = parseTs(since);
        JSONArray out = new JSONArray();
        for (Rec r : recs) {
            if (r.t <= s) continue;
            int to = r.o.optInt("ToID");
            if (to == uid || (groupsToo && to == 0 && inGroup(uid, r.o.optString("ToGroupID", null))))
                out.put(imageData ? withData(r.o) : r.o);
        }
        return out;
    }

    // ------------------------------------------------------------------ AIS A/B

    private static final String[] AIS_STATIC = {"MMSI", "IMOnumber", "CallSign", "Name", "DimA", "DimB", "DimC", "DimD",
            "PositionDevice", "ETA", "Draught"};

    /**
     * The app never posts AIS; a test posts one record or an array keyed by MMSI. Both merge the fields
     * into the target; aisabtelemetry also counts as a position report (LastUpdate = post time unless given).
     */
    private JSONArray postAis(byte[] raw, boolean report) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : objects(raw)) {
            int mmsi = b.getInt("MMSI");
            Rec old = ais.get(mmsi);
            JSONObject o = old != null ? old.o : new JSONObject().put("MMSI", mmsi);
            long t = old != null ? old.t : Long.MIN_VALUE;
            for (String k : keys(b)) o.put(k, b.get(k));
            if (report) {
                t = parseTs(b.optString("LastUpdate", null));
                if (t == Long.MIN_VALUE) t = now();
                o.put("LastUpdate", fmt(t));
            }
            ais.put(mmsi, new Rec(t, o));
            out.put(o);
        }
        return out;
    }

    private JSONArray aisStatic(int mmsi) throws Exception {
        JSONArray out = new JSONArray();
        Rec r = ais.get(mmsi);
        if (r != null) {
            JSONObject o = new JSONObject();
            for (String k : AIS_STATIC) if (r.o.has(k)) o.put(k, r.o.get(k));
            out.put(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ helpers

    /** Strictly increasing server time, so a strict "newer than" filter never skips a record. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String fmt(long t) {
        return TS.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneOffset.UTC));
    }

    /** App time string (UTC, with or without .SSS); missing or unreadable gives "since the beginning". */
    private static long parseTs(String s) {
        if (s == null || s.isEmpty()) return Long.MIN_VALUE;
        try {
            return LocalDateTime.parse(s.trim(), TS_PARSE).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            if (v.indexOf('%') >= 0) {
                try { v = URLDecoder.decode(v, "UTF-8"); } catch (Exception ignored) { }
            }
            q.put(k.toLowerCase(), v);
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    /** The app's JSON bodies are ISO-8859-1 (HttpClient StringEntity default). */
    private static JSONObject json(byte[] raw) throws Exception {
        String s = new String(raw, StandardCharsets.ISO_8859_1).trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static List<JSONObject> objects(byte[] raw) throws Exception {
        String s = new String(raw, StandardCharsets.ISO_8859_1).trim();
        List<JSONObject> l = new ArrayList<>();
        if (s.startsWith("[")) {
            JSONArray a = new JSONArray(s);
            for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        } else if (!s.isEmpty()) {
            l.add(new JSONObject(s));
        }
        return l;
    }

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    private static int toInt(String s) {
        try { return s == null ? 0 : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static double toDouble(String s) {
        try { return s == null ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** The app decodes each 4096-byte chunk separately, so keep the reply pure ASCII. */
    private static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }
}
