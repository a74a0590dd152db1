package com.bridano.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BridaNo ad server, which is not available here. It listens on 127.0.0.1 and
 * serves the files of the folder it is given: each app's settings and campaigns ("APPID.json")
 * and the campaigns' media. Every other request (tracking pixels, view and error reports, crash
 * reports, campaign tracking) is recorded, decoded, and answered with 204 No Content.
 */
public class BridaNoAdServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public BridaNoAdServer(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to give SdkConfig.setServerUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The recorded requests so far, as "METHOD /path?query body". */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        if ("GET".equals(exchange.getRequestMethod()) && file.isFile() && file.getPath().startsWith(folder.getPath())) {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } else {
            // The SDK posts its reports as one line of form data.
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body == null ? "" : " " + body);
            synchronized (this) {
                requests.add(URLDecoder.decode(request, "UTF-8"));
            }
            exchange.sendResponseHeaders(204, -1);
        }
        exchange.close();
    }
}
