// Stand-in for the servers the SDK talks to, which can't be had here: the config server, the
// speed-test servers (latency, download, upload), the data server that takes stored rows and the
// daily report, and the video page and media. One HTTP server on 127.0.0.1 (the JDK's
// com.sun.net.httpserver), started by the tests and by the README's start command; the system
// property com.raltatia.datacollection.server points the SDK at baseUrl().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public final class DataServer {
    public static final String PATH = "/android/v3/";
    /** The row uploads, by the suffix the SDK posts them to. */
    static final String[] UPLOADS = {"core", "session", "report", "speed", "wifiscan", "video", "udp", "daily"};
    /** The media file: an MP4 header (20 s, 640 x 360) before random bytes standing for the frames. */
    static final byte[] MEDIA = clip();
    /** A download stops after this many bytes even if the client keeps reading. */
    static final long DOWNLOAD_LIMIT = 512L * 1024 * 1024;

    private static byte[] clip() {
        byte[] frames = new byte[256 * 1024];
        new Random(1).nextBytes(frames);
        // version 0 boxes: the timescale and duration of the movie, the size of the track (16.16)
        byte[] mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, 20000).array();
        byte[] tkhd = ByteBuffer.allocate(84).putInt(76, 640 << 16).putInt(80, 360 << 16).array();
        return box("", box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII)),
                box("moov", box("mvhd", mvhd), box("trak", box("tkhd", tkhd))), box("mdat", frames));
    }

    /** An MP4 box of the parts; with no type just the parts one after another. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        if (!type.isEmpty()) {
            out.write(ByteBuffer.allocate(8).putInt(size).put(type.getBytes(StandardCharsets.US_ASCII)).array(), 0, 8);
        }
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private final HttpServer server;
    /** Each upload that arrived: the path it was posted to and the JSON it carried. */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final AtomicLong uploadedBytes = new AtomicLong();
    public final AtomicLong downloadedBytes = new AtomicLong();
    /** While set, row uploads are answered 503 and not kept. */
    public volatile boolean refuseUploads;
    /** While set, the config is answered 503. */
    public volatile boolean refuseConfig;
    /** While set, uploads are kept as they arrive but answered only once it counts down. */
    public volatile CountDownLatch answerUploadsAfter;
    /** The video test that the config asks the rounds to run (its table name); none while null. */
    public volatile String videoTest;

    private DataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(PATH + "config", this::config);
        server.createContext(PATH + "latency", exchange -> answer(exchange, 204, new byte[0], "text/plain"));
        server.createContext(PATH + "download", this::download);
        server.createContext(PATH + "upload", this::upload);
        server.createContext(PATH + "video/page", this::videoPage);
        server.createContext(PATH + "video/clip.mp4", this::media);
        for (String upload : UPLOADS) {
            server.createContext(PATH + upload, exchange -> rows(exchange, upload));
        }
        server.start();
    }

    /** Starts a server on the port, or on a free one for 0. */
    public static DataServer start(int port) throws IOException {
        return new DataServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** The uploads that arrived at one suffix. */
    public List<Received> receivedAt(String suffix) {
        List<Received> list = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.suffix.equals(suffix)) {
                list.add(r);
            }
        }
        return list;
    }

    private void config(HttpExchange exchange) throws IOException {
        if (refuseConfig) {
            answer(exchange, 503, new byte[0], "text/plain");
            return;
        }
        try {
            String base = baseUrl();
            JSONObject sdk = new JSONObject().put("id", 1).put("coreEnabled", true).put("speedCellEnabled", true)
                    .put("speedWifiEnabled", true).put("useFusedLocationProvider", true).put("wifiScanEnabled", true)
                    .put("wifiScanInterval", 15 * 60 * 1000)
                    .put("location", new JSONObject().put("interval", 60000).put("fastestInterval", 10000))
                    .put("video", new JSONObject().put("minBufferMs", 2500).put("maxBufferMs", 10000)
                            .put("bufferForPlaybackMs", 1000).put("bufferForPlaybackAfterRebufferMs", 2000)
                            .put("pageUrl", base + "video/page?id=%s").put("pageId", "clip")
                            .put("test", videoTest).put("quality", "HD").put("playMillis", 2000));
            JSONObject speed = new JSONObject().put("testId", 1).put("pingCount", 3).put("manualPingCount", 5)
                    .put("downloadCount", 2).put("manualDownloadCount", 2).put("pingInterval", 10).put("uploadSize", 0);
            JSONArray standard = new JSONArray()
                    .put(stage("LATENCY", server("local", base + "latency", false)))
                    .put(stage("DOWNLOAD", server("local", base + "download", false)))
                    .put(stage("UPLOAD", server("local", base + "upload", true)));
            JSONObject config = new JSONObject().put("sdk", sdk).put("speed", speed)
                    .put("stages", new JSONObject().put("STANDARD", standard));
            answer(exchange, 200, config.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (JSONException e) {
            answer(exchange, 500, new byte[0], "text/plain");
        }
    }

    private static JSONObject stage(String name, JSONObject server) throws JSONException {
        return new JSONObject().put("stage", name).put("servers", new JSONArray().put(server));
    }

    private static JSONObject server(String name, String url, boolean chunked) throws JSONException {
        return new JSONObject().put("name", name).put("url", url).put("chunked", chunked);
    }

    /** Streams random bytes until the client stops reading or the limit is reached. */
    private void download(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 0);
        byte[] chunk = new byte[64 * 1024];
        new Random().nextBytes(chunk);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long sent = 0; sent < DOWNLOAD_LIMIT; sent += chunk.length) {
                out.write(chunk);
                downloadedBytes.addAndGet(chunk.length);
            }
        } catch (IOException e) {
            // The client stopped reading: the download is over.
        }
    }

    /** Reads the whole body, fixed-length or chunked, and answers how much arrived. */
    private void upload(HttpExchange exchange) throws IOException {
        long count = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                count += read;
            }
        } catch (IOException e) {
            // The client stopped writing.
        }
        uploadedBytes.addAndGet(count);
        answer(exchange, 200, ("received " + count).getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** Keeps a batch of rows or a daily report after checking it is JSON of the SDK's shape. */
    private void rows(HttpExchange exchange, String suffix) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, new byte[0], "text/plain");
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        if (refuseUploads) {
            answer(exchange, 503, new byte[0], "text/plain");
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (!json.has("installation") || json.optJSONArray("reports") == null) {
                answer(exchange, 400, new byte[0], "text/plain");
                return;
            }
            received.add(new Received(suffix, json));
            CountDownLatch release = answerUploadsAfter;
            if (release != null) {
                release.await(20, TimeUnit.SECONDS);
            }
            answer(exchange, 200, new byte[0], "text/plain");
        } catch (JSONException | InterruptedException e) {
            answer(exchange, 400, new byte[0], "text/plain");
        }
    }

    /** A page with an SD and an HD media link, as the video test looks for them. */
    private void videoPage(HttpExchange exchange) throws IOException {
        String media = baseUrl() + "video/clip.mp4";
        String page = "<html><script>var video = {\"sd\":\"" + media + "?q=sd_src_no_ratelimit\","
                + "\"hd\":\"" + media + "?q=hd_src_no_ratelimit\"};</script></html>";
        answer(exchange, 200, page.getBytes(StandardCharsets.UTF_8), "text/html");
    }

    /** The media file, whole or the byte range asked for. */
    private void media(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = MEDIA.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + MEDIA.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = java.util.Arrays.copyOfRange(MEDIA, from, to + 1);
        answer(exchange, status, part, "video/mp4");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One upload as it arrived. */
    public static final class Received {
        public final String suffix;
        public final JSONObject json;

        Received(String suffix, JSONObject json) {
            this.suffix = suffix;
            this.json = json;
        }
    }
}
