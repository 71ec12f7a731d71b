package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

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
        records.clear();
        notes.clear();
        addresses.clear();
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

    /** The address of every request, as it arrived. */
    public static final List<String> addresses = Collections.synchronizedList(new ArrayList<>());

    private static void handle(HttpExchange exchange) throws IOException {
        addresses.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath().substring(1);
        // Every .png address gets a freshly drawn 16x24 image of one colour, taken from the path's
        // hash, where a real image host returns the picture stored under that name.
        if (path.endsWith(".png")) {
            send(exchange, "image/png", placeholder(path));
            return;
        }
        // Book files are built on each request from the book's data entry: a PDF of 80 blank
        // pages, or an EPUB with one chapter holding the description. A real file host sends the
        // stored book instead.
        if (path.startsWith("files/book_")) {
            String name = path.substring("files/book_".length());
            JSONObject book = null;
            try {
                book = find("books", "id", name.substring(0, name.indexOf('.')));
            } catch (JSONException | RuntimeException e) {
                book = null;
            }
            if (book == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, name.endsWith(".epub") ? "application/epub+zip" : "application/pdf", name.endsWith(".epub") ? epub(book) : pdf(book));
            return;
        }
        if (path.startsWith("videos/")) {
            // Any address under videos/ gets 64 zero bytes labelled video/mp4, not a playable
            // video as a real video host sends.
            send(exchange, "video/mp4", new byte[64]);
            return;
        }
        if (path.equals("subscription/mobile.php")) {
            // The payment page reports unpaid whatever the query holds, so no checkout through it
            // completes; only purchase() marks a book as bought.
            send(exchange, "text/html; charset=utf-8", "<html><body><h1>Payment</h1><p>Status: unpaid</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("bible.php")) {
            String reading = String.valueOf(parse(exchange.getRequestURI().getRawQuery()).get("reading"));
            send(exchange, "text/html; charset=utf-8", ("<html><body><h1>" + reading.replace("<", "&lt;")
                    + "</h1><p>The reading for today.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        // a form sent in a POST's body counts with the address's own query
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!form.isEmpty() && String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parse(form));
        }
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
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A PDF of the book: 80 plain pages, enough for each day's pair of pages. */
    private static byte[] pdf(JSONObject book) throws IOException {
        int pages = 80;
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >>");
        }
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An EPUB of the book: its title and one chapter holding its description. */
    private static byte[] epub(JSONObject book) throws IOException {
        String title = book.optString("book_title").replace("&", "&amp;").replace("<", "&lt;");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            String[][] entries = {
                    {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:identifier id=\"id\">book-"
                            + book.optString("id") + "</dc:identifier></metadata><manifest><item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                            + "</manifest><spine><itemref idref=\"c1\"/></spine></package>"},
                    {"OEBPS/chapter1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body>"
                            + "<h1>" + title + "</h1>" + book.optString("book_description") + "</body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** A small image of one solid colour, picked by the image's name, for every image the app shows. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = image.createGraphics();
        pen.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        pen.fillRect(0, 0, 16, 24);
        pen.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static synchronized String answer(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "devotions.php":
                JSONObject day = devotional(query.get("date"));
                return result(day == null ? null : new JSONObject(day.toString()).put("image", here(day.getString("image"))));
            case "api_ads.php":
                JSONArray ads = new JSONArray();
                for (JSONObject ad : list("ads")) {
                    if (ad.getString("for").equals("all") || ad.getString("for").equals(query.get("status"))) {
                        ads.put(new JSONObject(ad.toString()).put("img_src", here(ad.getString("img_src"))));
                    }
                }
                return new JSONObject().put("ror_ads", ads).toString();
            case "api-news/blog.php":
                JSONArray posts = new JSONArray();
                for (JSONObject post : list("blog")) {
                    if ("all".equals(query.get("id")) || post.getString("id").equals(query.get("id"))) {
                        posts.put(new JSONObject(post.toString()).put("img_url", here(post.getString("img_url"))));
                    }
                }
                return new JSONObject().put("CONTENT_CARDS", new JSONObject().put("blog", posts)).toString();
            case "book_front.php":
                return new JSONObject().put("EBOOK_APP", new JSONArray().put(new JSONObject().put("related_books", data.getJSONArray("books")))).toString();
            case "api-video/":
                JSONObject groups = new JSONObject();
                for (String group : new String[]{"rhapsody_travels", "rhapsody_cities", "rhapsody_languages", "rhapsody_stories"}) {
                    groups.put(group, videos(group));
                }
                return new JSONObject().put("TV_APP", groups).toString();
            case "api-video/dailies.php":
                JSONArray dailies = new JSONArray();
                JSONArray all = videos(null);
                if (all.length() > 0) {
                    JSONObject daily = all.getJSONObject(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % all.length());
                    dailies.put(daily.put("videoid", String.valueOf(daily.getInt("videoid"))));
                }
                return new JSONObject().put("rhapsody_dailies", dailies).toString();
            case "api-video/video.php":
                JSONArray related = new JSONArray();
                JSONArray every = videos(null);
                for (int i = 0; i < every.length(); i++) {
                    if (!String.valueOf(every.getJSONObject(i).getInt("videoid")).equals(query.get("id"))) {
                        related.put(every.getJSONObject(i));
                    }
                }
                return new JSONObject().put("TV_APP", new JSONArray().put(new JSONObject().put("related_videos", related))).toString();
            case "index.php":
                if (!query.containsKey("pledge") || String.valueOf(query.get("amount")).isEmpty()) {
                    return null;
                }
                record("pledges", query);
                return new JSONObject().put("status", 1).put("response", "Thank you for your pledge of " + query.get("amount") + " " + query.get("currency")).toString();
            case "api_v1/volunteer":
                record("volunteers", query);
                return new JSONObject().put("success", 1).put("response", "Thank you for volunteering, " + query.get("name") + "!").toString();
            case "api-video/rand.php":
                return new JSONObject().put("TV_APP", new JSONObject().put("random_videos", videos(null))).toString();
            case "track/update_new.php":
                return result(new JSONObject().put("status", devices.put(query.get("deviceid"), query) == null ? "new" : "updated"));
            case "api.php":
                return store(query);
            case "get_book.php":
                return book(query.get("book_id"));
            case "api_v1/":
                return bookSite(query);
            case "":
                return service(query);
            case "api_testimonies.php":
                return form("testimonies", query, "testimony");
            case "api_prayer_request.php":
                return form("prayer_requests", query, "prayer_request");
            case "api_support.php":
                return form("support", query, "msg");
            case "api_subscriptions.php":
                return new JSONObject().put("status", "inactive").put("mnt", "5").put("yr", "50").put("threemonth", "14")
                        .put("cur", "USD").put("country", "NG").toString();
            case "notes.php":
                return pushNote(query);
            case "notes_fetch.php":
                JSONArray held = new JSONArray();
                for (JSONObject note : notes.getOrDefault(query.get("email"), new LinkedHashMap<>()).values()) {
                    held.put(note);
                }
                return new JSONObject().put("result", held).toString();
            case "api_volunteer.php":
                record("volunteers", query);
                return new JSONObject().put("status", 1).put("comment", "Thank you for volunteering, " + query.get("names") + "!").toString();
            case "auth.php":
                return auth(query);
            case "user_register_api.php":
                return register(query);
            case "user_forgot_pass_api.php":
                // Only whether the email belongs to an account is checked; no password is sent
                // anywhere, though the answer says it was.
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

    /** The notes of each email, by their unique id. */
    private static final Map<String, Map<String, JSONObject>> notes = new HashMap<>();

    /** Keeps, changes or (status "delete") forgets a note of the email. */
    private static String pushNote(Map<String, String> query) throws JSONException {
        String email = query.get("email");
        String id = query.get("uniqueId");
        if (email == null || email.isEmpty() || id == null || id.isEmpty()) {
            return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("msg", "A note needs an email and an id").put("status", "0"))).toString();
        }
        Map<String, JSONObject> held = notes.computeIfAbsent(email, k -> new LinkedHashMap<>());
        if ("delete".equals(query.get("notestatus"))) {
            held.remove(id);
        } else {
            JSONObject note = held.get(id);
            held.put(id, new JSONObject().put("id", note == null ? String.valueOf(held.size() + 1) : note.getString("id")).put("noteid", id)
                    .put("notetitle", query.get("notetitle")).put("notebody", query.get("notebody")).put("notestatus", query.get("notestatus"))
                    .put("notestime", query.get("notestime")).put("notetype", query.get("notetype")));
        }
        return new JSONObject().put("result", new JSONArray().put(new JSONObject().put("msg", "Note synced").put("status", "1"))).toString();
    }

    /** Adds a note to those the server holds for the email, as another device would. */
    public static synchronized void holdNote(String email, String id, String title, String body) throws JSONException {
        Map<String, String> note = new HashMap<>();
        note.put("email", email);
        note.put("uniqueId", id);
        note.put("notetitle", title);
        note.put("notebody", body);
        note.put("notestatus", "insert");
        note.put("notestime", "Monday 01 December");
        note.put("notetype", "other");
        pushNote(note);
    }

    /** The notes the server holds for the email, by unique id. */
    public static synchronized Map<String, JSONObject> notesOf(String email) {
        return notes.getOrDefault(email, new LinkedHashMap<>());
    }

    /** Keeps a form that the app sent by email with its date, when it has an email and a message. */
    private static String form(String kind, Map<String, String> query, String message) throws JSONException {
        boolean kept = !String.valueOf(query.get("email")).isEmpty() && query.get("email") != null
                && !String.valueOf(query.get(message)).trim().isEmpty() && query.get(message) != null;
        if (kept) {
            record(kind, query);
        }
        return new JSONObject().put("result", new JSONArray().put(new JSONObject()
                .put("msg", kept ? "Received, thank you" : "Please sign in and write your message")
                .put("success", kept ? "1" : "0"))).toString();
    }

    /** What the app sent, by kind (reports, volunteers, ...), in order. */
    public static final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();

    private static void record(String kind, Map<String, String> query) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(query);
    }

    /** An address on this server, as the app loads it. */
    private static String here(String path) {
        return System.getProperty("calleto.backend") + path;
    }

    private static List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = data.getJSONArray(name);
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject item : list(name)) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** The store's api.php: category and latest lists, a category's or an author's books, searches and reports. */
    private static String store(Map<String, String> query) throws JSONException {
        if (query.containsKey("latest")) {
            return books(null);
        }
        if (query.containsKey("cat_list") || query.containsKey("home")) {
            JSONArray categories = new JSONArray();
            for (JSONObject category : list("categories")) {
                int count = 0;
                for (JSONObject book : list("books")) {
                    count += book.getString("cat_id").equals(category.getString("cid")) ? 1 : 0;
                }
                categories.put(new JSONObject(category.toString()).put("total_books", String.valueOf(count))
                        .put("category_image", here(category.getString("category_image"))));
            }
            return new JSONObject().put("EBOOK_APP", query.containsKey("home")
                    ? new JSONObject().put("category_list", categories) : categories).toString();
        }
        if (query.containsKey("cat_id") || query.containsKey("author_id")) {
            boolean byAuthor = query.containsKey("author_id");
            String id = byAuthor ? query.get("author_id") : query.get("cat_id");
            JSONObject author = byAuthor ? find("authors", "author_id", id) : null;
            JSONObject answer = new JSONObject().put("EBOOK_APP", matching(byAuthor ? "author_id" : "cat_id", id, ""));
            for (String key : new String[]{"author_id", "author_name", "author_city_name", "author_description", "author_image"}) {
                answer.put(key, author == null ? "" : key.equals("author_image") ? here(author.getString(key)) : author.getString(key));
            }
            return answer.toString();
        }
        if (query.containsKey("search_text")) {
            return new JSONObject().put("EBOOK_APP", matching(null, null, query.get("search_text"))).toString();
        }
        if (query.containsKey("search_author_id")) {
            return new JSONObject().put("EBOOK_APP", matching("author_id", query.get("search_author_id"), query.get("search_author_text"))).toString();
        }
        if (query.containsKey("book_report")) {
            boolean written = !String.valueOf(query.get("report")).trim().isEmpty() && find("books", "id", String.valueOf(query.get("report_book_id"))) != null;
            if (written) {
                record("reports", query);
            }
            return new JSONObject().put("EBOOK_APP", new JSONArray().put(new JSONObject()
                    .put("msg", written ? "Thank you, your report has been received" : "The report could not be recorded")
                    .put("success", written ? "1" : "0"))).toString();
        }
        return null;
    }

    /** The books whose field (if given) has the value and whose title, author or description holds the text. */
    private static JSONArray matching(String field, String value, String text) throws JSONException {
        JSONArray found = new JSONArray();
        String wanted = String.valueOf(text).toLowerCase();
        for (JSONObject book : list("books")) {
            String words = (book.getString("book_title") + " " + book.getString("author_name") + " " + book.getString("book_description")).toLowerCase();
            if ((field == null || book.getString(field).equals(value)) && words.contains(wanted)) {
                found.put(book);
            }
        }
        return found;
    }

    /** A book's page: the book with its file, the other books of its category and its comments. */
    private static String book(String id) throws JSONException {
        JSONObject book = find("books", "id", String.valueOf(id));
        if (book == null) {
            return new JSONObject().put("EBOOK_APP", new JSONArray()).toString();
        }
        JSONArray related = new JSONArray();
        for (JSONObject other : list("books")) {
            if (other.getString("cat_id").equals(book.getString("cat_id")) && !other.getString("id").equals(id)) {
                related.put(other);
            }
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : list("comments")) {
            if (comment.getString("book_id").equals(id)) {
                comments.put(comment);
            }
        }
        return new JSONObject().put("EBOOK_APP", new JSONArray().put(new JSONObject(book.toString())
                .put("book_file_url", here("files/book_" + id + "." + book.getString("book_file_type")))
                .put("related_books", related).put("user_comments", comments))).toString();
    }

    /** The book site's banners and books (api_v1/?ads, api_v1/?books). */
    private static String bookSite(Map<String, String> query) throws JSONException {
        JSONArray response = new JSONArray();
        if (query.containsKey("ads")) {
            for (JSONObject banner : list("banners")) {
                response.put(new JSONObject(banner.toString()).put("imgsrc", here(banner.getString("imgsrc"))));
            }
        } else if (query.containsKey("books")) {
            for (JSONObject book : list("books")) {
                response.put(new JSONObject().put("id", book.getString("id")).put("book_title", book.getString("book_title"))
                        .put("book_description", book.getString("book_description")).put("book_cover_img", here("images/" + book.getString("book_cover_img")))
                        .put("book_bg_img", here("images/" + book.getString("book_bg_img"))).put("book_file_type", book.getString("book_file_type"))
                        .put("book_author", book.getString("author_name")));
            }
        } else {
            return null;
        }
        return new JSONObject().put("response", response).toString();
    }

    /** The service hosts' root: the daily article (?devotional&date=), the live stream (?stream) and video views (?views). */
    private static String service(Map<String, String> query) throws JSONException {
        if (query.containsKey("views")) {
            record("views", query);
            return new JSONObject().put("status", "1").put("response", "view recorded").toString();
        }
        if (query.containsKey("devotional")) {
            JSONObject day = devotional(query.get("date"));
            JSONArray articles = new JSONArray();
            if (day != null) {
                articles.put(new JSONObject().put("title", day.getString("title")).put("excerpt", day.getString("excerpt"))
                        .put("photo_link", here(day.getString("image"))).put("option", "reading").put("upload_date", query.get("date"))
                        .put("content_body", day.getString("body")).put("confession_or_prayer", day.getString("confess"))
                        .put("further_study", day.getString("study")).put("one_yearbb", day.getString("BA"))
                        .put("two_yearbb", day.getString("BB")).put("opening_scripture", day.getString("study")));
            }
            return new JSONObject().put("devotionals", articles).toString();
        }
        if (query.containsKey("stream")) {
            JSONArray streams = new JSONArray();
            for (JSONObject stream : list("stream")) {
                streams.put(new JSONObject(stream.toString()).put("src_thumbnail", here(stream.getString("src_thumbnail")))
                        .put("src_link", here(stream.getString("src_link"))));
            }
            return new JSONObject().put("stream", streams).toString();
        }
        return null;
    }

    /** The videos of a group (all when null), as the app's video lists read them. */
    private static JSONArray videos(String group) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject video : list("videos")) {
            if (group == null || video.getString("group").equals(group)) {
                found.put(new JSONObject(video.toString()).put("thumbnail", here(video.getString("thumbnail"))).put("url", here(video.getString("url"))));
            }
        }
        return found;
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
        if (!String.valueOf(date).matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            return null; // as a server does, it reads dates in Latin digits only
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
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
