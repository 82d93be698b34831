/*
 * A small replacement of the weather web service the app talks to, for the tests and the start
 * command. It listens on 127.0.0.1 only, on a free port, and start() points the JVM's HTTP proxy
 * settings at it, so the app's requests to http://app.weather-client.example/meteoalarm/... arrive
 * here with the full URL in the request line. Every answer is computed from the request, the
 * current time and the places in places.json (next to this class on the class path).
 */
package weatherservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WeatherService {

    public static final String HOST = "app.weather-client.example";
    public static final String URL_BASE = "http://" + HOST + "/meteoalarm/";
    /** What the app appends to the URL before hashing it into the request token. */
    public static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";
    /** Coordinates match a place when both differ by at most this many degrees. */
    public static final double TOLERANCE = 0.01;

    /** One place of places.json: temperatures in °F, wind in mph, pressure in hPa. */
    public static final class PlaceData {
        public String title, zone;
        public double lat, lon, tempMean, tempRange, pressure, windSpeed, uvMax;
        public int warmestHour, rainProb, humidity;
        public int[] alerts = new int[0];
    }

    /** What places/setup stored for one device (the fields as sent, and the matched place). */
    public static final class AlertSetup {
        public final String hour, lat, lon, freq, placeTitle;
        AlertSetup(String hour, String lat, String lon, String freq, String placeTitle) {
            this.hour = hour; this.lat = lat; this.lon = lon; this.freq = freq; this.placeTitle = placeTitle;
        }
    }

    private final Gson gson = new Gson();
    private final List<PlaceData> places;
    private final Map<String, String> pushIds = new ConcurrentHashMap<>();
    private final Map<String, AlertSetup> setups = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;

    private WeatherService() throws IOException {
        try (InputStream in = WeatherService.class.getResourceAsStream("/weatherservice/places.json")) {
            if (in == null) throw new IOException("weatherservice/places.json is not on the class path");
            places = Arrays.asList(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), PlaceData[].class));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "weatherservice");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        port = server.getAddress().getPort();
    }

    /** Starts the service and routes the JVM's plain HTTP requests through it. */
    public static WeatherService start() {
        try {
            WeatherService ws = new WeatherService();
            ws.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(ws.getPort()));
            System.setProperty("http.nonProxyHosts", "");
            return ws;
        } catch (IOException e) {
            throw new IllegalStateException("weather service did not start", e);
        }
    }

    public int getPort() { return port; }

    /** Stops the service. The proxy settings stay, so later requests fail on the loopback and leave no host. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The push id (did) last registered by that device, or null. */
    public String getPushId(String udid) { return pushIds.get(udid); }
    /** The alert set-up last stored for that device, or null. */
    public AlertSetup getSetup(String udid) { return setups.get(udid); }
    /** The paths requested so far (e.g. "weather/detail", "img/clear_day.png"), in order. */
    public List<String> getRequests() { synchronized (requests) { return new ArrayList<>(requests); } }
    /** The places of the data file. */
    public List<PlaceData> getPlaces() { return Collections.unmodifiableList(places); }

    /** The token the app sends for a path: lowercase hex MD5 of base URL + path + salt. */
    private static String token(String path) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((URL_BASE + path + TOKEN_SALT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (!HOST.equals(host) && !"127.0.0.1".equals(host) && !"localhost".equals(host)) {
                send(ex, 502, "text/plain", ("No route to " + host + " from this test service").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path == null || !path.startsWith("/meteoalarm/")) {
                sendJson(ex, 404, ko("Unknown path"));
                return;
            }
            path = path.substring("/meteoalarm/".length());
            requests.add(path);
            if (path.startsWith("img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path.substring(4, path.length() - 4)));
                return;
            }
            Map<String, String> f = form(ex);
            JsonObject answer;
            try {
                if (!token(path).equals(f.get("token"))) throw new BadRequest("Invalid token");
                switch (path) {
                    case "places/search": answer = search(f); break;
                    case "places/setup": answer = setup(f); break;
                    case "weather/detail": answer = detail(f); break;
                    case "pushnotifications/register": answer = register(f); break;
                    case "pushnotifications/count": answer = count(f); break;
                    case "pushnotifications/list": answer = list(f); break;
                    default: sendJson(ex, 404, ko("Unknown service: " + path)); return;
                }
            } catch (BadRequest e) {
                answer = ko(e.getMessage()); // a bad token or a missing or invalid field
            }
            sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, ko("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        for (String part : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), StandardCharsets.UTF_8);
            f.put(k, i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** A 16x16 PNG of one colour, derived from the image name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = (n.hashCode() & 0x7f7f7f) | 0x404040;
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
            return out.toByteArray();
        });
    }

    // ------------------------------------------------------------------ services

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String msg) { super(msg); }
    }

    private static JsonObject ok(String msg) { return answer("OK", msg); }
    private static JsonObject ko(String msg) { return answer("KO", msg); }

    private static JsonObject answer(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("strMsg", msg);
        return o;
    }

    private static String field(Map<String, String> f, String name, boolean nonEmpty) {
        String v = f.get(name);
        if (v == null || (nonEmpty && v.trim().isEmpty())) throw new BadRequest("Missing field: " + name);
        return v.trim();
    }

    private static double coordinate(Map<String, String> f, String name) {
        String v = field(f, name, true);
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { throw new BadRequest("Invalid coordinate: " + name + "=" + v); }
    }

    private PlaceData placeAt(Map<String, String> f) {
        double lat = coordinate(f, "lat"), lon = coordinate(f, "lon");
        for (PlaceData p : places) {
            if (Math.abs(p.lat - lat) <= TOLERANCE && Math.abs(p.lon - lon) <= TOLERANCE) return p;
        }
        throw new BadRequest("Place not found at " + lat + ", " + lon);
    }

    private JsonObject search(Map<String, String> f) {
        String query = field(f, "query", false).toLowerCase(Locale.ROOT);
        List<PlaceData> found = new ArrayList<>();
        if (!query.isEmpty()) {
            for (PlaceData p : places) if (p.title.toLowerCase(Locale.ROOT).contains(query)) found.add(p);
        } else {
            double lat = coordinate(f, "lat"), lon = coordinate(f, "lon");
            PlaceData best = null;
            for (PlaceData p : places) {
                if (best == null || km(lat, lon, p.lat, p.lon) < km(lat, lon, best.lat, best.lon)) best = p;
            }
            if (best != null) found.add(best);
        }
        JsonArray array = new JsonArray();
        for (PlaceData p : found) {
            JsonObject o = new JsonObject();
            o.addProperty("strTitle", p.title);
            o.addProperty("lat", p.lat);
            o.addProperty("lon", p.lon);
            array.add(o);
        }
        JsonObject o = ok(found.size() + " place(s) found");
        o.add("array", array);
        return o;
    }

    private JsonObject setup(Map<String, String> f) {
        String udid = field(f, "udid", true);
        String hour = field(f, "hour", true);
        if (!hour.matches("([01]\\d|2[0-3])([0-5]\\d)?")) throw new BadRequest("Invalid hour: " + hour);
        String freq = field(f, "freq", true);
        if (!freq.equals("8") && !freq.equals("24")) throw new BadRequest("Invalid frequency: " + freq);
        PlaceData p = placeAt(f);
        setups.put(udid, new AlertSetup(hour, f.get("lat").trim(), f.get("lon").trim(), freq, p.title));
        return ok("Alert set up for " + p.title);
    }

    private JsonObject register(Map<String, String> f) {
        String udid = field(f, "udid", true);
        String did = field(f, "did", true);
        field(f, "platform", true);
        pushIds.put(udid, did);
        return ok("Device registered");
    }

    private JsonObject count(Map<String, String> f) {
        field(f, "udid", false);
        PlaceData p = placeAt(f);
        JsonObject o = ok(p.alerts.length + " active alert(s)");
        o.addProperty("total", p.alerts.length);
        return o;
    }

    private JsonObject list(Map<String, String> f) {
        field(f, "udid", false);
        PlaceData p = placeAt(f);
        JsonArray array = new JsonArray();
        for (int nid : p.alerts) {
            JsonObject o = new JsonObject();
            o.addProperty("nid", nid);
            array.add(o);
        }
        JsonObject o = ok(p.alerts.length + " active alert(s)");
        o.add("array", array);
        return o;
    }

    /** The weather of the place now: a daily temperature wave, rain and UV from the data file. */
    private JsonObject detail(Map<String, String> f) {
        field(f, "os", false);
        field(f, "screen", false);
        PlaceData p = placeAt(f);
        ZoneId zone = ZoneId.of(p.zone);
        ZonedDateTime now = ZonedDateTime.now(zone);
        long[] sun = sunriseSunset(p, now.toLocalDate());
        int minHour = (p.warmestHour + 12) % 24;
        double hourNow = now.getHour() + now.getMinute() / 60.0;
        double temp = temperature(p, hourNow);
        int rain = rainProb(p, now.getDayOfYear(), now.getHour());

        JsonObject o = ok("Weather of " + p.title);
        o.addProperty("strTitle", p.title);
        o.addProperty("lat", p.lat);
        o.addProperty("lon", p.lon);
        o.addProperty("temp", round1(temp));
        o.addProperty("tempSense", round1(temp - 0.3 * p.windSpeed + 0.05 * (p.humidity - 50)));
        o.addProperty("tempMax", round1(p.tempMean + p.tempRange / 2));
        o.addProperty("hourTempMax", String.format(Locale.ROOT, "%02d", p.warmestHour));
        o.addProperty("tempMin", round1(p.tempMean - p.tempRange / 2));
        o.addProperty("hourTempMin", String.format(Locale.ROOT, "%02d", minHour));
        o.addProperty("rainProb", rain);
        o.addProperty("humidity", p.humidity);
        o.addProperty("pressure", p.pressure);
        o.addProperty("windSpeed", p.windSpeed);
        o.addProperty("uvIndex", round1(uvIndex(p, sun, now.toEpochSecond())));
        o.addProperty("sunrise", String.valueOf(sun[0]));
        o.addProperty("sunset", String.valueOf(sun[1]));
        o.addProperty("UTC", now.getOffset().getTotalSeconds() / 3600);
        o.addProperty("strUrlTempImg", imageUrl(sky(rain, isDay(sun, now.toEpochSecond()))));
        o.addProperty("strUrlHumidityImg", imageUrl("humidity"));
        o.addProperty("strUrlWindSpeedImg", imageUrl("wind"));
        o.addProperty("strUrlUvIndexImg", imageUrl("uv"));

        JsonArray days = new JsonArray();
        for (int d = 1; d <= 6; d++) {
            JsonObject day = new JsonObject();
            day.addProperty("strUrlTempImg", imageUrl(sky(rainProb(p, now.getDayOfYear() + d, 12), true)));
            days.add(day);
        }
        o.add("arrayNextDays", days);

        JsonArray hours = new JsonArray();
        ZonedDateTime h = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++, h = h.plusHours(1)) {
            long ts = h.toEpochSecond();
            long[] sunOfDay = sunriseSunset(p, h.toLocalDate());
            int hourRain = rainProb(p, h.getDayOfYear(), h.getHour());
            JsonObject hour = new JsonObject();
            hour.addProperty("ts", ts);
            hour.addProperty("rainProb", hourRain);
            hour.addProperty("temp", round1(temperature(p, h.getHour())));
            hour.addProperty("strUrlTempImg", imageUrl(sky(hourRain, isDay(sunOfDay, ts))));
            hours.add(hour);
        }
        o.add("arrayNextHours", hours);
        return o;
    }

    // ------------------------------------------------------------------ weather model

    private static double temperature(PlaceData p, double hour) {
        return p.tempMean + p.tempRange / 2 * Math.cos(2 * Math.PI * (hour - p.warmestHour) / 24);
    }

    /** The data file's probability, shifted by day and hour (wetter in the afternoon). */
    private static int rainProb(PlaceData p, int dayOfYear, int hour) {
        double v = p.rainProb + 15 * Math.sin(dayOfYear * 1.7 + p.lat) + 10 * Math.sin(2 * Math.PI * (hour - 11) / 24);
        return (int) Math.max(0, Math.min(100, Math.round(v)));
    }

    private static double uvIndex(PlaceData p, long[] sun, long now) {
        if (!isDay(sun, now)) return 0;
        return p.uvMax * Math.sin(Math.PI * (now - sun[0]) / (double) (sun[1] - sun[0]));
    }

    private static boolean isDay(long[] sun, long t) { return sun[0] <= t && t < sun[1]; }

    private static String sky(int rainProb, boolean day) {
        return rainProb >= 50 ? "rain" : rainProb >= 25 ? (day ? "cloudy_day" : "cloudy_night") : (day ? "clear_day" : "clear_night");
    }

    private static String imageUrl(String name) { return URL_BASE + "img/" + name + ".png"; }

    /** Sunrise and sunset of that date at the place, epoch seconds (declination and equation of time). */
    private static long[] sunriseSunset(PlaceData p, LocalDate date) {
        int n = date.getDayOfYear();
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (n + 10) / 365.0));
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double eotMin = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double cosW = (Math.sin(Math.toRadians(-0.83)) - Math.sin(Math.toRadians(p.lat)) * Math.sin(decl))
                / (Math.cos(Math.toRadians(p.lat)) * Math.cos(decl));
        double halfDayH = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))) / 15;
        double noonUtcH = 12 - p.lon / 15 - eotMin / 60;
        long midnightUtc = date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return new long[] { midnightUtc + Math.round((noonUtcH - halfDayH) * 3600), midnightUtc + Math.round((noonUtcH + halfDayH) * 3600) };
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static double round1(double v) { return Math.round(v * 10) / 10.0; }
}
