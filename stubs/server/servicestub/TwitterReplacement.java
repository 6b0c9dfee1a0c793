// Replacement for the Twitter API (api.twitter.com), which cannot be reached here: an HTTPS
// server on 127.0.0.1 with the OAuth 1.0a sign-in (request_token, an authorize page, access_token)
// and the 1.1 calls the app makes (search/tweets, statuses/update, update_with_media, retweet),
// over an in-memory store seeded from stubs/data/twitter.json. It issues its own tokens and checks
// every HMAC-SHA1 signature: a request signed with an unknown consumer or token, or a wrong
// signature, is refused. Search also takes a request signed by the consumer alone. See README.
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle is synchronized, so the in-memory maps, the tweet list and nextId change for only one
 * request at a time. A sign-in goes request_token, then GET and POST /oauth/authorize, then
 * access_token. The POST approval stores a verifier, and access_token swaps the approved request
 * token for an access token prefixed with the user id. The authorize page and /media/ files skip
 * the signature check. Every other request is re-signed in signature() with the secret that
 * secretOf() picks. start() must run first, and a second call does nothing.
 */
public final class TwitterReplacement {

	private static final String BASE = "https://api.twitter.com";

	private static HttpsServer server;
	private static final Map<String, String> consumers = new HashMap<String, String>();
	private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** Newest first. */
	private static final List<JSONObject> tweets = new ArrayList<JSONObject>();
	private static final Map<String, byte[]> media = new HashMap<String, byte[]>();
	/** Request token -> secret, and the verifier and user once the user approved it. */
	private static final Map<String, String> requestSecrets = new HashMap<String, String>();
	private static final Map<String, String[]> approved = new HashMap<String, String[]>();
	/** Access token -> {secret, user id}. */
	private static final Map<String, String[]> accessTokens = new HashMap<String, String[]>();
	private static long nextId = 9000;

	/** Starts the server once per JVM, with the TLS key in keyStore (PKCS12, "changeit"). */
	public static synchronized void start(File data, File keyStore, int port) throws Exception {
		if (server != null)
			return;
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		JSONArray list = seed.getJSONArray("consumers");
		for (int i = 0; i < list.length(); i++)
			consumers.put(list.getJSONObject(i).getString("key"), list.getJSONObject(i).getString("secret"));
		list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++)
			users.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		list = seed.getJSONArray("tweets");
		for (int i = list.length() - 1; i >= 0; i--) {
			JSONObject tweet = list.getJSONObject(i);
			tweets.add(tweet(tweet.getString("id"), tweet.getString("user"), tweet.getString("text")));
		}

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", TwitterReplacement::handle);
		server.start();
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.equals("/oauth/authorize")) {
				authorize(exchange, body);
			} else if (path.startsWith("/media/")) {
				byte[] image = media.get(path);
				if (image == null)
					send(exchange, 404, "text/plain", "no such media");
				else
					send(exchange, 200, "image/png", image);
			} else {
				Map<String, String> oauth = oauthParameters(exchange);
				String consumerSecret = consumers.get(oauth.get("oauth_consumer_key"));
				String token = oauth.get("oauth_token");
				// oauth_timestamp and oauth_nonce are only signed, never checked, unlike Twitter,
				// which refuses stale timestamps and repeated nonces.
				String tokenSecret = token == null ? "" : secretOf(path, token);
				if (consumerSecret == null || tokenSecret == null
						|| !signature(exchange, body, oauth, consumerSecret, tokenSecret)
								.equals(oauth.get("oauth_signature"))) {
					send(exchange, 401, "application/json", "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
				} else if (path.equals("/oauth/request_token")) {
					String request = UUID.randomUUID().toString().replace("-", "");
					String secret = UUID.randomUUID().toString().replace("-", "");
					requestSecrets.put(request, secret);
					send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + request
							+ "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
				} else if (path.equals("/oauth/access_token")) {
					accessToken(exchange, token, oauth.get("oauth_verifier"));
				} else if (token == null && !path.equals("/1.1/search/tweets.json")) {
					send(exchange, 401, "application/json", "{\"errors\":[{\"code\":215,\"message\":\"Bad Authentication data.\"}]}");
				} else {
					api(exchange, path, body, token == null ? null : accessTokens.get(token)[1]);
				}
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	/** The secret of a token where the path takes it: request tokens for access_token only. */
	private static String secretOf(String path, String token) {
		if (path.equals("/oauth/access_token"))
			return requestSecrets.get(token);
		String[] access = accessTokens.get(token);
		return access == null ? null : access[0];
	}

	/** GET shows the sign-in page; POST approves (screen_name) or denies, then redirects. */
	private static void authorize(HttpExchange exchange, byte[] body) throws IOException, JSONException {
		if (exchange.getRequestMethod().equals("GET")) {
			String token = form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			if (!requestSecrets.containsKey(token)) {
				send(exchange, 404, "text/html", "<html><body>This sign-in request is unknown.</body></html>");
				return;
			}
			send(exchange, 200, "text/html; charset=utf-8", "<html><body><form method='post' action='/oauth/authorize'>"
					+ "<input type='hidden' name='oauth_token' value='" + token + "'/>"
					+ "<p>Sign in to let the app use your account.</p>"
					+ "<input name='screen_name' value=''/>"
					+ "<button name='approve' value='1'>Authorize app</button>"
					+ "<button name='deny' value='1'>Cancel</button></form></body></html>");
			return;
		}
		Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
		String token = form.get("oauth_token");
		String user = userNamed(form.get("screen_name"));
		if (!requestSecrets.containsKey(token)) {
			send(exchange, 404, "text/html", "<html><body>This sign-in request is unknown.</body></html>");
		} else if (form.containsKey("approve") && user != null) {
			String verifier = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			approved.put(token, new String[] { verifier, user });
			redirect(exchange, "fox-app://twitt?oauth_token=" + token + "&oauth_verifier=" + verifier);
		} else if (form.containsKey("approve")) {
			send(exchange, 403, "text/html", "<html><body>Unknown account.</body></html>");
		} else {
			requestSecrets.remove(token);
			redirect(exchange, "fox-app://twitt?denied=" + token);
		}
	}

	private static String userNamed(String screenName) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getString("screen_name").equals(screenName))
				return user.getString("id");
		}
		return null;
	}

	private static void accessToken(HttpExchange exchange, String request, String verifier) throws Exception {
		String[] approval = approved.get(request);
		if (approval == null || !approval[0].equals(verifier)) {
			send(exchange, 401, "text/plain", "Invalid request token or verifier.");
			return;
		}
		approved.remove(request);
		requestSecrets.remove(request);
		String token = approval[1] + "-" + UUID.randomUUID().toString().replace("-", "");
		String secret = UUID.randomUUID().toString().replace("-", "");
		accessTokens.put(token, new String[] { secret, approval[1] });
		send(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret="
				+ secret + "&user_id=" + approval[1] + "&screen_name=" + users.get(approval[1]).getString("screen_name"));
	}

	private static void api(HttpExchange exchange, String path, byte[] body, String user) throws Exception {
		if (path.equals("/1.1/search/tweets.json")) {
			// The whole q is matched as a case-insensitive substring of the text, unlike Twitter's
			// search with its word matching and operators.
			String q = form(exchange.getRequestURI().getRawQuery()).get("q").toLowerCase();
			JSONArray found = new JSONArray();
			for (JSONObject tweet : tweets) {
				if (tweet.getString("text").toLowerCase().contains(q))
					found.put(tweet);
			}
			send(exchange, 200, "application/json", new JSONObject().put("statuses", found).toString());
		} else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
			// Only a multipart body is read, so a form-urlencoded status gets a 400 here, unlike
			// Twitter, which accepts statuses/update as a URL-encoded form.
			Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
			if (!parts.containsKey("status")) {
				send(exchange, 400, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
				return;
			}
			// Text length is not limited and a repeated status is accepted, unlike Twitter, which
			// rejects over-long and duplicate statuses.
			JSONObject tweet = tweet(String.valueOf(nextId++), user, new String(parts.get("status"), StandardCharsets.UTF_8));
			if (parts.containsKey("in_reply_to_status_id"))
				tweet.put("in_reply_to_status_id", new String(parts.get("in_reply_to_status_id"), StandardCharsets.UTF_8));
			if (path.endsWith("update_with_media.json")) {
				byte[] image = parts.get("media[]");
				if (image == null) {
					send(exchange, 400, "application/json", "{\"errors\":[{\"code\":189,\"message\":\"Missing media.\"}]}");
					return;
				}
				String name = "/media/" + tweet.getString("id") + ".png";
				media.put(name, image);
				int height = ImageIO.read(new ByteArrayInputStream(image)).getHeight();
				// Media is served back from this stub under the api.twitter.com host, with only a
				// small height, unlike Twitter, which serves media from its own media host and
				// gives width, height and resize for several sizes.
				tweet.getJSONObject("entities").put("media", new JSONArray().put(new JSONObject()
						.put("media_url", BASE + name)
						.put("sizes", new JSONObject().put("small", new JSONObject().put("h", height)))));
			}
			tweets.add(0, tweet);
			send(exchange, 200, "application/json", tweet.toString());
		} else if (path.startsWith("/1.1/statuses/retweet/") && path.endsWith(".json")) {
			String id = path.substring("/1.1/statuses/retweet/".length(), path.length() - ".json".length());
			JSONObject original = null;
			for (JSONObject tweet : tweets) {
				if (tweet.getString("id").equals(id))
					original = tweet;
			}
			if (original == null) {
				send(exchange, 404, "application/json", "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}");
				return;
			}
			JSONObject retweet = tweet(String.valueOf(nextId++), user, "RT @"
					+ original.getJSONObject("user").getString("screen_name") + ": " + original.getString("text"));
			retweet.put("retweeted_status", new JSONObject(original.toString()));
			tweets.add(0, retweet);
			send(exchange, 200, "application/json", retweet.toString());
		} else {
			send(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	/**
	 * The id is put as a string, with no id_str or created_at, unlike Twitter, which gives a
	 * numeric id alongside id_str.
	 */
	private static JSONObject tweet(String id, String user, String text) throws JSONException {
		return new JSONObject().put("id", id).put("text", text)
				.put("user", new JSONObject(users.get(user).toString())).put("entities", new JSONObject());
	}

	/** The oauth_* parameters of the Authorization header, decoded. */
	private static Map<String, String> oauthParameters(HttpExchange exchange) {
		Map<String, String> result = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("OAuth "))
			return result;
		for (String pair : header.substring(6).split(",")) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2)
				result.put(decode(kv[0]), decode(kv[1].replaceAll("^\"|\"$", "")));
		}
		return result;
	}

	/** The HMAC-SHA1 signature of the request as OAuth 1.0a defines it. */
	private static String signature(HttpExchange exchange, byte[] body, Map<String, String> oauth,
			String consumerSecret, String tokenSecret) throws Exception {
		TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm"))
				add(params, e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : form(exchange.getRequestURI().getRawQuery()).entrySet())
			add(params, e.getKey(), e.getValue());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			for (Map.Entry<String, String> e : form(new String(body, StandardCharsets.UTF_8)).entrySet())
				add(params, e.getKey(), e.getValue());
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, List<String>> e : params.entrySet()) {
			Collections.sort(e.getValue());
			for (String value : e.getValue())
				normalized.append(normalized.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(value);
		}
		String base = exchange.getRequestMethod() + "&" + encode(BASE + exchange.getRequestURI().getRawPath())
				+ "&" + encode(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret))
				.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
	}

	private static void add(TreeMap<String, List<String>> params, String key, String value) {
		params.computeIfAbsent(encode(key), k -> new ArrayList<String>()).add(encode(value));
	}

	/** The fields of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String type, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		if (type == null || !type.contains("boundary="))
			return parts;
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] value = new byte[next - 2 - (headerEnd + 4)];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			parts.put(name, value);
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> result = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty())
			return result;
		for (String pair : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			result.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		return result;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** RFC 3986 percent-encoding, as OAuth signs. */
	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "text/plain", "");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		ServiceReplacement.send(exchange, status, type, body);
	}
}
