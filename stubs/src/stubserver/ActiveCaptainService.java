// Stand-in for the ActiveCaptain online service (not available here): answers the SMRT/v1.php and xmlload.php commands the app sends, from stubs/data/activecaptain.json plus the reviews posted with newR.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ActiveCaptainService implements HttpHandler {

    static final String DATA_FILE = "stubs/data/activecaptain.json";
    /** Review rating columns and the marker columns that sum them (Stars feeds RatingSum/RatingCount). */
    static final String[] RATINGS = {"Stars", "Current", "Holding", "Wind", "Wake", "Scenery", "Shopping"};
    static final String[] SUMS = {"Rating", "Current", "Holding", "Wind", "Wake", "Scenery", "Shopping"};
    /** newR parameter for each category rating, in RATINGS order after Stars. */
    static final String[] RATING_PARAMS = {"s", "cu", "ho", "wi", "wa", "sc", "sh"};

    // Records are column name -> text, in the column order of the app's tables.
    private List<Map<String, String>> markers;
    private List<Map<String, String>> reviews;
    private List<Map<String, String>> accounts;
    private byte[] detailsZip, reviewsZip;

    public ActiveCaptainService() {
        reset();
    }

    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            Map<?, ?> root = (Map<?, ?>) new Json(text).value();
            markers = records(root.get("markers"));
            reviews = records(root.get("reviews"));
            accounts = records(root.get("accounts"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        for (Map<String, String> m : markers) updateRatings(m);
        detailsZip = reviewsZip = null;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                  eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String c = p.getOrDefault("c", "");
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("xmlload.php")) {
            if (c.equals("counts")) {
                buildZips();
                send(ex, "text/plain", ascii("dSize=" + detailsZip.length + "&rSize=" + reviewsZip.length));
            } else if (c.equals("details") || c.equals("reviews")) {
                if (detailsZip == null) buildZips();
                byte[] zip = c.equals("details") ? detailsZip : reviewsZip;
                int from = Math.min(zip.length, Integer.parseInt(p.get("start")));
                int to = (int) Math.min(zip.length, (long) from + Integer.parseInt(p.get("count")));
                // The client skips everything up to the second '=' and keeps the rest as zip bytes.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(ascii("result=1&data="));
                out.write(zip, from, to - from);
                send(ex, "application/octet-stream", out.toByteArray());
            } else {
                send(ex, "text/plain", ascii("result=err"));
            }
            return;
        }
        switch (c) {
            case "validate": {
                Map<String, String> a = null;
                for (Map<String, String> acc : accounts)
                    if (acc.get("user").equalsIgnoreCase(p.getOrDefault("u", ""))
                            && md5Hex(rot13(acc.get("password").toLowerCase())).equalsIgnoreCase(p.getOrDefault("p", "")))
                        a = acc;
                send(ex, "text/plain", ascii(a == null ? "result=err"
                        : "result=OK&uc=" + a.get("uc") + "&id=" + a.get("id")));
                return;
            }
            case "syncCounts": {
                long t = time(p.get("time"));
                send(ex, "text/xml", ascii("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ActiveCaptain>\n<detailCount>"
                        + changed(markers, t, -1).size() + "</detailCount>\n<reviewCount>"
                        + changed(reviews, t, -1).size() + "</reviewCount>\n</ActiveCaptain>\n"));
                return;
            }
            case "syncD":
            case "syncR": {
                boolean d = c.equals("syncD");
                long rec = Long.parseLong(p.getOrDefault("rec", "0"));
                int count = Integer.parseInt(p.getOrDefault("count", "20"));
                List<Map<String, String>> rows = changed(d ? markers : reviews, time(p.get("time")), rec);
                List<Map<String, String>> page = rows.subList(0, Math.min(count, rows.size()));
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ActiveCaptain>\n");
                for (Map<String, String> r : page) element(xml, d ? "MarkerDetails" : "MarkerReview", r);
                String last = page.isEmpty() ? String.valueOf(rec) : page.get(page.size() - 1).get("ID");
                // timeNow must come before complete: the client copies timeNow into its export time on complete=1.
                xml.append("<lastID>").append(last).append("</lastID>\n<timeNow>").append(now())
                   .append("</timeNow>\n<complete>").append(rows.size() > count ? 0 : 1).append("</complete>\n</ActiveCaptain>\n");
                send(ex, "text/xml", ascii(xml.toString()));
                return;
            }
            case "newR": {
                send(ex, "text/plain", ascii(newReview(p)));
                return;
            }
            default:
                send(ex, "text/plain", ascii("result=err"));
        }
    }

    /** Stores the posted review (the captain's earlier review of the same marker is replaced) and updates the marker's sums. */
    private String newReview(Map<String, String> p) throws IOException {
        Map<String, String> acc = null;
        for (Map<String, String> a : accounts) if (a.get("uc").equals(p.get("uc"))) acc = a;
        Map<String, String> marker = find(markers, p.get("ID"));
        if (acc == null || marker == null) return "result=err";
        Map<String, String> r = null;
        int nextId = 0;
        for (Map<String, String> old : reviews) {
            nextId = Math.max(nextId, Integer.parseInt(old.get("ID")) + 1);
            if (old.get("MarkerID").equals(marker.get("ID")) && old.get("CaptainID").equals(acc.get("id"))) r = old;
        }
        if (r == null) {
            r = new LinkedHashMap<>();
            r.put("ID", String.valueOf(nextId));
            reviews.add(r);
        }
        r.put("MarkerID", marker.get("ID"));
        r.put("CaptainID", acc.get("id"));
        r.put("LastUpdate", String.valueOf(now()));
        r.put("CaptainText", acc.get("captainText"));
        r.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        r.put("Stars", p.getOrDefault("s", "0"));
        r.put("Title", p.getOrDefault("t", ""));
        r.put("Review", p.getOrDefault("r", ""));
        for (int i = 1; i < RATINGS.length; i++) r.put(RATINGS[i], p.getOrDefault(RATING_PARAMS[i], "0"));
        updateRatings(marker);
        marker.put("LastUpdate", String.valueOf(now()));
        return "rID=" + r.get("ID") + "&cTxt=" + URLEncoder.encode(acc.get("captainText"), "UTF-8");
    }

    /** RatingSum/RatingCount from every review's Stars; the category sums count only ratings above 0. */
    private void updateRatings(Map<String, String> m) {
        int[] sum = new int[RATINGS.length], n = new int[RATINGS.length];
        for (Map<String, String> r : reviews) {
            if (!r.get("MarkerID").equals(m.get("ID"))) continue;
            for (int i = 0; i < RATINGS.length; i++) {
                int v = Integer.parseInt(r.getOrDefault(RATINGS[i], "0"));
                if (i == 0 || v > 0) { sum[i] += v; n[i]++; }
            }
        }
        for (int i = 0; i < RATINGS.length; i++) {
            m.put(SUMS[i] + "Sum", String.valueOf(sum[i]));
            m.put(i == 0 ? "RatingCount" : SUMS[i] + "Count", String.valueOf(n[i]));
        }
    }

    /** Rows with LastUpdate at or after time and ID above rec, by ID. */
    private static List<Map<String, String>> changed(List<Map<String, String>> rows, long time, long rec) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows)
            if (Long.parseLong(r.get("LastUpdate")) >= time && Long.parseLong(r.get("ID")) > rec) out.add(r);
        out.sort((a, b) -> Long.compare(Long.parseLong(a.get("ID")), Long.parseLong(b.get("ID"))));
        return out;
    }

    /** The two zip files for a full download: _details.xml with every marker, _reviews.xml with every review. */
    private void buildZips() throws IOException {
        detailsZip = zip("_details.xml", markers, "MarkerDetails");
        reviewsZip = zip("_reviews.xml", reviews, "MarkerReview");
    }

    private static byte[] zip(String entry, List<Map<String, String>> rows, String tag) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ActiveCaptain>\n<ExportTime>")
                .append(now()).append("</ExportTime>\n");
        for (Map<String, String> r : changed(rows, 0, -1)) element(xml, tag, r);
        xml.append("</ActiveCaptain>\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(ascii(xml.toString()));
            z.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** One child per column, URL-encoded (the parser URL-decodes every value); empty values are left out. */
    private static void element(StringBuilder xml, String tag, Map<String, String> r) throws IOException {
        xml.append('<').append(tag).append('>');
        for (Map.Entry<String, String> e : r.entrySet())
            if (!e.getValue().isEmpty())
                xml.append('<').append(e.getKey()).append('>').append(URLEncoder.encode(e.getValue(), "UTF-8"))
                   .append("</").append(e.getKey()).append('>');
        xml.append("</").append(tag).append(">\n");
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String id) {
        for (Map<String, String> r : rows) if (r.get("ID").equals(id)) return r;
        return null;
    }

    private static long time(String t) {
        try { return Long.parseLong(t.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String rot13(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) c += 13;
            else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) c -= 13;
            b.append(c);
        }
        return b.toString();
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> records(Object list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Object o : (List<Object>) list) {
            Map<String, String> r = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) r.put(e.getKey(), (String) e.getValue());
            out.add(r);
        }
        return out;
    }

    /** Minimal JSON reader: objects keep key order, numbers and literals come back as their text. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = string();
                    ws();
                    i++; // ':'
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            return s.substring(start, i);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'n') c = '\n';
                    else if (c == 't') c = '\t';
                    else if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
