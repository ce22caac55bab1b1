// Stand-in for the BI platform's REST service (not the real server): an HTTP server on
// 127.0.0.1:6405 that answers "POST /biprws/logon/long" with a fresh logon token and every other
// request, made with a token it gave, with the JSON file at the request path (plus ".json") in the
// folder it is given.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BiPlatformServer {

	private final HttpServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	public BiPlatformServer(String responseFolder) throws IOException {
		File folder = new File(responseFolder);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 6405), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && "/biprws/logon/long".equals(path)) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				respond(exchange, 200, "{\"logonToken\":\"" + token + "\"}");
				return;
			}
			File response = new File(folder, path + ".json");
			if (!tokens.contains(exchange.getRequestHeaders().getFirst("X-SAP-LogonToken"))) {
				respond(exchange, 401, "{\"error_code\":\"RWS 00002\",\"message\":\"Not logged on\"}");
			} else if (response.isFile()) {
				respond(exchange, 200, new String(Files.readAllBytes(response.toPath()), StandardCharsets.UTF_8));
			} else {
				respond(exchange, 404, "{\"error_code\":\"RWS 00001\",\"message\":\"Not found: " + path + "\"}");
			}
		});
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public BiPlatformServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}
}
