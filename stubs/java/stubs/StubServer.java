/*
 * Stand-in for the remote catalog site (www.remotes.example:5000) and the remote download server
 * (download.example:5000), which can't be had here. It serves the files of one folder over HTTP
 * on 127.0.0.1:5000, whatever the host name (stubs/hosts points both names here); a missing file
 * is a 404. The default folder is stubs/www.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class StubServer {

	public static final File DEFAULT_FOLDER = new File("stubs/www");

	private static HttpServer server;
	private static File folder;

	/** Starts the server once, then makes it serve the given folder. */
	public static synchronized void serve(File root) throws IOException {
		folder = root;
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5000), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, URI.create(exchange.getRequestURI().getRawPath()).getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type",
						file.getName().endsWith(".asp") ? "text/html" : "application/octet-stream");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	private StubServer() {
	}
}
