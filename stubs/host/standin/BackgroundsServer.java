/*
 * Stand-in for the backgrounds server behind ImageAPI.server: it serves
 * /backgrounds/backgrounds.json, built from a folder of pictures, then the pictures and their
 * thumbnails. The JVM's proxy settings point the app's requests for that host here.
 */
package standin;

import com.google.gson.Gson;
import com.km.copypasteshape.bean.ImageAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class BackgroundsServer {
	private static final String PREFIX = "/backgrounds/";
	private static final String THUMBS = "thumbs/";
	private final HttpServer server;
	private final File folder;

	public BackgroundsServer(File folder) throws IOException {
		this.folder = folder;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", this::serve);
		server.start();
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
		byte[] body = null;
		if (name.equals("backgrounds.json")) {
			List<Map<String, String>> images = new ArrayList<Map<String, String>>();
			String[] names = folder.list();
			Arrays.sort(names);
			for (String picture : names) {
				Map<String, String> image = new LinkedHashMap<String, String>();
				image.put("image", picture);
				image.put("thumbnail", THUMBS + picture);
				images.add(image);
			}
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("base", ImageAPI.server + PREFIX);
			json.put("images", images);
			body = new Gson().toJson(json).getBytes("UTF-8");
		} else if (name.startsWith(THUMBS) && new File(folder, name.substring(THUMBS.length())).isFile()) {
			BufferedImage picture = ImageIO.read(new File(folder, name.substring(THUMBS.length())));
			int w = 96, h = Math.max(1, picture.getHeight() * w / picture.getWidth());
			BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			thumb.createGraphics().drawImage(picture, 0, 0, w, h, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "png", out);
			body = out.toByteArray();
		} else if (!name.isEmpty() && new File(folder, name).isFile()) {
			body = Files.readAllBytes(new File(folder, name).toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
