/*
 * Serves a single byte array over HTTP for download tests. Every request is counted, only the
 * exact path gets the body, and cutNext makes one answer fall short of its declared length. The
 * system picks the port, so url is the way to reach it.
 */
package com.evderia;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** A small HTTP server on 127.0.0.1 (an ephemeral port) that serves one body at one path and 404 for any other. */
public class OneFileServer {
	public final AtomicInteger requests = new AtomicInteger();
	/** When set, the next answer declares the whole body but sends only its first half, then closes. */
	public volatile boolean cutNext;
	private final HttpServer server;

	public OneFileServer(final String path, final byte[] body) throws IOException {
		// Port 0 asks for any free port; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			if (exchange.getRequestURI().getPath().equals(path)) {
				// The declared length is always the full body, so a cut answer ends early and the
				// client sees a short read.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body, 0, cutNext ? body.length / 2 : body.length);
					// Cleared after one answer, so only the next request is cut.
					cutNext = false;
				}
			} else {
				// -1 means the answer has no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
	}

	/** The URL of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}
}
