package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on a loopback port that
 * answers every endpoint the app calls, with its state in memory, seeded from the JSON files in
 * stubs/server/data. Each area of the app has its own module of endpoints (*Endpoints.java).
 * {@link #start()} runs it in-process on a free port and sets the system property
 * "brilator.server", the one setting that points the app at it.
 */
public class StubServer {

    /** The path under which the app's AppUtils endpoints lie. */
    public static final String API = "/apknew/rest/";

    private static StubServer instance;

    /** While set, each request is dropped unanswered, as when the network fails; tests set it. */
    public static volatile boolean unreachable;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    public final Gson gson = new Gson();

    /** One endpoint: its answer is a JSON element, a String (sent as HTML) or bytes. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A request with its parameters from the query string and a form, JSON or multipart body. */
    public static class Request {
        public String method;
        public String path;
        public String contentType;
        public String body = "";
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A file sent in a multipart body. */
    public static class Upload {
        public String fileName;
        public byte[] data;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        register();
        http.start();
    }

    private void register() {
        AuthEndpoints.register(this);
        StudentHomeEndpoints.register(this);
        StudentEventsEndpoints.register(this);
        AgentsInstitutesEndpoints.register(this);
        OrganisationHomeEndpoints.register(this);
        OrganisationMeetingsEndpoints.register(this);
        QuizEndpoints.register(this);
    }

    /** Starts the server once per JVM and points the app at it. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
            System.setProperty("brilator.server", instance.address());
        }
        return instance;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers an AppUtils endpoint by the name of its constant. */
    public void on(String name, Endpoint endpoint) {
        onPath(API + name + ".php", endpoint);
    }

    /** Registers an endpoint under a whole path, for the URLs that the code spells out. */
    public void onPath(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Keeps an uploaded file and gives the URL at which the server serves it. */
    public synchronized String store(Upload upload) {
        String name = files.size() + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload.data);
        return address() + "/uploads/" + name;
    }

    /** The parsed seed file stubs/server/data/NAME.json. */
    public static JsonObject seed(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's answer envelope. */
    public static JsonObject answer(int code, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        if (payload != null) {
            o.add("Payload", payload);
        }
        return o;
    }

    public static JsonObject ok(String message, JsonElement payload) {
        return answer(200, message, payload);
    }

    public static JsonObject fail(int code, String message) {
        return answer(code, message, null);
    }

    // ---- helpers of the endpoint modules ---------------------------------------------------------

    /** The value at key as a string; "" when it is missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The object of a list whose "id" is id, or null. */
    static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The non-blank values of a comma-separated list, trimmed. */
    static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** Page number page (from 1) of a list, size items a page; past the end, an empty list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A path of this server made into a whole URL; other values stay as they are. */
    String abs(String url) {
        return url.startsWith("/") ? address() + url : url;
    }

    /** A plain HTML page with a title and a paragraph. */
    static String htmlPage(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** Serves a page at each path of a seed's "pages", which maps a path to [title, text]. */
    void onPages(JsonObject pages) {
        for (Map.Entry<String, JsonElement> page : pages.entrySet()) {
            JsonArray p = page.getValue().getAsJsonArray();
            String title = p.get(0).getAsString();
            String text = p.get(1).getAsString();
            onPath(page.getKey(), r -> htmlPage(title, text));
        }
    }

    /** Serves picture(path) at every image path of a seed: each string in it that starts with prefix. */
    void onPictures(JsonElement seed, String prefix, Function<String, byte[]> picture) {
        List<String> paths = new ArrayList<>();
        collectPaths(seed, prefix, paths);
        for (String path : paths) {
            onPath(path, r -> picture.apply(path));
        }
    }

    private static void collectPaths(JsonElement e, String prefix, List<String> paths) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                collectPaths(entry.getValue(), prefix, paths);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectPaths(item, prefix, paths);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(prefix) && !paths.contains(e.getAsString())) {
            paths.add(e.getAsString());
        }
    }

    /** A plain picture for an image path of a seed: one colour, whose hue follows the path. */
    static byte[] picture(String path, int width, int height, float saturation, float brightness) {
        return png(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, saturation, brightness)), width, height);
    }

    /** A PNG of one colour. */
    static byte[] png(Color colour, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (unreachable) {
            exchange.close();
            return;
        }
        byte[] out;
        String type;
        int status = 200;
        try {
            Request request = parse(exchange);
            Endpoint endpoint = endpoints.get(request.path);
            Object result;
            if (request.path.startsWith("/uploads/")) {
                synchronized (this) {
                    result = files.get(request.path.substring("/uploads/".length()));
                }
            } else if (endpoint == null) {
                result = null;
            } else {
                synchronized (this) {
                    result = endpoint.handle(request);
                }
            }
            if (result == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=UTF-8";
            } else {
                out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = readAll(exchange.getRequestBody());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r.params);
        }
        if (r.contentType.startsWith("multipart/form-data")) {
            parseMultipart(raw, r.contentType.substring(r.contentType.indexOf("boundary=") + 9), r);
        } else {
            r.body = new String(raw, StandardCharsets.UTF_8);
            if (r.contentType.startsWith("application/json")) {
                JsonElement json = JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        r.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                                ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else {
                parseForm(r.body, r.params);
            }
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] raw, String boundary, Request r) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                Upload upload = new Upload();
                upload.fileName = fileName;
                upload.data = content.getBytes(StandardCharsets.ISO_8859_1);
                r.files.put(name, upload);
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) {
            return null;
        }
        int j = s.indexOf(end, i + start.length());
        return j < 0 ? null : s.substring(i + start.length(), j);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
