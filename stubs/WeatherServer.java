/*
 * Stand-in for the weather server, which can't be had here: not the real service, only what
 * WeatherFetcher asks of it. One HTTP endpoint on this machine answers from the data file
 * stubs/weather.tsv (read again on every request):
 *   GET /weather?city=ID  that city's weather as JSON
 *                         {"cityid":..,"cityname":..,"type":1-8,"curr":°F,"high":°F,"low":°F}
 *   GET /weather          the city it locates the caller in: the first of the file
 *   an unknown city       404 with {"error":"unknown city"}
 * Run from the project root: java stubs/WeatherServer.java [port, default 8765] [data file]
 * The theme asks the address in src/main/res/values/strings.xml (weather_server).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/weather.tsv");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", exchange -> answer(exchange, data));
        server.start();
        System.out.println("weather stand-in on http://localhost:" + port + "/weather, data " + data);
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        List<String[]> cities = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                cities.add(line.split("\t"));
            }
        }
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("city=")) {
                    id = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        boolean locate = id == null || id.isEmpty();
        String[] city = null;
        for (String[] c : cities) {
            if (city == null && (locate || c[0].equalsIgnoreCase(id))) {
                city = c;
            }
        }
        int status = city == null ? 404 : 200;
        String body = city == null ? "{\"error\":\"unknown city\"}"
                : String.format("{\"cityid\":\"%s\",\"cityname\":\"%s\",\"type\":%s,\"curr\":%s,\"high\":%s,\"low\":%s}",
                        city[0], city[1], city[2], city[3], city[4], city[5]);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
