// Stand-in for the ad server, an ad service that is not rebuilt here. It listens on this machine
// and answers a GET with app_code=X in its query by the file stubs/ads/X.json, and by 404 when
// there is no such file. The last query it got is kept for the tests to read.
package adserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AdServer {
	final HttpServer server;
	final File adsDir;
	public volatile String lastQuery;

	/** Starts on a free port of this machine, serving the files of stubs/ads. */
	public AdServer() throws IOException {
		adsDir = new File("stubs/ads");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/ad";
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange exchange) throws IOException {
		lastQuery = exchange.getRequestURI().getRawQuery();
		String appCode = null;
		for (String pair : String.valueOf(lastQuery).split("&")) {
			if (pair.startsWith("app_code="))
				appCode = pair.substring("app_code=".length());
		}
		File file = new File(adsDir, appCode + ".json");
		if (appCode == null || !appCode.matches("[\\w-]+") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
