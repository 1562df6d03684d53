package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad and stats servers (ads.example, stats.example), which don't exist here: a small
 * HTTP server on this machine's loopback, reached as the JVM's HTTP proxy, so it sees absolute URIs.
 * /ad/get_new_ad.php answers the configuration kept for the asked package (PACKAGE.txt in its folder,
 * 404 where there is none); /ad/stat.php records and prints each report; any other path is served as
 * the file of that name from its folder (the self-promoted apps' icons).
 */
public class AdServer {

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final File folder;

    public AdServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points the JVM's HTTP proxy setting, and with it the app's requests, at this server. */
    public AdServer useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = query(uri.getRawQuery());
        byte[] body = new byte[0];
        File file = null;
        if (uri.getPath().equals("/ad/get_new_ad.php")) {
            file = new File(folder, new File(query.get("package") + ".txt").getName());
        } else if (uri.getPath().equals("/ad/stat.php")) {
            String report = query.get("package") + " " + query.get("name");
            reports.add(report);
            System.out.println("stat: " + report);
        } else {
            file = new File(folder, new File(uri.getPath()).getName());
        }
        int code = 200;
        if (file != null) {
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                code = 404;
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
