package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend servers, which can't be had here: one small HTTP server on
 * 127.0.0.1 that answers the app's requests from the data file beside it (stubs/backend/data.json)
 * and keeps what the app sends. start() points the app at it through the "calleto.backend" setting.
 */
public class Backend {

    private static HttpServer server;
    private static JSONObject data;

    /** The accounts by email: those of the data file, then those registered. */
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();

    /** The devices that reported themselves, by device id. */
    public static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    /** The ids of the books each email has bought. The billing side answers unpaid, so only purchase() adds one. */
    private static final Map<String, List<String>> purchases = new HashMap<>();

    /** Records that the email bought the book, as a paid checkout would. */
    public static synchronized void purchase(String email, String bookId) {
        purchases.computeIfAbsent(email, k -> new ArrayList<>()).add(bookId);
    }

    /**
     * Starts the server once (on the port "calleto.backend.port" names, else any free one), loads
     * the data file afresh, forgetting what was sent before, and returns the server's URL.
     */
    public static synchronized String start() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        users.clear();
        purchases.clear();
        devices.clear();
        JSONArray known = data.getJSONArray("users");
        for (int i = 0; i < known.length(); i++) {
            users.put(known.getJSONObject(i).getString("email"), known.getJSONObject(i));
        }
        if (server == null) {
            int port = Integer.parseInt(System.getProperty("calleto.backend.port", "0"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", Backend::handle);
            server.start();
            System.setProperty("calleto.backend", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return System.getProperty("calleto.backend");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            body = answer(path, query);
            if (body == null) {
                status = 404;
                body = new JSONObject().put("error", "no such endpoint: " + path).toString();
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String answer(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "devotions.php":
                return result(devotional(query.get("date")));
            case "track/update_new.php":
                return result(new JSONObject().put("status", devices.put(query.get("deviceid"), query) == null ? "new" : "updated"));
            case "api.php":
                if (query.containsKey("latest")) {
                    return books(null);
                }
                return null;
            case "auth.php":
                return auth(query);
            case "user_register_api.php":
                return register(query);
            case "user_forgot_pass_api.php":
                return users.containsKey(query.get("email"))
                        ? message("1", "Your password has been sent to " + query.get("email"))
                        : message("0", "No account uses " + query.get("email"));
            case "user_profile_update_api.php":
                return updateProfile(query);
            case "api_book_purchase_check.php":
                return books(purchases.getOrDefault(query.get("email"), new ArrayList<>()));
            default:
                return null;
        }
    }

    /** Sign in, the profile, and (on the second API host) the zone change. */
    private static String auth(Map<String, String> query) throws JSONException {
        JSONObject user = users.get(query.get("email"));
        if (query.containsKey("login")) {
            if (user == null || !user.getString("password").equals(query.get("password"))) {
                return message("0", "Wrong email or password");
            }
            return new JSONObject().put("status", "1").put("data", new JSONObject().put("id", user.getString("id"))
                    .put("fullname", user.getString("fullname")).put("zone_id", user.getString("zone_id"))
                    .put("zone_name", user.getString("zone_name"))).toString();
        }
        if (query.containsKey("profile")) {
            if (user == null) {
                return message("0", "No such user");
            }
            return new JSONObject().put("data", new JSONObject().put("id", user.getString("id")).put("fullname", user.getString("fullname"))
                    .put("email", user.getString("email")).put("zone_name", user.getString("zone_name").isEmpty() ? "null" : user.getString("zone_name"))).toString();
        }
        if (query.containsKey("zonal")) {
            if (user == null) {
                return null;
            }
            user.put("zone_id", query.get("zone_id")).put("zone_name", query.get("zone_name"));
            return new JSONObject().put("status", 1).toString();
        }
        return null;
    }

    private static String register(Map<String, String> query) throws JSONException {
        String email = query.get("email");
        if (email == null || email.isEmpty() || String.valueOf(query.get("password")).isEmpty()) {
            return message("0", "Name, email and password are needed");
        }
        if (users.containsKey(email)) {
            return message("0", "An account already uses " + email);
        }
        users.put(email, new JSONObject().put("id", String.valueOf(users.size() + 1)).put("fullname", query.get("fullname"))
                .put("email", email).put("password", query.get("password")).put("phone", "").put("zone_id", "").put("zone_name", ""));
        return message("1", "Your account has been created");
    }

    private static String updateProfile(Map<String, String> query) throws JSONException {
        JSONObject user = null;
        for (JSONObject known : users.values()) {
            if (known.getString("id").equals(query.get("user_id"))) {
                user = known;
            }
        }
        String email = query.get("email");
        if (user == null) {
            return message("0", "No such user");
        }
        if (email != null && !email.isEmpty() && !email.equals(user.getString("email"))) {
            if (users.containsKey(email)) {
                return message("0", "An account already uses " + email);
            }
            users.remove(user.getString("email"));
            users.put(email, user.put("email", email));
        }
        user.put("fullname", query.get("name")).put("phone", query.get("phone"));
        return message("1", "Your profile has been saved");
    }

    private static String message(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg).toString();
    }

    /** The store's books, newest first, or only those of the given ids: {"EBOOK_APP":[...]}. */
    private static String books(List<String> ids) throws JSONException {
        JSONArray all = data.getJSONArray("books");
        JSONArray chosen = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (ids == null || ids.contains(all.getJSONObject(i).getString("id"))) {
                chosen.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("EBOOK_APP", chosen).toString();
    }

    /** The devotional of a date (yyyy-MM-dd): the data file's list read in turn, one a day of the year. */
    private static JSONObject devotional(String date) throws JSONException {
        Calendar day = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            day.setTime(format.parse(String.valueOf(date)));
        } catch (ParseException e) {
            return null;
        }
        JSONArray all = data.getJSONArray("devotionals");
        return all.getJSONObject(day.get(Calendar.DAY_OF_YEAR) % all.length());
    }

    private static String result(JSONObject item) throws JSONException {
        JSONArray result = new JSONArray();
        if (item != null) {
            result.put(item);
        }
        return new JSONObject().put("result", result).toString();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
