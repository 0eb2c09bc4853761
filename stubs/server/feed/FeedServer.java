package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the picture feed behind the app's api_url, which can't be had here. GET on api_url's
 * path answers the pictures of data/feed.json newest first, PAGE_SIZE at a time; "?offset=T" answers
 * the page of pictures older than T. The picture URLs in the file name files of the data folder,
 * which it serves under /files/.
 */
public class FeedServer {
	private static final int PAGE_SIZE = 12;
	private static final String[] FILE_KEYS = {"avatar_url", "thumb_url", "full_picture_url"};

	private final HttpServer server;
	private final File data;
	private final String files;

	public FeedServer(String apiUrl, File data) throws IOException {
		URL url = new URL(apiUrl);
		this.data = data;
		files = url.getProtocol() + "://" + url.getAuthority() + "/files/";
		server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			try {
				answer(exchange, 200, page(exchange.getRequestURI().getQuery()));
			} catch (JSONException | NumberFormatException e) {
				answer(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/files/", exchange -> {
			File file = new File(data, exchange.getRequestURI().getPath().substring("/files/".length()));
			if (file.isFile())
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				answer(exchange, 404, new byte[0]);
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private byte[] page(String query) throws IOException, JSONException {
		JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(data, "feed.json").toPath()), StandardCharsets.UTF_8));
		long offset = query != null && query.startsWith("offset=") ? Long.parseLong(query.substring(7)) : Long.MAX_VALUE;
		List<JSONObject> older = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optLong("timestamp") < offset)
				older.add(all.getJSONObject(i));
		}
		older.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("timestamp")).reversed());
		JSONArray page = new JSONArray();
		for (JSONObject picture : older.subList(0, Math.min(PAGE_SIZE, older.size()))) {
			for (String key : FILE_KEYS) {
				if (picture.has(key))
					picture.put(key, files + picture.getString(key));
			}
			page.put(picture);
		}
		return page.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
