/*
 * Stand-in for the real parcel tracking server, which can't be had here. It keeps parcels and their
 * steps in memory, loaded from a JSON file in the form of its answers, and listens on 127.0.0.1 only.
 *   GET  /track?number=CODE                                  -> {"data":[{"number":"CODE","steps":[...]}]},
 *                                                              or {"data":[]} for an unknown number
 *   POST /step?number=CODE&event=E&place=P[&timestamp=SECS]  -> adds a step (the parcel is made if new; the
 *        (the same params may come as a form body instead)     timestamp defaults to now), answers as /track
 * A step is {"timestamp":epoch seconds,"event":...,"place":...}, the fields of the app's logic.api.pojo.Step.
 * Run: see the README (java with Jackson on its class path).
 * Tests: TrackingServer.start(0, file or null), then port() / url(), addStep(...), stop().
 */
package trackingserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** Parcels by number, each a list of steps {timestamp, event, place}, in the order they came. */
    private final Map<String, List<Map<String, Object>>> parcels = new LinkedHashMap<String, List<Map<String, Object>>>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        TrackingServer s = start(port, args.length > 0 ? Paths.get(args[0]) : null);
        System.out.println("Tracking server stand-in on " + s.url());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port), holding the parcels of dataFile if given. */
    public static TrackingServer start(int port, Path dataFile) throws IOException {
        final TrackingServer s = new TrackingServer();
        if (dataFile != null) {
            for (JsonNode datum : MAPPER.readTree(dataFile.toFile()).path("data")) {
                String number = datum.path("number").asText();
                s.steps(number);
                for (JsonNode step : datum.path("steps")) {
                    s.addStep(number, step.path("timestamp").asLong(), step.path("event").asText(),
                            step.path("place").asText());
                }
            }
        }
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/track", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.answer(ex, 200, s.json(params(ex).get("number")));
            }
        });
        s.server.createContext("/step", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> p = params(ex);
                String number = p.get("number");
                if (!"POST".equals(ex.getRequestMethod()) || number == null || p.get("event") == null) {
                    s.answer(ex, 400, "{\"error\":\"POST number, event, place, timestamp (optional)\"}");
                    return;
                }
                long time = p.containsKey("timestamp") ? Long.parseLong(p.get("timestamp"))
                        : System.currentTimeMillis() / 1000;
                s.addStep(number, time, p.get("event"), p.containsKey("place") ? p.get("place") : "");
                s.answer(ex, 200, s.json(number));
            }
        });
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The base address for the app, e.g. "http://127.0.0.1:8089/". */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void addStep(String number, long timestamp, String event, String place) {
        synchronized (parcels) {
            Map<String, Object> step = new LinkedHashMap<String, Object>();
            step.put("timestamp", timestamp);
            step.put("event", event);
            step.put("place", place);
            steps(number).add(step);
        }
    }

    public void stop() { server.stop(0); }

    private List<Map<String, Object>> steps(String number) {
        synchronized (parcels) {
            if (!parcels.containsKey(number.toUpperCase())) parcels.put(number.toUpperCase(), new ArrayList<Map<String, Object>>());
            return parcels.get(number.toUpperCase());
        }
    }

    private String json(String number) throws IOException {
        synchronized (parcels) {
            List<Map<String, Object>> steps = number == null ? null : parcels.get(number.toUpperCase());
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            if (steps != null) {
                Map<String, Object> datum = new LinkedHashMap<String, Object>();
                datum.put("number", number.toUpperCase());
                datum.put("steps", steps);
                data.add(datum);
            }
            return MAPPER.writeValueAsString(Collections.singletonMap("data", data));
        }
    }

    private void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The query's params and, for a form body, the body's. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
