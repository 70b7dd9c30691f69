// Stand-in for the price server at MainURL.MAINURL (GrossCalculation/GetMain.ashx), which can't be
// had here. It listens on 127.0.0.1 only and answers a POST whose form field method is GetPrice with
// the JSON array of day prices in the file it is given, read anew for each request; any other
// request is refused with an HTTP error status, and a prices file that can't be read gives 500.
// Run: java stubs/server/priceserver/PriceServer.java PORT PRICES_FILE
package priceserver;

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

public class PriceServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("price server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/GrossCalculation/GetMain.ashx, prices from " + args[1]);
    }

    /** Starts the server on the port (0 for a free one) and returns it running. */
    public static HttpServer start(int port, Path prices) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = null;
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && "method".equals(URLDecoder.decode(field[0], StandardCharsets.UTF_8))) {
                    method = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                }
            }
            int status = 400;
            byte[] body = ("unknown method: " + method).getBytes(StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "POST only".getBytes(StandardCharsets.UTF_8);
            } else if ("GetPrice".equals(method)) {
                try {
                    body = Files.readAllBytes(prices);
                    status = 200;
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } catch (IOException e) {
                    status = 500;
                    body = ("no prices: " + e).getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
