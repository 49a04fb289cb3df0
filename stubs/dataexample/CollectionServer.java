/*
 * Stand-in for the collection server at http://data.example/accfreq/add/, which can't be had here.
 * It listens on 127.0.0.1 port 80 (the URL's), takes the URL-encoded forms that SendDataTask posts
 * to /accfreq/add/, records each one and prints it. stubs/hosts points data.example at it.
 * Start it alone (as root, for port 80): java stubs/dataexample/CollectionServer.java
 */
package dataexample;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CollectionServer {

    /** Each submission's fields, by key ("1" to "17"), in the order they came. */
    public final BlockingQueue<Map<String, String>> submissions = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public CollectionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/accfreq/add/", exchange -> {
            // UrlEncodedFormEntity encodes in ISO-8859-1 unless told otherwise.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.ISO_8859_1),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.ISO_8859_1) : "");
            }
            System.out.println("Submission received: " + form);
            submissions.add(form);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new CollectionServer();
        System.out.println("Collection server stand-in listening on 127.0.0.1:80");
    }
}
