/*
 * Replacement of the store server (api.gamestore.example / android.publisher.example), a small
 * working one for this machine: uuids, item lists, payment registration and check, and purchase
 * signature verification. State is kept in memory.
 * Run: java StoreServer.java PORT KEYSTORE.p12 PASSWORD store.properties
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS on the loopback address, where the last path segment under /app/item/ picks one of
 * five store operations, each run under one lock on the shared properties. Item lists, points and
 * verification keys come from the properties file, keyed by package name; uids, the package each
 * uid was issued to and payment rows live in memory. getuuid must come before paymentreg, since
 * registration needs the uid to belong to the same package. paymentcheck then sums the points of
 * unreflected rows and marks them reflected, so each payment is counted once.
 */
public class StoreServer {
	static final Properties store = new Properties();
	static final Map<String, String> packageOfUid = new HashMap<>();
	/**
	 * The reflected flag is "0" until check counts the row, then "1".
	 */
	static final List<String[]> payments = new ArrayList<>(); // u_id, item, time, reflected

	public static void main(String[] args) throws Exception {
		char[] password = args[2].toCharArray();
		try (FileInputStream in = new FileInputStream(args[3])) {
			store.load(in);
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[1])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Only local clients can connect; a backlog of 0 lets the system pick the queue length.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/app/item/", StoreServer::handle);
		server.start();
		System.out.println("store server on 127.0.0.1:" + args[0]);
	}

	static void handle(HttpExchange exchange) {
		try {
			// A POST form body and a GET query string are parsed the same way.
			String query = "POST".equals(exchange.getRequestMethod())
					? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					: exchange.getRequestURI().getRawQuery();
			Map<String, String> p = parse(query);
			String path = exchange.getRequestURI().getPath();
			String answer;
			// The maps and list are not synchronized and check changes rows, so every operation
			// runs under this one lock.
			synchronized (store) {
				// For example, /app/item/getuuid.php selects getuuid.php.
				answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// Only an unknown endpoint gets 404; the ERR answers are sent with 200.
			exchange.sendResponseHeaders(answer.equals("NOT FOUND") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			// On any failure, such as a bad number in the item list, the exchange is closed
			// without a response.
			e.printStackTrace();
			exchange.close();
		}
	}

	static Map<String, String> parse(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or an empty name are dropped, and a repeated name keeps its
				// last value.
				if (eq > 0) {
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return p;
	}

	static String answer(String endpoint, Map<String, String> p) throws Exception {
		// A missing pname looks up "null.items", which normally fails, so most endpoints answer
		// ERR.
		String items = store.getProperty(p.get("pname") + ".items");
		switch (endpoint) {
		case "getuuid.php":
			if (items == null) return "ERR";
			String uid = UUID.randomUUID().toString().replace("-", "");
			packageOfUid.put(uid, p.get("pname"));
			return uid;
		case "getitemlist.php":
			return items == null ? "ERR" : items;
		case "paymentreg.php":
			return register(p);
		case "paymentcheck.php":
			return check(p.get("u_id"));
		case "verify.php":
			return verify(p) ? "OK" : "NG";
		default:
			return "NOT FOUND";
		}
	}

	static String register(Map<String, String> p) {
		String uid = p.get("u_id"), item = p.get("item_code"), time = p.get("time"), pname = p.get("pname");
		if (uid == null || item == null || time == null || pname == null) return "ERR3";
		// ERR1 means the uid was not issued for this package; ERR2 means the item is not in its
		// list.
		if (!pname.equals(packageOfUid.get(uid))) return "ERR1";
		if (points(pname, item) < 0) return "ERR2";
		// A repeat with the same uid, item and time answers OK without a second row, so a resent
		// request adds no points.
		for (String[] payment : payments) {
			if (payment[0].equals(uid) && payment[1].equals(item) && payment[2].equals(time)) return "OK";
		}
		payments.add(new String[] {uid, item, time, "0"});
		return "OK";
	}

	static String check(String uid) {
		int total = 0;
		StringBuilder codes = new StringBuilder();
		for (String[] payment : payments) {
			if (payment[0].equals(uid) && payment[3].equals("0")) {
				// Two unreflected rows of an item worth 5 give "10,gem,gem"; an unknown uid, or
				// one with nothing new, gives "0".
				total += points(packageOfUid.get(uid), payment[1]);
				codes.append(',').append(payment[1]);
				payment[3] = "1";
			}
		}
		return total == 0 ? "0" : total + codes.toString();
	}

	// the item's points in the package's list, -1 when it isn't there
	static int points(String pname, String item) {
		// Entries are comma-separated, with three '='-separated fields and points last, so
		// "gem=Gem=5" gives 5 for gem.
		for (String entry : store.getProperty(pname + ".items", "").split(",")) {
			String[] f = entry.split("=");
			if (f.length == 3 && f[0].equals(item)) return Integer.parseInt(f[2]);
		}
		return -1;
	}

	static boolean verify(Map<String, String> p) {
		try {
			// A missing key, data or signature throws and yields false; the key is a Base64 X.509
			// RSA public key.
			String key = store.getProperty(p.get("pname") + ".key");
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
			sig.update(p.get("data").getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.getDecoder().decode(p.get("signature")));
		} catch (Exception e) {
			return false;
		}
	}
}
