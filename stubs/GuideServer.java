// Stand-in for the TV-guide server that the app reads, which can't be had here: a small working
// replacement, JDK only. Start it with `java stubs/GuideServer.java [port]` (default 8080, the
// port of server_base_url). It reads each channel's daily grid from stubs/guide.txt, lays it over
// yesterday, today and the next two days (GMT), ends each show when the next one starts, and serves:
//   GET /guide            the show on air on each channel at the moment of the request
//   GET /guide/<channel>  that channel's shows in time order; 404 for an unknown channel
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuideServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** One line of the grid: a show's daily start time, name and description. */
    private record Slot(LocalTime start, String name, String description) {}

    private record Show(LocalDateTime start, LocalDateTime end, Slot slot) {}

    private static final Map<String, List<Slot>> grid = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        // Lines are "channel|HH:mm|show name|description", in time order within each channel.
        for (String line : Files.readAllLines(Paths.get("stubs/guide.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (f.length == 4 && !line.startsWith("#")) {
                grid.computeIfAbsent(f[0], k -> new ArrayList<>())
                        .add(new Slot(LocalTime.parse(f[1]), f[2], f[3]));
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/guide", GuideServer::handle);
        server.start();
        System.out.println("Guide server on http://localhost:" + port + "/guide");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        StringBuilder json = new StringBuilder("[");
        int status = 200;
        if (path.equals("/guide")) {
            for (String channel : grid.keySet()) {
                for (Show show : schedule(channel, now.toLocalDate())) {
                    if (!now.isBefore(show.start()) && now.isBefore(show.end())) {
                        append(json, channel, show);
                    }
                }
            }
        } else if (grid.containsKey(path.substring("/guide/".length()))) {
            String channel = path.substring("/guide/".length());
            for (Show show : schedule(channel, now.toLocalDate())) {
                append(json, null, show);
            }
        } else {
            status = 404;
        }
        byte[] body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each show from yesterday to the day after tomorrow; the last of a day ends at the next day's first. */
    private static List<Show> schedule(String channel, LocalDate today) {
        List<Slot> slots = grid.get(channel);
        List<Show> shows = new ArrayList<>();
        for (int day = -1; day <= 2; day++) {
            for (int i = 0; i < slots.size(); i++) {
                LocalDate endDay = today.plusDays(i + 1 < slots.size() ? day : day + 1);
                LocalTime end = slots.get((i + 1) % slots.size()).start();
                shows.add(new Show(today.plusDays(day).atTime(slots.get(i).start()), endDay.atTime(end), slots.get(i)));
            }
        }
        return shows;
    }

    private static void append(StringBuilder json, String channel, Show show) {
        if (json.length() > 1) {
            json.append(',');
        }
        json.append('{');
        if (channel != null) {
            json.append("\"channel_id\":").append(quote(channel)).append(',');
        }
        json.append("\"start_time\":").append(quote(TIME.format(show.start())))
                .append(",\"end_time\":").append(quote(TIME.format(show.end())))
                .append(",\"show_name\":").append(quote(show.slot().name()))
                .append(",\"show_description\":").append(quote(show.slot().description()))
                .append('}');
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
