package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's API server (not part of this build), on this machine.
 * GET /location/json: {status, country, city, query} for the caller's address from a table
 * (api-locations.json), status "fail" for an address it does not know.
 * GET /ad/data: the custom ad {active, html, showRate} from api-ad.json.
 */
public class ApiServer {

    public static final int PORT = 8731;

    private final HttpServer server;
    private final JsonObject locations;
    private final String adData;

    public ApiServer(int port, JsonObject locations) throws IOException {
        this.locations = locations;
        this.adData = read("/api-ad.json");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/location/json", this::location);
        server.createContext("/ad/data", exchange -> answer(exchange, adData));
    }

    public static JsonObject defaultLocations() throws IOException {
        return JsonParser.parseString(read("/api-locations.json")).getAsJsonObject();
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void location(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject answer = new JsonObject();
        JsonObject known = locations.getAsJsonObject(address);
        answer.addProperty("status", known != null ? "success" : "fail");
        if (known != null) {
            answer.addProperty("country", known.get("country").getAsString());
            answer.addProperty("city", known.get("city").getAsString());
        }
        answer.addProperty("query", address);
        answer(exchange, new Gson().toJson(answer));
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(resource);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[1024];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        }
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(PORT, defaultLocations()).start();
        System.out.println("API stand-in server on http://localhost:" + PORT + "/");
    }
}
