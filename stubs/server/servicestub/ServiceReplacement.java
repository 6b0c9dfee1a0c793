// Replacement for the guide's web services (every *.example host the app calls), which cannot be
// reached here. One HTTP server on 127.0.0.1 answers them all from the per-site data files in
// stubs/data: each programme there carries its fields as the app reads them, plus its weekly
// airings in UTC ("utc": times of day, "weekdays": the UTC days, 0 = Sunday). Every answer is
// computed for the asked day, programme and offset (minutes from UTC); times are written as the
// app reads them, "dd/MM/yyyy hh:mm a" in local time. See README.
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are routed by the Host header. The images host gets a generated PNG, and the
 * socialstats host records or lists bodies. Site hosts must hit Service.svc and send the MixKey,
 * UserName and Password headers; only their presence is tested. answer() then picks the reply from
 * the method name. Schedule, highlights and episodes all expand a programme's weekly UTC times
 * through airings() and turn each airing into an entry with local time strings through entry() and
 * local(). start() must run before any request, and a missing data file or bad JSON stops it. Any
 * exception while answering becomes a 500 carrying the exception text.
 */
public final class ServiceReplacement {

	/** Which site's data each host serves. */
	private static final Map<String, String> SITES = new HashMap<String, String>();
	static {
		for (String host : new String[] { "schedule1", "movies-api", "service-one" })
			SITES.put(host + ".example", "fox_movies");
		for (String host : new String[] { "schedule2", "shows-api", "api", "main-api", "service-two" })
			SITES.put(host + ".example", "fox");
		for (String host : new String[] { "schedule3", "series-api", "schedule-api", "service",
				"channel-api", "service-three" })
			SITES.put(host + ".example", "fx");
	}

	static final DateTimeFormatter APP_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.US);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
	private static final String[] ID_FIELDS = { "programmeId", "showId" };
	private static final String[] TITLE_FIELDS = { "title", "showTitle", "Title" };

	private static HttpServer server;
	private static final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	/** The bodies POSTed to postsocialstats, oldest first. */
	private static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once per JVM. */
	public static synchronized void start(File dataDir, int port) throws IOException, JSONException {
		if (server != null)
			return;
		for (String site : new String[] { "fox_movies", "fox", "fx" }) {
			data.put(site, new JSONObject(new String(Files.readAllBytes(
					new File(dataDir, site + ".json").toPath()), StandardCharsets.UTF_8)));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", ServiceReplacement::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		String[] path = exchange.getRequestURI().getPath().split("/");
		try {
			if (host.equals("images.example")) {
				send(exchange, 200, "image/png", placeholder(exchange.getRequestURI().getPath()));
			} else if (host.equals("socialstats.example")) {
				socialStats(exchange);
			} else if (!SITES.containsKey(host) || path.length < 3 || !path[1].equals("Service.svc")) {
				send(exchange, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
			} else if (exchange.getRequestHeaders().getFirst("MixKey") == null
					|| exchange.getRequestHeaders().getFirst("UserName") == null
					|| exchange.getRequestHeaders().getFirst("Password") == null) {
				send(exchange, 401, "text/plain", "credentials missing".getBytes(StandardCharsets.UTF_8));
			} else {
				String site = SITES.get(host);
				Object answer = answer(site, path);
				if (answer == null)
					send(exchange, 404, "text/plain", "no such service".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, "application/json; charset=utf-8",
							answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON for Service.svc/<name>/..., or null for an unknown name. */
	static Object answer(String site, String[] path) throws JSONException {
		JSONObject siteData = data.get(site);
		switch (path[2]) {
		case "Schedule":
			return schedule(site, Integer.parseInt(path[3]), LocalDate.parse(path[4], DAY));
		case "MovieHighlights":
		case "showList":
		case "fxshowList":
			return highlights(site, Integer.parseInt(path[3]), Instant.now());
		case "EpisodeSchedule":
			return episodes(site, Integer.parseInt(path[3]), path[4], Instant.now());
		case "AboutUs":
		case "foxmeAboutUs":
		case "fxmeAboutUs":
			return siteData.getJSONArray("about");
		case "Frequency":
		case "channelFrequency":
			return siteData.getJSONArray("frequency");
		case "Videos":
			return siteData.getJSONArray("videos");
		default:
			return null;
		}
	}

	/** The programmes airing on the local day, in the data's order (the app sorts them). */
	static JSONArray schedule(String site, int offset, LocalDate day) throws JSONException {
		Instant from = day.atStartOfDay().toInstant(ZoneOffset.ofTotalSeconds(offset * 60));
		Instant to = from.plusSeconds(86400);
		JSONArray result = new JSONArray();
		JSONArray programmes = data.get(site).getJSONArray("programmes");
		for (int i = 0; i < programmes.length(); i++) {
			JSONObject programme = programmes.getJSONObject(i);
			for (Instant airing : airings(programme, from, to)) {
				result.put(entry(site, programme, airing, offset));
			}
		}
		return result;
	}

	/** Each programme at its next airing from now; movies also carry customDate(_ar). */
	static JSONArray highlights(String site, int offset, Instant now) throws JSONException {
		JSONArray result = new JSONArray();
		JSONArray programmes = data.get(site).getJSONArray("programmes");
		for (int i = 0; i < programmes.length(); i++) {
			JSONObject programme = programmes.getJSONObject(i);
			List<Instant> airings = airings(programme, now, now.plusSeconds(14 * 86400));
			if (airings.isEmpty())
				continue;
			JSONObject entry = entry(site, programme, airings.get(0), offset);
			if (site.equals("fox_movies")) {
				LocalDateTime local = LocalDateTime.ofInstant(airings.get(0), ZoneOffset.ofTotalSeconds(offset * 60));
				entry.put("customDate", local.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.US)));
				entry.put("customDate_ar", local.format(DateTimeFormatter.ofPattern("EEEE d MMMM", new Locale("ar"))));
			}
			result.put(entry);
		}
		return result;
	}

	/**
	 * The programme's airings from now, up to eight; each lists the next two as its repeats.
	 */
	static JSONArray episodes(String site, int offset, String id, Instant now) throws JSONException {
		JSONArray result = new JSONArray();
		JSONObject programme = find(site, id);
		if (programme == null)
			return result;
		List<Instant> airings = airings(programme, now, now.plusSeconds(21 * 86400));
		for (int a = 0; a < airings.size() && a < 8; a++) {
			JSONObject entry = new JSONObject();
			entry.put("nxtDate", local(airings.get(a), offset));
			entry.put("repeatDate1", a + 1 < airings.size() ? local(airings.get(a + 1), offset) : "");
			entry.put("repeatDate2", a + 2 < airings.size() ? local(airings.get(a + 2), offset) : "");
			entry.put("programmeId", id);
			entry.put("title", first(programme, TITLE_FIELDS, ""));
			entry.put("title_ar", first(programme, TITLE_FIELDS, "_ar"));
			entry.put("seasonNo", programme.optString("seasonNo"));
			entry.put("episodeTitle", programme.optString("episodeTitle"));
			entry.put("episodeTitle_ar", programme.optString("episodeTitle_ar"));
			result.put(entry);
		}
		return result;
	}

	private static JSONObject find(String site, String id) throws JSONException {
		JSONArray programmes = data.get(site).getJSONArray("programmes");
		for (int i = 0; i < programmes.length(); i++) {
			for (String field : ID_FIELDS) {
				if (id.equals(programmes.getJSONObject(i).optString(field, null)))
					return programmes.getJSONObject(i);
			}
		}
		return null;
	}

	private static String first(JSONObject programme, String[] fields, String suffix) {
		for (String field : fields) {
			if (programme.has(field + suffix))
				return programme.optString(field + suffix);
		}
		return "";
	}

	/** The programme's airings in [from, to), in time order. */
	static List<Instant> airings(JSONObject programme, Instant from, Instant to) throws JSONException {
		List<Instant> result = new ArrayList<Instant>();
		String weekdays = programme.getString("weekdays");
		JSONArray times = programme.getJSONArray("utc");
		for (LocalDate day = LocalDate.ofInstant(from, ZoneOffset.UTC); !day.atStartOfDay()
				.toInstant(ZoneOffset.UTC).isAfter(to); day = day.plusDays(1)) {
			if (weekdays.indexOf(Character.forDigit(day.getDayOfWeek().getValue() % 7, 10)) < 0)
				continue;
			for (int t = 0; t < times.length(); t++) {
				Instant airing = day.atTime(LocalTime.parse(times.getString(t))).toInstant(ZoneOffset.UTC);
				if (!airing.isBefore(from) && airing.isBefore(to))
					result.add(airing);
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * The programme's fields without the airing keys, at that airing: its local date and hour, and
	 * for movies its next two airings after both that airing and now as alsoShowingOn1/2.
	 */
	private static JSONObject entry(String site, JSONObject programme, Instant airing, int offset)
			throws JSONException {
		JSONObject entry = new JSONObject(programme.toString());
		entry.remove("utc");
		entry.remove("weekdays");
		entry.put(site.equals("fox_movies") ? "telecastDate" : "txDate", local(airing, offset));
		entry.put("telecastTime", String.valueOf(
				LocalDateTime.ofInstant(airing, ZoneOffset.ofTotalSeconds(offset * 60)).getHour()));
		if (site.equals("fox_movies")) {
			Instant after = airing.isAfter(Instant.now()) ? airing.plusSeconds(1) : Instant.now();
			List<Instant> next = airings(programme, after, after.plusSeconds(15 * 86400));
			entry.put("alsoShowingOn1", next.size() > 0 ? local(next.get(0), offset) : "");
			entry.put("alsoShowingOn2", next.size() > 1 ? local(next.get(1), offset) : "");
		}
		return entry;
	}

	static String local(Instant instant, int offset) {
		return LocalDateTime.ofInstant(instant, ZoneOffset.ofTotalSeconds(offset * 60)).format(APP_TIME);
	}

	/** POST records the body; GET /posted lists what was recorded. */
	private static void socialStats(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("POST")) {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(exchange, 200, "application/json", "true".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/json",
					new JSONArray(new ArrayList<String>(posted)).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A small solid image whose colour follows the path, so thumbnails tell apart. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Answers with the body; an empty one is sent as no body at all. */
	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
