// Stand-in server (test code, not part of the app): serves every host the app names on port 80, and on port 443
// over HTTPS with the test certificate for contact.example (stubs/server/contact.example.p12), computing each
// answer per request from the data files in stubs/server/data. The hosts file stubs/hosts points those names here.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in for the app's servers. {@link #start()} starts it once per JVM; {@link #main} starts it and blocks.
 * Tests change answers with {@link #override}, undo that with {@link #reset}, and read what the app sent with
 * {@link #messages()} (contact form) and {@link #requests()}.
 *
 * <p>All state lives in one map of JDK types kept in the system properties, so that every copy of this class
 * (Robolectric loads test classes once per sandbox) shares the one server, its overrides and its records.
 */
public final class StandInServer {

    private static final String STATE = "standin.server.state";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> IMAGE_HOSTS = Set.of("images.example", "www.media-host.example");
    private static final AtomicLong COUNTER = new AtomicLong();

    private StandInServer() {
    }

    // ---------------------------------------------------------------- API

    /** Starts the server unless it already runs in this JVM; returns the data directory. */
    public static File start() {
        Map<String, Object> st = state();
        synchronized (st) {
            File data = load();
            if (st.get("server") == null) {
                try {
                    InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                    HttpServer server = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("standin.port", 80)), 50);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("standin.httpsPort", 443)), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(tls(new File((File) st.get("project"), "stubs/server/contact.example.p12"))));
                    for (HttpServer s : new HttpServer[]{server, https}) {
                        s.createContext("/", new Handler());
                        s.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread t = new Thread(r, "stand-in-server");
                            t.setDaemon(true);
                            return t;
                        }));
                        // started from a daemon thread, so that the dispatcher thread it makes is a daemon too
                        Thread starter = new Thread(s::start, "stand-in-server-start");
                        starter.setDaemon(true);
                        starter.start();
                        starter.join();
                    }
                    st.put("server", server);
                } catch (IOException e) {
                    throw new UncheckedIOException("stand-in server: cannot listen on 127.0.0.1", e);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException("stand-in server: cannot read the test certificate", e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("stand-in server: interrupted while starting", e);
                }
            }
            return data;
        }
    }

    /** TLS with the test certificate's key (keystore password "standin"; the tests' JVM trusts the same file). */
    private static SSLContext tls(File keystore) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** Finds the data directory and reads the string resources, once; the server need not run for this. */
    private static File load() {
        Map<String, Object> st = state();
        synchronized (st) {
            if (st.get("data") == null) {
                File project = new File(System.getProperty("standin.project", System.getProperty("user.dir")));
                File data = new File(project, "stubs/server/data");
                if (!data.isDirectory())
                    throw new IllegalStateException("stand-in server: no data directory " + data.getAbsolutePath());
                st.put("strings", readStrings(new File(project, "src/main/res/values")));
                st.put("project", project);
                st.put("data", data);
            }
            return (File) st.get("data");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("standin.verbose", "true");
        File data = start();
        System.out.println("stand-in server: serving " + data + " on 127.0.0.1:" + Integer.getInteger("standin.port", 80)
                + " and, over HTTPS, :" + Integer.getInteger("standin.httpsPort", 443));
        Thread.currentThread().join();
    }

    /** Answers requests to host + path (any query, any method) with this status and body; status -1 drops the connection. */
    public static void override(String host, String path, int status, String body) {
        override(host, path, status, guessType(body), body);
    }

    public static void override(String host, String path, int status, String contentType, String body) {
        overrides().put(host.toLowerCase() + path, new Object[]{status, contentType, body == null ? "" : body});
    }

    /** Removes every override and forgets the recorded messages and requests. */
    public static void reset() {
        overrides().clear();
        messagesList().clear();
        requestList().clear();
    }

    /** Contact messages received so far, oldest first: maps with name, email, message, app, received. */
    public static List<Map<String, String>> messages() {
        return Collections.unmodifiableList(new ArrayList<>(messagesList()));
    }

    /** Requests received so far, oldest first, as "METHOD http://host/path?query" (https:// for those over TLS). */
    public static List<String> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requestList()));
    }

    /** A data file's text as the server uses it (JSON files without their "_comment"); handy to build overrides. */
    public static String data(String name) {
        String text = read(name);
        return name.endsWith(".json") ? GSON.toJson(json(text)) : text;
    }

    /** The encoding RadioLog.decodeString undoes: base64(xor(base64(text), log_key)). */
    public static String encode(String text) {
        byte[] inner = Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(xor(inner, key()));
    }

    public static String decode(String encoded) {
        byte[] inner = xor(Base64.getDecoder().decode(encoded.trim()), key());
        return new String(Base64.getDecoder().decode(inner), StandardCharsets.UTF_8);
    }

    /** A string resource as the server read it from src/main/res/values at start. */
    public static String string(String name) {
        load();
        @SuppressWarnings("unchecked")
        Map<String, String> strings = (Map<String, String>) state().get("strings");
        return strings.get(name);
    }

    // ---------------------------------------------------------------- state

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent(STATE, k -> {
            Map<String, Object> m = new ConcurrentHashMap<>();
            m.put("overrides", new ConcurrentHashMap<String, Object[]>());
            m.put("messages", new CopyOnWriteArrayList<Map<String, String>>());
            m.put("requests", new CopyOnWriteArrayList<String>());
            return m;
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object[]> overrides() {
        return (Map<String, Object[]>) state().get("overrides");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> messagesList() {
        return (List<Map<String, String>>) state().get("messages");
    }

    @SuppressWarnings("unchecked")
    private static List<String> requestList() {
        return (List<String>) state().get("requests");
    }

    private static File dataDir() {
        Object data = state().get("data");
        return data != null ? (File) data : load();
    }

    private static byte[] key() {
        return string("log_key").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- string resources

    private static final String[] REQUIRED_STRINGS = {"log_key", "key_radio", "app_new", "url_radio_api"};

    private static Map<String, String> readStrings(File valuesDir) {
        Map<String, String> strings = new ConcurrentHashMap<>();
        File[] files = valuesDir.listFiles((d, n) -> n.endsWith(".xml"));
        Pattern p = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);
        for (File f : files == null ? new File[0] : files) {
            Matcher m = p.matcher(readFile(f));
            while (m.find())
                strings.put(m.group(1), unescapeResource(m.group(2)));
        }
        for (String name : REQUIRED_STRINGS)
            if (!strings.containsKey(name))
                throw new IllegalStateException("stand-in server: string resource " + name + " not found in " + valuesDir);
        return strings;
    }

    private static String unescapeResource(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            s = s.substring(1, s.length() - 1);
        s = s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
        return s.replaceAll("\\\\(['\"\\\\@?])", "$1");
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, String body) {
            return text(status, "application/json; charset=utf-8", body);
        }

        static Reply notFound() {
            return text(404, "text/plain; charset=utf-8", "Not found\n");
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String line = ex.getRequestMethod() + (ex instanceof HttpsExchange ? " https://" : " http://") + host + path
                    + (query == null ? "" : "?" + query);
            requestList().add(line);
            Reply reply;
            try {
                Object[] o = overrides().get(host + path);
                if (o != null && (Integer) o[0] < 0) {
                    log(-1, line);
                    ex.close(); // no response at all: the client sees the connection drop
                    return;
                }
                reply = o != null ? Reply.text((Integer) o[0], (String) o[1], (String) o[2]) : route(ex, host, path);
            } catch (Exception e) {
                reply = Reply.text(500, "text/plain; charset=utf-8", "stand-in server error: " + e + "\n");
            }
            log(reply.status, line);
            try {
                ex.getResponseHeaders().set("Content-Type", reply.type);
                boolean head = "HEAD".equals(ex.getRequestMethod());
                ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
                if (!head) {
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(reply.body);
                    }
                }
            } finally {
                ex.close();
            }
        }
    }

    private static void log(int status, String line) {
        if (Boolean.getBoolean("standin.verbose"))
            System.out.println("stand-in server: " + status + " " + line);
    }

    private static Reply route(HttpExchange ex, String host, String path) throws IOException {
        String method = ex.getRequestMethod();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String route = host + path;

        if (route.equals("contact.example/contact.php"))
            return "POST".equals(method) ? contact(ex, query) : methodNotAllowed();
        if (!"GET".equals(method) && !"HEAD".equals(method))
            return methodNotAllowed();

        Reply refused = checkChannelHeaders(ex, host, path);
        if (refused != null)
            return refused;

        if (route.equals(routeOf(string("app_new"))))
            return channels(query);
        if (route.equals(routeOf(string("url_radio_api"))))
            return radio();
        switch (route) {
            case "config-host.example/tv/config.php":
                return Reply.json(200, data("config.json"));
            case "api.example/broadcast/schedule.php":
                return schedule();
            case "api.example/broadcast/timeline.php":
                return timeline(query);
            case "stream.example/token.php":
                return token(query);
            default:
                break;
        }
        Reply file = siteFile(host, path);
        if (file != null)
            return file;
        if (IMAGE_HOSTS.contains(host) && path.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)"))
            return new Reply(200, "image/png", png(path));
        Reply media = media(host, path);
        return media != null ? media : Reply.notFound();
    }

    private static Reply methodNotAllowed() {
        return Reply.text(405, "text/plain; charset=utf-8", "Method not allowed\n");
    }

    private static String routeOf(String url) {
        URI u = URI.create(url.trim());
        return u.getHost().toLowerCase() + u.getPath();
    }

    // ---------------------------------------------------------------- the app's APIs

    /** Channel list ({"X": categories, "Y": channels}), encoded. The app names itself with ?app=. */
    private static Reply channels(Map<String, String> query) {
        if (query.getOrDefault("app", "").isEmpty())
            return Reply.json(400, "{\"error\":\"missing app\"}");
        return Reply.text(200, "text/plain; charset=utf-8", encode(data("channels.json")));
    }

    /** Radio API: {key_radio: encoded {"prov_groups", "tags", "stations"}}, tag counts computed from the stations. */
    private static Reply radio() {
        JsonObject radio = json(read("stations.json")).getAsJsonObject();
        JsonArray stations = radio.getAsJsonArray("stations");
        for (JsonElement t : radio.getAsJsonArray("tags")) {
            int id = t.getAsJsonObject().get("id").getAsInt();
            int count = 0;
            for (JsonElement s : stations)
                for (JsonElement tagId : s.getAsJsonObject().getAsJsonArray("tags"))
                    if (tagId.getAsInt() == id)
                        count++;
            t.getAsJsonObject().addProperty("count", count);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(string("key_radio"), encode(GSON.toJson(radio)));
        answer.addProperty("stations", stations.size());
        return Reply.json(200, GSON.toJson(answer));
    }

    /** Now on air: one entry a channel, without the channel's programme list. */
    private static Reply schedule() {
        JsonArray out = new JsonArray();
        for (JsonElement c : scheduleChannels()) {
            JsonObject entry = c.getAsJsonObject().deepCopy();
            entry.remove("programmes");
            out.add(entry);
        }
        return Reply.json(200, GSON.toJson(out));
    }

    /**
     * One channel's programme list, chosen by ?position= (index in schedule.php's array) or ?channel= (its name).
     * Each entry: the data file's fields plus title (channel name), progTime (= hour) and progDur (" N dk", up to
     * the next programme).
     */
    private static Reply timeline(Map<String, String> query) {
        JsonArray channels = scheduleChannels();
        JsonObject channel = null;
        try {
            if (query.containsKey("position")) {
                int position = Integer.parseInt(query.get("position"));
                if (position >= 0 && position < channels.size())
                    channel = channels.get(position).getAsJsonObject();
            } else if (query.containsKey("channel")) {
                for (JsonElement c : channels)
                    if (c.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(query.get("channel").trim()))
                        channel = c.getAsJsonObject();
            } else {
                return Reply.json(400, "{\"error\":\"position or channel required\"}");
            }
        } catch (NumberFormatException e) {
            return Reply.json(400, "{\"error\":\"bad position\"}");
        }
        if (channel == null)
            return Reply.json(404, "{\"error\":\"no such channel\"}");
        JsonArray programmes = channel.getAsJsonArray("programmes");
        JsonArray out = new JsonArray();
        for (int i = 0; i < programmes.size(); i++) {
            JsonObject p = programmes.get(i).getAsJsonObject().deepCopy();
            String hour = p.get("hour").getAsString();
            String next = programmes.get((i + 1) % programmes.size()).getAsJsonObject().get("hour").getAsString();
            int minutes = Math.floorMod(minutesOf(next) - minutesOf(hour) - 1, 24 * 60) + 1;
            if (!p.has("title"))
                p.addProperty("title", channel.get("name").getAsString());
            p.addProperty("progTime", hour);
            p.addProperty("progDur", " " + minutes + " dk");
            out.add(p);
        }
        return Reply.json(200, GSON.toJson(out));
    }

    private static JsonArray scheduleChannels() {
        return json(read("schedule.json")).getAsJsonObject().getAsJsonArray("channels");
    }

    private static int minutesOf(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Contact form (POST name, email, message): stored and answered 200; a missing or empty field: 400. */
    private static Reply contact(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String> missing = new ArrayList<>();
        for (String field : new String[]{"name", "email", "message"})
            if (form.getOrDefault(field, "").trim().isEmpty())
                missing.add(field);
        if (!missing.isEmpty())
            return Reply.json(400, "{\"status\":\"error\",\"missing\":" + GSON.toJson(missing) + "}");
        Map<String, String> message = new LinkedHashMap<>();
        message.put("name", form.get("name"));
        message.put("email", form.get("email"));
        message.put("message", form.get("message"));
        message.put("app", query.getOrDefault("app", ""));
        message.put("received", Instant.now().toString());
        messagesList().add(Collections.unmodifiableMap(message));
        try {
            File log = new File((File) state().get("project"), "target/standin/contact-messages.jsonl");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), (GSON.toJson(message) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // the in-memory list is the record tests read
        }
        return Reply.json(200, "{\"status\":\"ok\",\"id\":" + messagesList().size() + "}");
    }

    // ---------------------------------------------------------------- streams

    /** A channel whose stream page (F) needs a Referer (L) or User-Agent (M) gets 403 without them. */
    private static Reply checkChannelHeaders(HttpExchange ex, String host, String path) {
        String raw = ex.getRequestURI().getRawQuery();
        String url = "http://" + host + path + (raw == null ? "" : "?" + raw);
        for (JsonElement e : json(read("channels.json")).getAsJsonObject().getAsJsonArray("Y")) {
            JsonObject c = e.getAsJsonObject();
            if (!url.equals(c.get("F").getAsString()))
                continue;
            String referer = c.get("L").getAsString();
            if (referer.startsWith("{"))
                referer = json(referer).getAsJsonObject().get("Referer").getAsString();
            String agent = c.get("M").getAsString();
            if (!referer.isEmpty() && !referer.equals(ex.getRequestHeaders().getFirst("Referer")))
                return Reply.text(403, "text/plain; charset=utf-8", "Forbidden: Referer required\n");
            if (!agent.isEmpty() && !agent.equals(ex.getRequestHeaders().getFirst("User-Agent")))
                return Reply.text(403, "text/plain; charset=utf-8", "Forbidden: User-Agent required\n");
        }
        return null;
    }

    /** Second step of staticpattern2: a tokenised playlist URL for ?ch=, JSON-escaped like a PHP page writes it. */
    private static Reply token(Map<String, String> query) {
        String url = "http://stream.example/live/" + query.getOrDefault("ch", "") + "/index.m3u8";
        if (!streams().contains(url))
            return Reply.json(404, "{\"error\":\"unknown channel\"}");
        String token = Long.toHexString(System.nanoTime()) + Long.toHexString(COUNTER.incrementAndGet());
        long expires = Instant.now().getEpochSecond() + 3600;
        return Reply.json(200, "{\"src\":\"" + (url + "?token=" + token).replace("/", "\\/")
                + "\",\"expires\":" + expires + "}");
    }

    /** Every stream URL played: the lines of streams.txt plus the stations' url and url_alt. */
    private static Set<String> streams() {
        Set<String> set = new LinkedHashSet<>();
        for (String line : read("streams.txt").split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#"))
                set.add(line);
        }
        for (JsonElement s : json(read("stations.json")).getAsJsonObject().getAsJsonArray("stations")) {
            set.add(s.getAsJsonObject().get("url").getAsString());
            set.add(s.getAsJsonObject().get("url_alt").getAsString());
        }
        return set;
    }

    /** A live playlist for a listed .m3u8, its segN.ts segments, or a few audio frames for other listed streams. */
    private static Reply media(String host, String path) {
        String url = "http://" + host + (path.endsWith(";") ? path.substring(0, path.length() - 1) : path);
        Set<String> streams = streams();
        if (streams.contains(url)) {
            if (url.endsWith(".m3u8")) {
                long sequence = System.currentTimeMillis() / 6000;
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n")
                        .append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
                for (long i = sequence; i < sequence + 3; i++)
                    sb.append("#EXTINF:6.000,\nseg").append(i).append(".ts\n");
                return Reply.text(200, "application/vnd.apple.mpegurl", sb.toString());
            }
            if (url.endsWith(".aac"))
                return new Reply(200, "audio/aac", adtsFrames(8));
            return new Reply(200, "audio/mpeg", mp3Frames(8));
        }
        Matcher m = Pattern.compile("(.*/)seg\\d+\\.ts").matcher(url);
        if (m.matches())
            for (String s : streams)
                if (s.endsWith(".m3u8") && s.startsWith(m.group(1)) && s.indexOf('/', m.group(1).length()) < 0)
                    return new Reply(200, "video/mp2t", tsPackets(8));
        return null;
    }

    private static byte[] tsPackets(int count) {
        byte[] b = new byte[188 * count];
        java.util.Arrays.fill(b, (byte) 0xFF);
        for (int i = 0; i < count; i++) { // null packets (PID 0x1FFF)
            b[i * 188] = 0x47;
            b[i * 188 + 1] = 0x1F;
            b[i * 188 + 2] = (byte) 0xFF;
            b[i * 188 + 3] = 0x10;
        }
        return b;
    }

    private static byte[] mp3Frames(int count) {
        byte[] b = new byte[417 * count]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz: silent frames
        for (int i = 0; i < count; i++) {
            b[i * 417] = (byte) 0xFF;
            b[i * 417 + 1] = (byte) 0xFB;
            b[i * 417 + 2] = (byte) 0x90;
            b[i * 417 + 3] = (byte) 0x64;
        }
        return b;
    }

    private static byte[] adtsFrames(int count) {
        int len = 7 + 16; // AAC-LC, 44.1 kHz, stereo: ADTS header and an empty payload
        byte[] b = new byte[len * count];
        for (int i = 0; i < count; i++) {
            int o = i * len;
            b[o] = (byte) 0xFF;
            b[o + 1] = (byte) 0xF1;
            b[o + 2] = 0x50;
            b[o + 3] = (byte) (0x80 | (len >> 11));
            b[o + 4] = (byte) (len >> 3);
            b[o + 5] = (byte) (((len & 7) << 5) | 0x1F);
            b[o + 6] = (byte) 0xFC;
        }
        return b;
    }

    // ---------------------------------------------------------------- files and images

    /** A file under data/sites/HOST/PATH ("/" ending: index.html). */
    private static Reply siteFile(String host, String path) throws IOException {
        File sites = new File(dataDir(), "sites").getCanonicalFile();
        File f = new File(sites, host + (path.endsWith("/") ? path + "index.html" : path)).getCanonicalFile();
        if (!f.toPath().startsWith(sites.toPath()) || !f.isFile())
            return null;
        return new Reply(200, typeOf(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm") || n.endsWith(".php")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".css")) return "text/css; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "text/plain; charset=utf-8";
    }

    private static String guessType(String body) {
        String b = body == null ? "" : body.trim();
        if (b.startsWith("{") || b.startsWith("[")) return "application/json; charset=utf-8";
        if (b.startsWith("<")) return "text/html; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    /** A 32x32 PNG: two colours derived from the path, split on the diagonal. */
    static byte[] png(String path) {
        int size = 32;
        int h = path.hashCode();
        int[] a = {(h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF};
        int[] b = {255 - a[0], 255 - a[1], 255 - a[2]};
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                int[] c = x > y ? a : b;
                raw[i++] = (byte) c[0];
                raw[i++] = (byte) c[1];
                raw[i++] = (byte) c[2];
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- helpers

    private static String read(String name) {
        return readFile(new File(dataDir(), name));
    }

    private static String readFile(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Parses JSON; a top-level "_comment" (the data files' note on what they are) is dropped. */
    private static JsonElement json(String text) {
        JsonElement e = JsonParser.parseString(text);
        if (e.isJsonObject())
            e.getAsJsonObject().remove("_comment");
        return e;
    }

    private static byte[] xor(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        return out;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
