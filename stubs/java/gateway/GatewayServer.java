// Stand-in for the SMS gateway's web servers (provider.example, service.example, sms-gateway.example,
// sms.example), which can't be had. The client reaches it as an HTTP proxy (http.proxyHost/http.proxyPort),
// so it sees the whole URL and answers by path, whatever the host. Its data are the plain files in stubs/.
package gateway;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GatewayServer {

	private static final String END = "###end###";
	private static final String LETTERS = "ABCDEFGHKMNPRSTUVWXYZ";
	private static final String[] LATIN = { "a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m",
			"n", "o", "p", "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sch", "", "y", "'", "e", "yu", "ya" };

	private final File dataDir;
	private final HttpServer server;
	private final PrintStream out;
	private final SecureRandom random = new SecureRandom();
	// session id named by the cookie -> code drawn on the picture issued to it
	private final Map<String, String> codes = new ConcurrentHashMap<>();

	public GatewayServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.out = new PrintStream(System.out, true, "UTF-8");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		GatewayServer server = new GatewayServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stubs"));
		server.start();
		System.out.println("Gateway stand-in listening on 127.0.0.1:" + server.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseForm(exchange.getRequestBody());
			if (path.equals("/SMSnet/Update/oplist.txt")) {
				reply(exchange, "text/plain", text(read("oplist.txt") + END));
			} else if (path.equals("/SMSnet/Update/proxylist.txt")) {
				reply(exchange, "text/plain", text(read("proxylist.txt") + END));
			} else if (path.equals("/SMSnet/Update/jnews.txt")) {
				reply(exchange, "text/plain", text(read("jnews.txt")));
			} else if (path.equals("/SMSnet/Update/support_express.php")) {
				reply(exchange, "text/plain", text(read("support_express.txt")));
			} else if (path.equals("/SMSnet/jSMSnet.php")) {
				reply(exchange, "text/plain", text(gateway(params, exchange.getRequestHeaders().getFirst("Cookie"))));
			} else if (path.startsWith("/sms/") && path.endsWith(".php")) {
				picture(exchange, path.substring(5, path.length() - 4), params);
			} else if (path.startsWith("/spam4572_") && path.endsWith(".gif")) {
				reply(exchange, "image/gif", encode(draw(code(true), 0, false, false), 1, 0));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private String gateway(Map<String, String> params, String cookie) throws IOException {
		String op = param(params, "op");
		if (op.equals("imei")) {
			return "j" + (1000000000L + (random.nextLong() & Long.MAX_VALUE) % 9000000000L);
		}
		if (!op.equals("send")) {
			return "error";
		}
		if (!param(params, "imei").startsWith("j")) {
			return "imei";
		}
		if (!isProxy(param(params, "proxy"))) {
			return "ip";
		}
		String operator = param(params, "operator");
		int mode = mode(operator);
		if (mode == -1) {
			return "number";
		}
		if (mode != 2) {
			String session = session(cookie);
			String code = session == null ? null : codes.get(session);
			if (code == null || !code.equalsIgnoreCase(param(params, "secret"))) {
				return "image";
			}
			codes.remove(session);
		}
		String message = param(params, "message");
		if (message.length() == 0) {
			return "error";
		}
		if (param(params, "trans").equals("1")) {
			message = translit(message);
		}
		out.println("SMS to " + param(params, "phone") + " via " + operator + ": " + message);
		return "sent";
	}

	private void picture(HttpExchange exchange, String operator, Map<String, String> params) throws IOException {
		if (!isProxy(param(params, "proxy"))) {
			reply(exchange, "text/plain", text("ip"));
			return;
		}
		String code = code(mode(operator) == 0);
		String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		codes.put(session, code);
		int type = number(params, "pictype", 1);
		BufferedImage image = draw(code, number(params, "x", 0), param(params, "picbig").equals("1"),
				param(params, "r").equals("1"));
		exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session);
		reply(exchange, "image/" + format(type), encode(image, type, number(params, "jpg", 50)));
	}

	private String code(boolean digits) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(digits ? (char) ('0' + random.nextInt(10)) : LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return code.toString();
	}

	private static BufferedImage draw(String code, int width, boolean big, boolean rotate) {
		BufferedImage image = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 24);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
		g.drawString(code, 10, 18);
		g.dispose();
		double scale = (width > 0 ? width / 60.0 : 1) * (big ? 2 : 1);
		AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
		if (rotate) {
			transform.preConcatenate(new AffineTransform(0, 1, -1, 0, 24 * scale, 0));
		}
		return new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR).filter(image,
				new BufferedImage((int) Math.round((rotate ? 24 : 60) * scale),
						(int) Math.round((rotate ? 60 : 24) * scale), BufferedImage.TYPE_INT_RGB));
	}

	private static byte[] encode(BufferedImage image, int type, int quality) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format(type)).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (type == 3) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
		}
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		writer.dispose();
		return bytes.toByteArray();
	}

	// pictype: 1 GIF, 2 PNG, 3 JPEG
	private static String format(int type) {
		return type == 2 ? "png" : type == 3 ? "jpeg" : "gif";
	}

	private static String translit(String text) {
		StringBuilder latin = new StringBuilder();
		for (char c : text.toCharArray()) {
			char lower = Character.toLowerCase(c);
			String letter = lower == 'ё' ? "e" : lower >= 'а' && lower <= 'я' ? LATIN[lower - 'а'] : String.valueOf(c);
			if (lower != c && letter.length() > 0) {
				letter = Character.toUpperCase(letter.charAt(0)) + letter.substring(1);
			}
			latin.append(letter);
		}
		return latin.toString();
	}

	private String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
	}

	// The fields of the line "name|..." in a data file, null when no line has that name
	private String[] find(String file, String name) throws IOException {
		for (String line : read(file).split("\n")) {
			String[] fields = line.split("\\|");
			if (fields[0].equals(name)) {
				return fields;
			}
		}
		return null;
	}

	// The mode of the named operator, -1 when none is listed
	private int mode(String operator) throws IOException {
		String[] fields = find("oplist.txt", operator);
		return fields == null ? -1 : Integer.parseInt(fields[2]);
	}

	private boolean isProxy(String proxy) throws IOException {
		return find("proxylist.txt", proxy) != null;
	}

	private static String session(String cookie) {
		if (cookie == null) {
			return null;
		}
		int start = cookie.indexOf("sid=");
		if (start == -1) {
			return null;
		}
		int end = cookie.indexOf(';', start);
		return cookie.substring(start + 4, end == -1 ? cookie.length() : end).trim();
	}

	// The client escapes only a few characters with %XX and sends the rest as UTF-8 bytes; '+' is a space
	private static Map<String, String> parseForm(InputStream body) throws IOException {
		Map<String, String> params = new HashMap<>();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = body.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		String form = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(pair.substring(0, equals), unescape(pair.substring(equals + 1)));
			}
		}
		return params;
	}

	private static String unescape(String value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '%' && i + 2 < value.length()) {
				bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else {
				bytes.write(c);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String param(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static int number(Map<String, String> params, String name, int fallback) {
		try {
			return Integer.parseInt(param(params, name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(body);
		}
	}
}
