// Stand-in for the game's score server (the real one cannot be had): keeps a top-10 table in memory.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class ScoreServer {
    static class Entry { String name; int score; }
    static final List<Entry> table = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String[] n = new String[10], s = new String[10];
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].matches("[ns][0-9]"))
                    (kv[0].charAt(0) == 'n' ? n : s)[kv[0].charAt(1) - '0'] = kv.length > 1 ? decode(kv[1]) : "";
            }
            StringBuilder out = new StringBuilder();
            synchronized (table) {
                for (int i = 0; i < 10; i++) {
                    if (n[i] == null && s[i] == null) continue;
                    Entry e = new Entry();
                    e.name = n[i] == null ? "" : n[i].replace(' ', '_');
                    try { e.score = Integer.parseInt(s[i]); } catch (NumberFormatException x) { e.score = 0; }
                    if (table.stream().noneMatch(k -> k.name.equals(e.name) && k.score == e.score)) table.add(e);
                }
                table.sort((a, b) -> Integer.compare(b.score, a.score)); // stable: on ties the one kept earlier stays first
                while (table.size() > 10) table.remove(10);
                for (Entry e : table) out.append(e.name + "-*-" + e.score + "\r\n");
            }
            byte[] body = out.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + table.size() + " entries");
        });
        server.start();
        System.out.println("ScoreServer on http://localhost:" + port + "/");
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
}
