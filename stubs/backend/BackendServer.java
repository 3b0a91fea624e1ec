// Stand-in for the app's backend server (data sync, relay and icon lookup), which can't be had here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP server on 127.0.0.1 that answers what the app asks its backend for:
 * <ul>
 * <li>GET /core/v&lt;N&gt;/get_data.php?last_updated_time=T: the data file when it is newer than T,
 * else {"result":false,"apps":...}.</li>
 * <li>GET /redirect.php?redirect=&lt;url&gt;&amp;&lt;params&gt;: the relay, for local URLs only.</li>
 * <li>GET /assets/&lt;path&gt;.png: the placeholder icons.</li>
 * <li>GET /allicons.json?pretty=true&amp;url=&lt;encoded url&gt;: the icon lookup.</li>
 * <li>GET /suggest?q=&lt;text&gt;: search suggestions, ["text",[up to 10 words of words.txt that start with it]].</li>
 * </ul>
 * The data file, the word list and the assets are read from a folder, by default stubs/backend/ under
 * the working directory. {server} in the data file is served as this server's URL, "http://127.0.0.1:&lt;port&gt;/".
 */
public class BackendServer {

    /** Header that the relay adds to the requests it forwards. */
    public static final String RELAY_HEADER = "X-Relayed";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String PNG = "image/png";
    /** Stands for this server's URL in the data file, which can't know the port. */
    private static final String URL_HOLDER = "{server}";

    private final File dir;
    private final byte[] data;
    private final long dataTime;
    private final String apps;
    private final List<String> words;
    private final HttpServer server;
    private final ExecutorService executor;
    private volatile boolean failDirect;

    private BackendServer(int port, File dir) throws IOException {
        this.dir = dir;
        data = Files.readAllBytes(new File(dir, "data.json").toPath());
        try {
            JSONObject json = new JSONObject(new String(data, UTF8));
            dataTime = Long.parseLong(json.getString("last_updated_time"));
            apps = json.getJSONObject("apps").toString();
        } catch (JSONException | NumberFormatException e) {
            throw new IOException("bad data file in " + dir + ": " + e.getMessage(), e);
        }
        File wordFile = new File(dir, "words.txt");
        words = wordFile.isFile() ? Files.readAllLines(wordFile.toPath(), UTF8) : Collections.<String>emptyList();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Several threads, so that the relay can forward to this same server.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stub");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on the port (0 = any free port) with the data of stubs/backend/. */
    public static BackendServer start(int port) throws IOException {
        return start(port, new File("stubs/backend"));
    }

    /** Starts a server on the port (0 = any free port) with data.json and assets/ of the folder. */
    public static BackendServer start(int port, File dir) throws IOException {
        return new BackendServer(port, dir);
    }

    /** Returns "http://127.0.0.1:&lt;port&gt;/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** When on, get_data requests that did not come through the relay answer 503. */
    public void setFailDirect(boolean failDirect) {
        this.failDirect = failDirect;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 404, TEXT, "not found");
        } else if (path.matches("/core/v\\d+/get_data\\.php")) {
            getData(exchange, query);
        } else if (path.equals("/redirect.php")) {
            relay(exchange, query);
        } else if (path.equals("/allicons.json")) {
            lookupIcon(exchange, query);
        } else if (path.equals("/suggest")) {
            suggest(exchange, param(query, "q"));
        } else if (path.startsWith("/assets/") && path.endsWith(".png")) {
            sendAsset(exchange, path.substring("/assets/".length()));
        } else {
            send(exchange, 404, TEXT, "not found");
        }
    }

    private void getData(HttpExchange exchange, String query) throws IOException {
        if (failDirect && exchange.getRequestHeaders().getFirst(RELAY_HEADER) == null) {
            send(exchange, 503, TEXT, "main server down (fail-direct)");
            return;
        }
        long since = 0;
        try {
            since = Long.parseLong(param(query, "last_updated_time"));
        } catch (NumberFormatException e) {
            // missing or not a number: never updated
        }
        if (since < dataTime) {
            send(exchange, 200, JSON, new String(data, UTF8).replace(URL_HOLDER, getUrl()));
        } else {
            send(exchange, 200, JSON, "{\"result\":false,\"apps\":" + apps.replace(URL_HOLDER, getUrl()) + "}");
        }
    }

    private void suggest(HttpExchange exchange, String text) throws IOException {
        String prefix = text == null ? "" : text.trim().toLowerCase(Locale.US);
        JSONArray matches = new JSONArray();
        for (String word : words) {
            if (!prefix.isEmpty() && matches.length() < 10 && word.toLowerCase(Locale.US).startsWith(prefix)) {
                matches.put(word);
            }
        }
        send(exchange, 200, JSON, new JSONArray().put(text == null ? "" : text).put(matches).toString());
    }

    private void relay(HttpExchange exchange, String query) throws IOException {
        String target = null;
        StringBuilder rest = new StringBuilder();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (target == null && pair.startsWith("redirect=")) {
                    target = decode(pair.substring("redirect=".length()));
                } else if (!pair.isEmpty()) {
                    rest.append(rest.length() == 0 ? "" : "&").append(pair);
                }
            }
        }
        String host = target == null ? null : hostOf(target);
        if (!"127.0.0.1".equals(host) && !"localhost".equalsIgnoreCase(host)) {
            send(exchange, 403, TEXT, "relay only forwards to 127.0.0.1 or localhost");
            return;
        }
        if (rest.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + rest;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestProperty(RELAY_HEADER, "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            String type = connection.getContentType();
            send(exchange, status, type == null ? TEXT : type, body);
        } catch (IOException e) {
            send(exchange, 502, TEXT, "relay failed: " + e.getMessage());
        } finally {
            connection.disconnect();
        }
    }

    private void lookupIcon(HttpExchange exchange, String query) throws IOException {
        String url = param(query, "url");
        String host = url == null ? null : hostOf(url);
        if (host == null) {
            send(exchange, 200, JSON, "{\"icons\":[]}");
        } else {
            String icon = getUrl() + "assets/icons/" + host + ".png";
            send(exchange, 200, JSON, "{\"icons\":[{\"url\":\"" + icon + "\"}]}");
        }
    }

    private void sendAsset(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(dir, "assets"), name);
        if (!file.isFile() && name.startsWith("icons/") && name.indexOf('/', "icons/".length()) < 0) {
            // every looked-up site shares one placeholder icon
            file = new File(dir, "assets/icons/default.png");
        }
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, TEXT, "not found");
        } else {
            send(exchange, 200, PNG, Files.readAllBytes(file.toPath()));
        }
    }

    /** Returns the host of an http(s) URL, or null if the URL is not one or its host is odd. */
    private static String hostOf(String url) {
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            String host = parsed.getHost();
            if ((protocol.equals("http") || protocol.equals("https")) && host.matches("[A-Za-z0-9._-]+")) {
                return host;
            }
        } catch (MalformedURLException e) {
            // not a URL
        }
        return null;
    }

    /** Returns the decoded value of the first parameter with that name, or null. */
    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return decode(pair.substring(name.length() + 1));
            }
        }
        return null;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Starts the server: args[0] is the port (default 8080); "fail-direct" as args[1] turns that switch on. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        server.setFailDirect(args.length > 1 && args[1].equals("fail-direct"));
        System.out.println(server.getUrl());
        // serve until killed
        Thread.currentThread().join();
    }
}
