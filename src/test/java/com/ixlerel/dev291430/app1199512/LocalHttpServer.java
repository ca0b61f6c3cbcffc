/*
 * Serves fixed response bodies from an in-process HttpServer on a free loopback port, for tests
 * that fetch feeds and playlists over real HTTP. The constructor registers one handler per path
 * and starts serving. url builds request URLs from the port actually bound, and stop must be
 * called when the test ends.
 */
package com.ixlerel.dev291430.app1199512;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A local HTTP server on 127.0.0.1 serving fixed bodies by path; unknown paths give 404. */
final class LocalHttpServer {
    final HttpServer server;

    /** @param routes path, content type, body, path, content type, body, ... */
    LocalHttpServer(final String... routes) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Routes come in triples, so an array whose length is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < routes.length; i += 3) {
            final String type = routes[i + 1];
            // The body is encoded once, so the Content-Length sent below is the UTF-8 byte count,
            // not the string length.
            final byte[] body = routes[i + 2].getBytes("UTF-8");
            server.createContext(routes[i], exchange -> {
                // A context also matches longer paths under its own, so "/feed.xml/x" reaches this
                // handler and gets 404 here.
                boolean found = exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath());
                exchange.getResponseHeaders().set("Content-Type", type);
                // A length of -1 sends no body at all.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
        }
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
