/*
 * Stand-in for the radio's own server, which can't be had here. It serves on this machine:
 *   /podcast.xml  an RSS 2.0 feed with one item per file of the audio folder (title: the file name
 *                 without its extension; enclosure: its /files/ url and length)
 *   /files/NAME   that file
 *   /upcoming     JSON list of the schedule file's entries still to come today; each line of the
 *                 schedule is "HH:mm Show name"
 * Run: java stubs/RadioServer.java PORT AUDIO_FOLDER SCHEDULE_FILE
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.Arrays;

public class RadioServer {
    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        File schedule = new File(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/podcast.xml", exchange -> {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Podcast</title>\n");
            File[] files = folder.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/"
                        + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
                rss.append("<item><title>").append(xml(title)).append("</title><enclosure url=\"").append(xml(url))
                        .append("\" length=\"").append(file.length()).append("\" type=\"audio/mpeg\"/></item>\n");
            }
            send(exchange, 200, "application/rss+xml", rss.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/upcoming", exchange -> {
            StringBuilder json = new StringBuilder("[");
            for (String line : Files.readAllLines(schedule.toPath(), StandardCharsets.UTF_8)) {
                String[] entry = line.trim().split(" ", 2);
                if (entry.length == 2 && LocalTime.parse(entry[0]).isAfter(LocalTime.now())) {
                    json.append(json.length() > 1 ? "," : "").append("{\"startTime\":\"").append(entry[0])
                            .append("\",\"showName\":\"").append(entry[1].replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
                }
            }
            send(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Serving on http://127.0.0.1:" + args[0] + "/");
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
