// Part of the stand-in services (YqlQuoteService, WeatherService): an HTTP server on this
// machine's loopback address, on a free port, that answers GET requests on one path with JSON.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class LoopbackJsonService {

    private final HttpServer mServer;

    LoopbackJsonService(String path) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /** The server's base URL, without the path. */
    String getUrl() {
        InetSocketAddress address = mServer.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The answer to a request with these query parameters.
     *
     * @throws IllegalArgumentException for a request it can't answer; the message goes back with
     *                                  status 400
     */
    abstract Object answer(Map<String, String> parameters);

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = parameter.split("=", 2);
            parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }

        int status = 200;
        Object answer;
        try {
            answer = answer(parameters);
        } catch (IllegalArgumentException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("description", e.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            answer = body;
        }

        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
