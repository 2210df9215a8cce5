// SDP site stand-in: www.spots.example can't be reached from here, so this small HTTP file server
// serves a folder of spot lists and spot files in its place, on 127.0.0.1 only.
// Run: java stubs/SdpSite.java PORT FOLDER, then start the console with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT so that its fixed URLs reach this server.
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class SdpSite {
	public static void main(String[] args) throws IOException {
		Path folder = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			// through a proxy the request names the whole URL: its path is the file under the folder
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}
}
