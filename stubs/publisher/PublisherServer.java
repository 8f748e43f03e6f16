/*
 * STAND-IN for the publisher's web service (an outside server that can't be had here): a small
 * HTTP server on loopback, the one place that holds the users and the books. JDK only.
 *
 * Start: java stubs/publisher/PublisherServer.java [port]   (port also from -Dpublisher.port,
 * default 8080; data from -Dpublisher.data, default stubs/publisher/data). Tests start it
 * in-process with new PublisherServer(0).start() and point the app's web service URL setting
 * at getUrl().
 *
 * Every call carries the app's login header, "Authorization: B64(user):B64(password):encrypted"
 * (B64 = Base64 of the UTF-8 bytes, the user in lower case); it is checked against the users file
 * (data/users.txt, "e-mail:password" a line), and a missing or wrong one is answered with 401.
 *
 * GET /GetBookList/{deviceId}: the book list, data/booklist.xml, with the checksums and sizes of
 * the book zips filled in. GET /books/{name}.zip: the zip of the book folder data/books/{name}/.
 * GET /GetUserRecentActivities/: the user's recent titles (recordRecentTitle), book list format.
 * GET/POST /NewsLetterSignUp/: the user's newsletter sign-up, kept per user while it runs.
 * POST /SaveTitle/?titleId=..: the user downloaded the title (it joins the recent titles).
 * GET /GetAboutContent/{bookShelfId}: the shelf's About.xml (data/About.xml: banner image URL,
 * its checksum, heading, subheading); GET /images/{name}.png: an image of data/images/. No login.
 * GET /VerifySubscription/: the user's subscription from the server's own records (paidSubscriptions):
 * ACTIVE with its dates while a paid one runs, else INACTIVE. POST /SaveSubscriptionPurchaseInfo/:
 * answers the purchase xml the app sends; the stand-in cannot check a receipt with the store, so
 * a purchase pays for nothing. Nothing here adds paid records: only test code does.
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PublisherServer {

	private final HttpServer server;
	private final File dataDir;
	private final Map<String, byte[]> bookZips = new HashMap<String, byte[]>();
	private static final long FIXED_ZIP_TIME = 1577836800000L;
	/** per user (lower case): the title ids the user acted on, most recent first */
	private final Map<String, List<String>> recentTitles = new HashMap<String, List<String>>();
	/** per user (lower case): the newsletter type the user signed up to */
	private final Map<String, String> newsLetterSignUps = new HashMap<String, String>();
	/**
	 * per user (lower case): the paid subscription { start date, expiry date } (MM/dd/yyyy, UTC).
	 * Package-private and filled by nothing here: only test code adds records (from package publisher).
	 */
	final Map<String, String[]> paidSubscriptions = new HashMap<String, String[]>();

	public PublisherServer(int port) throws IOException {
		this(port, new File(System.getProperty("publisher.data", "stubs/publisher/data")));
	}

	public PublisherServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/GetBookList/", this::getBookList);
		server.createContext("/books/", this::getBookZip);
		server.createContext("/GetUserRecentActivities/", this::getUserRecentActivities);
		server.createContext("/NewsLetterSignUp/", this::newsLetterSignUp);
		server.createContext("/SaveTitle/", this::saveTitle);
		server.createContext("/GetAboutContent/", this::getAboutContent);
		server.createContext("/images/", this::getImage);
		server.createContext("/VerifySubscription/", this::verifySubscription);
		server.createContext("/SaveSubscriptionPurchaseInfo/", this::saveSubscriptionPurchaseInfo);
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

	/** the web service URL the app is pointed at, ending with "/" */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	private void getBookList(HttpExchange exchange) throws IOException {
		if (authenticatedUser(exchange) == null) {
			send(exchange, 401, "Unauthorized");
			return;
		}
		File bookList = dataFile("booklist.xml");
		if (!bookList.isFile()) {
			send(exchange, 404, "Not found");
			return;
		}
		send(exchange, 200, "text/xml; charset=utf-8", fillBookData(new String(Files.readAllBytes(bookList.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
	}

	private String fillBookData(String xml) throws IOException {
		// ${md5:NAME} / ${size:NAME}: MD5 hex and length of the zip bookZip(NAME) makes
		Matcher matcher = Pattern.compile("\\$\\{(md5|size):([\\w-]+)\\}").matcher(xml);
		StringBuilder filled = new StringBuilder();
		while (matcher.find()) {
			byte[] zip = bookZip(matcher.group(2));
			String value = zip == null ? "" : matcher.group(1).equals("size") ? String.valueOf(zip.length) : md5Hex(zip);
			matcher.appendReplacement(filled, value);
		}
		matcher.appendTail(filled);
		return filled.toString();
	}

	/** Records that the user acted on the title (downloaded it): it heads the user's recent titles. */
	public synchronized void recordRecentTitle(String user, String titleId) {
		List<String> titles = recentTitles.computeIfAbsent(user.toLowerCase(), key -> new java.util.ArrayList<String>());
		titles.remove(titleId);
		titles.add(0, titleId);
	}

	/**
	 * GET /GetUserRecentActivities/: the titles of the book list the user acted on, most recent
	 * first, in the book list's format.
	 */
	private void getUserRecentActivities(HttpExchange exchange) throws IOException {
		String user = authenticatedUser(exchange);
		if (user == null) {
			send(exchange, 401, "Unauthorized");
			return;
		}
		File bookList = dataFile("booklist.xml");
		Map<String, String> titleElements = new HashMap<String, String>();
		if (bookList.isFile()) {
			Matcher matcher = Pattern.compile("(?s)<title\\s+id=\"([^\"]*)\".*?</title>").matcher(new String(Files.readAllBytes(bookList.toPath()), StandardCharsets.UTF_8));
			while (matcher.find()) {
				titleElements.put(matcher.group(1), matcher.group());
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<booklist>\n");
		synchronized (this) {
			for (String titleId : recentTitles.getOrDefault(user, new java.util.ArrayList<String>())) {
				if (titleElements.containsKey(titleId)) {
					xml.append(titleElements.get(titleId)).append('\n');
				}
			}
		}
		xml.append("</booklist>\n");
		send(exchange, 200, "text/xml; charset=utf-8", fillBookData(xml.toString()).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST /SaveTitle/?titleId=&amp;accessToken=&amp;preStatus=&amp;titleName=&amp;isSample=: the user
	 * downloaded the title (or its sample); it heads the user's recent titles (recordRecentTitle).
	 * Answers &lt;SaveTitle&gt;&lt;StatusCode&gt;200&lt;/StatusCode&gt;&lt;Status&gt;Success&lt;/Status&gt;&lt;/SaveTitle&gt;.
	 */
	private void saveTitle(HttpExchange exchange) throws IOException {
		String user = authenticatedUser(exchange);
		if (user == null) {
			send(exchange, 401, "Unauthorized");
			return;
		}
		String titleId = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith("titleId=")) {
				titleId = java.net.URLDecoder.decode(parameter.substring(8), "UTF-8");
			}
		}
		if (titleId.isEmpty()) {
			send(exchange, 400, "titleId missing");
			return;
		}
		recordRecentTitle(user, titleId);
		send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SaveTitle><StatusCode>200</StatusCode>"
				+ "<Status>Success</Status></SaveTitle>\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GET /NewsLetterSignUp/?accessToken=T: whether the user has signed up to the newsletter;
	 * POST /NewsLetterSignUp/?type=X&amp;accessToken=T signs the user up (to type X). Both answer
	 * &lt;RegexFunctionSearch&gt;&lt;UserAction&gt;true|false&lt;/UserAction&gt;&lt;/RegexFunctionSearch&gt;.
	 */
	private void newsLetterSignUp(HttpExchange exchange) throws IOException {
		String user = authenticatedUser(exchange);
		if (user == null) {
			send(exchange, 401, "Unauthorized");
			return;
		}
		boolean signedUp;
		synchronized (this) {
			if (exchange.getRequestMethod().equals("POST")) {
				String type = "";
				String query = exchange.getRequestURI().getRawQuery();
				for (String parameter : query == null ? new String[0] : query.split("&")) {
					if (parameter.startsWith("type=")) {
						type = java.net.URLDecoder.decode(parameter.substring(5), "UTF-8");
					}
				}
				newsLetterSignUps.put(user, type);
			}
			signedUp = newsLetterSignUps.containsKey(user);
		}
		send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<NewsLetterSignUp><RegexFunctionSearch><UserAction>"
				+ signedUp + "</UserAction></RegexFunctionSearch></NewsLetterSignUp>\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GET /books/NAME.zip: the zip of data/books/NAME/ (no login: the app's download carries no
	 * header); "Range: bytes=N-" gets the part from byte N (206), as a resumed download asks.
	 */
	private void getBookZip(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/books/".length());
		byte[] zip = name.endsWith(".zip") ? bookZip(name.substring(0, name.length() - 4)) : null;
		if (zip == null) {
			send(exchange, 404, "Not found");
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
		}
		if (from >= zip.length && from > 0) {
			send(exchange, 416, "Range not satisfiable");
			return;
		}
		byte[] body = Arrays.copyOfRange(zip, from, zip.length);
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
		}
		send(exchange, range != null ? 206 : 200, "application/zip", body);
	}

	/**
	 * The zip of the book folder data/books/NAME/ (its root is the folder's content), the same
	 * bytes on every call: entries sorted by path, fixed times. null when there is no such book.
	 */
	public synchronized byte[] bookZip(String name) throws IOException {
		if (bookZips.containsKey(name)) {
			return bookZips.get(name);
		}
		File root = new File(dataFile("books"), name);
		if (!name.matches("[\\w-]+") || !root.isDirectory()) {
			return null;
		}
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(root.toPath())) {
			paths = walk.filter(path -> !path.equals(root.toPath())).sorted().collect(Collectors.toList());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path path : paths) {
				String entryName = root.toPath().relativize(path).toString().replace(File.separatorChar, '/');
				boolean directory = Files.isDirectory(path);
				ZipEntry entry = new ZipEntry(directory ? entryName + "/" : entryName);
				entry.setTime(FIXED_ZIP_TIME);
				zip.putNextEntry(entry);
				if (!directory) {
					zip.write(Files.readAllBytes(path));
				}
				zip.closeEntry();
			}
		}
		bookZips.put(name, bytes.toByteArray());
		return bookZips.get(name);
	}

	private static String md5Hex(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET /GetAboutContent/{bookShelfId}: data/About.xml with "${url}" set to this server's URL. */
	private void getAboutContent(HttpExchange exchange) throws IOException {
		File about = dataFile("About.xml");
		if (!about.isFile()) {
			send(exchange, 404, "Not found");
			return;
		}
		String xml = new String(Files.readAllBytes(about.toPath()), StandardCharsets.UTF_8).replace("${url}", getUrl());
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** GET /images/NAME.png: data/images/NAME.png (the query, the size the app asks for, is not read). */
	private void getImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		File image = new File(dataFile("images"), name);
		if (!name.matches("[\\w-]+\\.png") || !image.isFile()) {
			send(exchange, 404, "Not found");
			return;
		}
		send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
	}

	/**
	 * GET /VerifySubscription/?accessToken=T: StatusCode, Status (ACTIVE while the user's paid
	 * subscription runs, until its expiry date in UTC; else INACTIVE), StartDate, ExpiryDate, Message.
	 */
	private void verifySubscription(HttpExchange exchange) throws IOException {
		String user = authenticatedUser(exchange);
		if (user == null) {
			send(exchange, 401, "Unauthorized");
			return;
		}
		String[] paid;
		synchronized (this) {
			paid = paidSubscriptions.get(user);
		}
		String status = "INACTIVE";
		String message = "No subscription";
		if (paid != null) {
			java.time.LocalDate expiry = java.time.LocalDate.parse(paid[1], java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
			boolean running = !expiry.isBefore(java.time.LocalDate.now(java.time.ZoneOffset.UTC));
			status = running ? "ACTIVE" : "INACTIVE";
			message = running ? "Subscription active" : "Subscription expired";
		}
		send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<VerifySubscription><StatusCode>200</StatusCode><Status>"
				+ status + "</Status><StartDate>" + (paid == null ? "" : paid[0]) + "</StartDate><ExpiryDate>" + (paid == null ? "" : paid[1])
				+ "</ExpiryDate><Message>" + message + "</Message></VerifySubscription>\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST /SaveSubscriptionPurchaseInfo/?accessToken=T, body the SubscriptionInfo xml: answered
	 * (StatusCode, Status Success, Value, Message), not kept. It makes no paid record.
	 */
	private void saveSubscriptionPurchaseInfo(HttpExchange exchange) throws IOException {
		String user = authenticatedUser(exchange);
		if (user == null) {
			send(exchange, 401, "Unauthorized");
			return;
		}
		if (!exchange.getRequestMethod().equals("POST")) {
			send(exchange, 405, "Method not allowed");
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean valid = body.contains("<SubscriptionInfo>") && body.contains("</SubscriptionInfo>");
		send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SaveSubscriptionPurchaseInfo><StatusCode>"
				+ (valid ? "200" : "400") + "</StatusCode><Status>" + (valid ? "Success" : "Failure") + "</Status><Value>" + (valid ? "1" : "0")
				+ "</Value><Message>" + (valid ? "Purchase saved; it counts once the store confirms it" : "No SubscriptionInfo")
				+ "</Message></SaveSubscriptionPurchaseInfo>\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The user (e-mail, lower case) of the request's login header when the users file holds that
	 * user with that password, else null.
	 */
	protected String authenticatedUser(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null) {
			return null;
		}
		String[] parts = header.split(":");
		if (parts.length != 3 || !parts[2].equals("encrypted")) {
			return null;
		}
		String user;
		String password;
		try {
			user = decode(parts[0]).toLowerCase();
			password = decode(parts[1]);
		} catch (IllegalArgumentException e) {
			return null;
		}
		List<String> lines = Files.readAllLines(dataFile("users.txt").toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			line = line.trim();
			int colon = line.indexOf(':');
			if (line.startsWith("#") || colon < 0) {
				continue;
			}
			if (line.substring(0, colon).toLowerCase().equals(user) && line.substring(colon + 1).equals(password)) {
				return user;
			}
		}
		return null;
	}

	private static String decode(String encoded) {
		return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	protected File dataFile(String name) {
		return new File(dataDir, name);
	}

	protected void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	protected void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("publisher.port", "8080"));
		PublisherServer publisherServer = new PublisherServer(port);
		publisherServer.start();
		System.out.println("Publisher stand-in at " + publisherServer.getUrl() + " (data " + publisherServer.dataDir.getAbsolutePath() + ")");
	}
}
