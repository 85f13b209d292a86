/*
 * Stand-in for the real parcel tracking server, which can't be had here. It keeps parcels and their
 * steps in memory, loaded from a JSON file in the form of its answers, and listens on 127.0.0.1 only.
 *   GET  /track?number=CODE                                  -> {"data":[{"number":"CODE","steps":[...]}]},
 *                                                              or {"data":[]} for an unknown number
 *   POST /step?number=CODE&event=E&place=P[&timestamp=SECS]  -> adds a step (the parcel is made if new; the
 *        (the same params may come as a form body instead)     timestamp defaults to now), answers as /track
 * A step is {"timestamp":epoch seconds,"event":...,"place":...}, the fields of the app's logic.api.pojo.Step.
 * Run: java stubs/tracking-server/trackingserver/TrackingServer.java stubs/tracking-server/parcels.json 8089
 * Tests: TrackingServer.start(0, file or null), then port() / url(), addStep(...), stop().
 */
package trackingserver;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingServer {

    /** Parcels by number, each a list of steps {timestamp, event, place}, in the order they came. */
    private final Map<String, List<Object[]>> parcels = new LinkedHashMap<String, List<Object[]>>();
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
            String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            Map<?, ?> root = (Map<?, ?>) new Parser(text).value();
            for (Object d : (List<?>) root.get("data")) {
                Map<?, ?> datum = (Map<?, ?>) d;
                String number = (String) datum.get("number");
                s.steps(number);
                List<?> steps = (List<?>) datum.get("steps");
                for (Object st : steps == null ? new ArrayList<Object>() : steps) {
                    Map<?, ?> step = (Map<?, ?>) st;
                    s.addStep(number, ((Number) step.get("timestamp")).longValue(),
                            (String) step.get("event"), (String) step.get("place"));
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
            steps(number).add(new Object[]{timestamp, event, place});
        }
    }

    public void stop() { server.stop(0); }

    private List<Object[]> steps(String number) {
        synchronized (parcels) {
            if (!parcels.containsKey(number.toUpperCase())) parcels.put(number.toUpperCase(), new ArrayList<Object[]>());
            return parcels.get(number.toUpperCase());
        }
    }

    private String json(String number) {
        synchronized (parcels) {
            List<Object[]> steps = number == null ? null : parcels.get(number.toUpperCase());
            if (steps == null) return "{\"data\":[]}";
            StringBuilder b = new StringBuilder("{\"data\":[{\"number\":").append(quote(number.toUpperCase()))
                    .append(",\"steps\":[");
            for (int i = 0; i < steps.size(); i++) {
                Object[] st = steps.get(i);
                b.append(i > 0 ? "," : "").append("{\"timestamp\":").append(st[0]).append(",\"event\":")
                        .append(quote((String) st[1])).append(",\"place\":").append(quote((String) st[2])).append("}");
            }
            return b.append("]}]}").toString();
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

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
        }
        return b.append('"').toString();
    }

    /** A minimal JSON reader for the data file: objects, arrays, strings, numbers, true/false/null. */
    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    if (skip() == ',') i++;
                }
                i++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                i++;
                while (skip() != ']') {
                    list.add(value());
                    if (skip() == ',') i++;
                }
                i++;
                return list;
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? (Object) Boolean.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}
