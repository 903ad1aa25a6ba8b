/*
 * Stand-in for WeMeet's event server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the app's GET requests from the data in stubs/events.txt and serves the images in
 * stubs/img/ that its answers link to.
 *   Type=A&CodS=..&CodE=..&CodA=..          0;title;startDate;endDate;imgLink;venue;country;sponsor;photoLink
 *   Type=B&CodS=..&CodE=..&CodA=..&codP=..  0;name;surname;country
 * Unknown codes get status 1 (no such event) or 2 (no such guest of the event).
 * Run from the project root: java stubs/eventserver/EventServer.java [port]
 */
package eventserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventServer {
    static final Path DATA = Path.of("stubs", "events.txt");
    static final Path IMAGES = Path.of("stubs", "img");

    /** Starts the server on the given port (0: a free one) of 127.0.0.1. */
    public static HttpServer start(int port) throws IOException {
        List<String[]> data = new ArrayList<>();
        for (String line : Files.readAllLines(DATA)) {
            if (!line.isBlank() && !line.startsWith("#")) data.add(line.split(";", -1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.startsWith("/img/")) {
                Path image = IMAGES.resolve(Path.of(path.substring(5)).getFileName().toString());
                body = Files.exists(image) ? Files.readAllBytes(image) : null;
            } else {
                String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
                body = answer(data, query(exchange.getRequestURI().getRawQuery()), self)
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String answer(List<String[]> data, Map<String, String> q, String images) {
        String[] event = null;
        for (String[] f : data) {
            if (f[0].equals("E")) {
                if (event != null) break;
                if (f[1].equals(q.get("CodS")) && f[2].equals(q.get("CodE")) && f[3].equals(q.get("CodA"))) {
                    event = f;
                    if ("A".equals(q.get("Type"))) {
                        return String.join(";", "0", f[4], f[5], f[6], images + f[7], f[8], f[9], f[10], images + f[11]);
                    }
                }
            } else if (event != null && "B".equals(q.get("Type")) && f[1].equals(q.get("codP"))) {
                return String.join(";", "0", f[2], f[3], f[4]);
            }
        }
        return event == null ? "1" : "2";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Event server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
