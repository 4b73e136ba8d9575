// Stand-in for the movie search web service that MovieFromWeb asks (the public OMDb API's search),
// which can't be reached here. GET /?s=TITLE answers in that service's JSON shape,
// {"Search":[{"Title":..,"Year":..,"imdbID":..,"Poster":..},..],"Response":"True"}, with every movie of
// the catalog file whose title holds TITLE (case-insensitive), or {"Response":"False","Error":"Movie not found!"}.
// Plain JDK, no build: java stubs/MovieSearchServer.java [port, default 8765] [catalog, default stubs/catalog.tsv]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

public class MovieSearchServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        List<String[]> catalog = new ArrayList<>();
        // One movie a line: Title, Year, imdbID, Poster, separated by tabs.
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/catalog.tsv")))
            if (!line.isBlank()) catalog.add(line.split("\t"));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String title = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("s=")) title = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            title = title.trim().toLowerCase(Locale.ROOT);

            StringJoiner found = new StringJoiner(",");
            // This stub returns every match at once, with four fields each, and checks no apikey.
            // OMDb's search requires an apikey, returns ten results a page with a totalResults
            // count, and also gives each item a Type.
            for (String[] movie : catalog)
                if (!title.isEmpty() && movie[0].toLowerCase(Locale.ROOT).contains(title))
                    found.add("{\"Title\":" + json(movie[0]) + ",\"Year\":" + json(movie[1])
                            + ",\"imdbID\":" + json(movie[2]) + ",\"Poster\":" + json(movie[3]) + "}");
            String body = found.length() == 0 ? "{\"Response\":\"False\",\"Error\":\"Movie not found!\"}"
                    : "{\"Search\":[" + found + "],\"Response\":\"True\"}";

            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Movie search stub on http://localhost:" + port + "/?s=TITLE");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
