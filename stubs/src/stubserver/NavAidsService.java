// Stand-in for the chart nav-aid feature service (not available here): answers the ArcGIS REST feature
// query the app's RestNavAids sends ("<layer>/query?geometry=xmin,ymin,xmax,ymax&geometryType=esriGeometryEnvelope&outFields=*&f=pjson")
// from the nav aids in stubs/data/navaids.csv that lie inside the envelope.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads every nav aid from the CSV once at construction, then answers /navaids/<layer>/query
 * requests with that layer's points inside an envelope as ArcGIS-style JSON.
 */
public class NavAidsService implements HttpHandler {

    static final String DATA_FILE = "stubs/data/navaids.csv";

    /** One nav aid: layer, position and the attributes the app reads. */
    private static final class Feature {
        String layer, name, colour;
        double x, y;
        int objl;
    }

    private final List<Feature> features = new ArrayList<>();

    public NavAidsService() {
        try {
            for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                // The colour list may itself hold commas, so it is everything after the fifth one.
                String[] c = line.split(",", 6);
                Feature f = new Feature();
                f.layer = c[0].trim();
                f.x = Double.parseDouble(c[1].trim());
                f.y = Double.parseDouble(c[2].trim());
                f.objl = Integer.parseInt(c[3].trim());
                f.name = c[4].trim();
                f.colour = c[5].trim();
                features.add(f);
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot load " + Paths.get(DATA_FILE).toAbsolutePath(), e);
        }
    }

    /** Path /navaids/<layer>/query. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getPath().split("/");
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String body;
        if (seg.length != 4 || !seg[3].equals("query")) {
            body = error(400, "Invalid URL");
        } else if (q.containsKey("geometry") && !"esriGeometryEnvelope".equals(q.get("geometrytype"))) {
            body = error(400, "Unsupported geometryType");
        } else {
            body = query(seg[2], q.get("geometry"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The layer's features inside the envelope (corners in either order); no geometry means all. */
    private String query(String layer, String geometry) {
        double xmin = -180, ymin = -90, xmax = 180, ymax = 90;
        if (geometry != null) {
            String[] g = geometry.split(",");
            try {
                double x1 = Double.parseDouble(g[0]), y1 = Double.parseDouble(g[1]);
                double x2 = Double.parseDouble(g[2]), y2 = Double.parseDouble(g[3]);
                xmin = Math.min(x1, x2); xmax = Math.max(x1, x2);
                ymin = Math.min(y1, y2); ymax = Math.max(y1, y2);
            } catch (RuntimeException e) {
                return error(400, "Invalid geometry");
            }
        }
        StringBuilder b = new StringBuilder("{\"geometryType\":\"esriGeometryPoint\",\"spatialReference\":{\"wkid\":4326},\"features\":[");
        String sep = "";
        for (Feature f : features) {
            if (!f.layer.equals(layer) || f.x < xmin || f.x > xmax || f.y < ymin || f.y > ymax) continue;
            // Each feature always carries just these three attributes, whatever outFields asks
            // for, unlike ArcGIS, which returns the requested fields.
            b.append(sep).append("{\"attributes\":{\"OBJL\":").append(f.objl)
             .append(",\"OBJNAM\":").append(f.name.isEmpty() ? "null" : quote(f.name))
             .append(",\"COLOUR\":").append(quote(f.colour))
             .append("},\"geometry\":{\"x\":").append(f.x).append(",\"y\":").append(f.y).append("}}");
            sep = ",";
        }
        return b.append("]}").toString();
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 32 || c > 126) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
