/*
 * Stand-in for the app's REST, storage and notify server, which can't be had here. It serves the
 * small data set in stubs/data on a free loopback port, answering every URL the app builds
 * (UrlBuilder's patterns, DataLoader.urlServerInfo and urlCountry) in the shapes DataLoader and
 * JsonSetting parse. Searches, downloads and clicks are counted and change later answers.
 */
package server;

import com.brinerex.iphone7.ringtones.MainApplication;
import com.brinerex.iphone7.ringtones.Preferences;
import com.brinerex.iphone7.ringtones.request.DataLoader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final File DATA = new File("stubs/data");
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final String country;
    private final List<JsonObject> ringtones;
    private final Map<String, Integer> keywords;
    private final Map<String, Integer> downloads = new HashMap<>();
    public final Map<String, Integer> clicks = new HashMap<>();
    public final List<String> requests = new ArrayList<>();

    public StandInServer(String country) throws IOException {
        this.country = country;
        ringtones = GSON.fromJson(read("ringtones.json"), new TypeToken<List<JsonObject>>() {}.getType());
        keywords = GSON.fromJson(read("keywords.json"), new TypeToken<LinkedHashMap<String, Integer>>() {}.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server for the country, stores settings that point the app at it, and applies them. */
    public static StandInServer startFor(String country) throws IOException {
        StandInServer server = new StandInServer(country);
        DataLoader.urlServerInfo = server.base() + "data.json";
        DataLoader.urlCountry = server.base() + "country";
        Preferences pref = Preferences.getInstance();
        pref.putValue(Preferences.Keys.DOMAIN, server.base() + "us/");
        pref.putValue(Preferences.Keys.DOMAIN_NTF, server.base() + "ntf/");
        pref.putValue(Preferences.Keys.STORAGE, server.base() + "storage/");
        MainApplication.get().applySettings();
        return server;
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
        }
    }

    private void answer(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(ex.getRequestURI().toString());
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String area = path.substring(1, path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1));
        String rest = path.substring(Math.min(path.length(), area.length() + 2));
        if (area.equals("storage")) {
            File file = new File(new File(DATA, "storage"), rest);
            if (file.isFile() && !rest.contains("..")) {
                send(ex, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, new byte[0]);
            }
            return;
        }
        Object reply;
        if (path.equals("/data.json")) {
            reply = setting();
        } else if (path.equals("/country")) {
            JsonObject c = new JsonObject();
            c.addProperty("country", country);
            reply = c;
        } else if (rest.equals("ringtones") || rest.equals("suggestion")) {
            reply = data(search(q.get("q"), Integer.parseInt(q.get("offset")), Integer.parseInt(q.get("limit"))));
        } else if (rest.equals("statistic")) {
            reply = data(trends());
        } else if (rest.equals("ringtopnew")) {
            reply = data(sorted(Comparator.comparing((JsonObject r) -> r.get("date").getAsString()).reversed()));
        } else if (rest.equals("ringtopdown")) {
            reply = data(sorted(Comparator.comparingInt(this::downloadCount).reversed()));
        } else if (rest.startsWith("download/")) {
            count(downloads, rest.substring("download/".length()));
            reply = new JsonObject();
        } else if (rest.equals("apps")) {
            reply = data(apps());
        } else if (rest.equals("clickadvertis")) {
            count(clicks, q.get("advid"));
            reply = new JsonObject();
        } else if (rest.equals("notifies")) {
            reply = data(notifies(q.get("from"), q.get("to"), Arrays.asList(q.get("sentid").split(","))));
        } else {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject data(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        JsonObject root = new JsonObject();
        root.add("data", array);
        return root;
    }

    private synchronized void count(Map<String, Integer> counter, String key) {
        counter.merge(key, 1, Integer::sum);
    }

    private synchronized int downloadCount(JsonObject ring) {
        return ring.get("downloads").getAsInt() + downloads.getOrDefault(ring.get("id").getAsString(), 0);
    }

    /** The ringtones whose name holds the text, paged; every search is counted for the trends. */
    private List<JsonObject> search(String text, int offset, int limit) {
        String key = text.trim().toLowerCase();
        synchronized (this) {
            for (String keyword : keywords.keySet()) {
                if (keyword.equalsIgnoreCase(key)) {
                    keywords.merge(keyword, 1, Integer::sum);
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ring : ringtones) {
            if (ring.get("name").getAsString().toLowerCase().contains(key)) {
                found.add(ring);
            }
        }
        return found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
    }

    /** One row whose keyword field joins the keywords, most searched first. */
    private synchronized List<JsonObject> trends() {
        List<String> sorted = new ArrayList<>(keywords.keySet());
        sorted.sort(Comparator.comparing((String k) -> keywords.get(k)).reversed());
        JsonObject row = new JsonObject();
        row.addProperty("keyword", String.join(",", sorted));
        return Arrays.asList(row);
    }

    private List<JsonObject> sorted(Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>(ringtones);
        list.sort(order);
        return list;
    }

    private List<JsonObject> apps() throws IOException {
        List<JsonObject> apps = GSON.fromJson(read("apps.json"), new TypeToken<List<JsonObject>>() {}.getType());
        for (JsonObject app : apps) {
            app.addProperty("urlImg", base() + "storage/" + app.get("urlImg").getAsString());
        }
        return apps;
    }

    /** The notifications dated from..to (ddMMyyyy; a data row's day counts from today) not yet sent. */
    private List<JsonObject> notifies(String from, String to, List<String> sent) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        long start = format.parse(from).getTime(), end = format.parse(to).getTime();
        List<JsonObject> rows = GSON.fromJson(read("notifies.json"), new TypeToken<List<JsonObject>>() {}.getType());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, row.get("day").getAsInt());
            long date = format.parse(format.format(day.getTime())).getTime();
            if (date >= start && date <= end && !sent.contains(row.get("id").getAsString())) {
                found.add(row);
            }
        }
        return found;
    }

    /** The server info, its entries pointing at this server, dated by the data set's file. */
    private JsonObject setting() throws IOException {
        JsonObject setting = GSON.fromJson(read("setting.json"), JsonObject.class);
        for (JsonElement entry : setting.getAsJsonArray("ServerInfo")) {
            for (String key : new String[]{"server", "serverNtf", "storage"}) {
                JsonObject server = entry.getAsJsonObject();
                server.addProperty(key, base() + server.get(key).getAsString());
            }
        }
        setting.getAsJsonObject("commonInfo").addProperty("lastUpdate", new File(DATA, "setting.json").lastModified());
        return setting;
    }
}
