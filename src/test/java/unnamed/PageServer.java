package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The web server of the pages that WebClient's tests and tries load, on loopback: the files of
 * src/test/resources/pages (slowly under /slow/), and /echo, which answers a form with what it sent (its method and
 * values).
 */
public final class PageServer {

	/**
	 * The last form that /echo received: "GET name=Ann&..." or "POST word=posted".
	 */
	public static volatile String lastForm;

	/**
	 * The body of the last form that /echo received by POST.
	 */
	public static volatile byte[] lastBody;

	/**
	 * How often each path was asked for.
	 */
	public static final java.util.Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/**
	 * Starts the server on a free port and returns its address, "http://127.0.0.1:port/".
	 */
	public static String start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			if ("/echo".equals(path)) {
				echo(exchange);
				return;
			}
			// /slow/PAGE sends the page a byte every 10 ms.
			boolean slow = path.startsWith("/slow/");
			InputStream file = PageServer.class.getResourceAsStream("/pages" + (slow ? path.substring(5) : path));
			if (file == null || path.endsWith("/")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] data = readAll(file);
				exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, data.length);
				OutputStream out = exchange.getResponseBody();
				for (int i = 0; slow && i < data.length; i++) {
					out.write(data[i]);
					out.flush();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				out.write(data, 0, slow ? 0 : data.length);
				out.close();
			}
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static void echo(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		byte[] body = "POST".equals(method) ? readAll(exchange.getRequestBody()) : null;
		String values = body != null ? new String(body, "UTF-8") : exchange.getRequestURI().getRawQuery();
		lastBody = body;
		lastForm = method + " " + values;
		byte[] page = ("<html><head><title>Echo</title></head><body><p>" + method + " " + values.replace("&", "&amp;")
				+ "</p></body></html>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		OutputStream out = exchange.getResponseBody();
		out.write(page);
		out.close();
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
