/*
 * Stand-in for the servers the app posts to, which can't be had here: the in-house statistics host,
 * the crash-report host and the purchase callback server. It listens on 127.0.0.1, prints and keeps
 * each POST (form-encoded or multipart) and answers it 200 "ok"; a GET of a path answers the bodies
 * posted to that path so far, one a line, or 404 when nothing was posted there.
 * Run: java stubs/stubserver/HostServer.java [port]   (port 8765 when not given)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HostServer {

	private final HttpServer server;
	private final List<String[]> posts = new ArrayList<>();

	/** Listens at once; port 0 takes a free port. */
	public HostServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Every POST so far, each {path, contentType, body}; the body is ISO-8859-1 so binary parts survive. */
	public List<String[]> posts() {
		synchronized (posts) {
			return new ArrayList<>(posts);
		}
	}

	/** Waits until at least count posts are kept or the time runs out, and returns them. */
	public List<String[]> awaitPosts(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (posts) {
			for (long left = timeoutMillis; posts.size() < count && left > 0; left = end - System.currentTimeMillis()) {
				posts.wait(left);
			}
			return new ArrayList<>(posts);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		StringBuilder answer = new StringBuilder();
		if ("POST".equals(ex.getRequestMethod())) {
			String[] post = {path, ex.getRequestHeaders().getFirst("Content-Type"),
					new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)};
			System.out.println("POST " + path + " [" + post[1] + "]\n" + post[2]);
			synchronized (posts) {
				posts.add(post);
				posts.notifyAll();
			}
			answer.append("ok");
		} else {
			for (String[] post : posts()) {
				if (post[0].equals(path)) {
					answer.append(post[2]).append('\n');
				}
			}
			if (answer.length() == 0) {
				code = 404;
			}
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		HostServer host = new HostServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("HostServer listening on http://127.0.0.1:" + host.port());
	}
}
