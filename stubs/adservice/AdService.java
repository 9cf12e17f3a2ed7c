// Stand-in for the outside ad service (service.asmx) that AppActivity asks for an ad: a small HTTP server on
// 127.0.0.1 that keeps the request posted to it, answers with the ad it was given as JSON, and serves its image.
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdService {
	public final String url;
	public volatile String request;
	private final HttpServer server;

	public AdService(File image, String page, boolean closable) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		url = base + "/service.asmx";
		server.createContext("/service.asmx", exchange -> {
			request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String ad = String.format("{\"image\":%s,\"page\":%s%s}", JSONObject.quote(base + "/" + image.getName()),
					JSONObject.quote(page), closable ? ",\"close\":\"1\"" : "");
			send(exchange, ad.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/" + image.getName(), exchange -> send(exchange, Files.readAllBytes(image.toPath())));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
