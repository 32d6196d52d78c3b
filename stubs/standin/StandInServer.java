/*
 * Stands in for the servers the game talks to, which are hosts and are not rebuilt: the YQFM
 * framework server (address list, update check and the APK download, login verification, orders,
 * role data, real-name state and check, anti-addiction reports, ad registration query), the
 * framework default channel's H5 server (its pages and /Index/* calls), the YQ SDK server
 * (User/fastReg, Operation/enterApp, Operation/sdkSwitch), the YQ pay server (Cash/cashOut) and
 * WeChat's web API (sns/oauth2/access_token, sns/userinfo, sns/oauth2/refresh_token).
 *
 * One plain HTTP server on 127.0.0.1 (port 18765 unless told otherwise). Every answer is worked
 * out from what the request sent; the static switches below let a test steer the decisions a
 * real server would take (an update on offer, an order's code, anti-addiction, refusals...).
 * Each request is kept, in order, in a log that tests read and clear.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18765;

    // ---- switches a test sets (reset() puts them back) ----

    /** Update check: a packetVersion above the one the game sends puts that version on offer; 0 offers none. */
    public static volatile int latestPacketVersion = 0;
    /** Update check: the offered update is forced (forceStatus 1). */
    public static volatile boolean forceUpdate = false;
    /** The APK served at the update's downloadUrl; null builds one (a small zip) for the version. */
    public static volatile byte[] apkBytes = null;
    /** Size of the APK built when apkBytes is null. */
    public static volatile int apkSize = 256 * 1024;
    /** The APK download answers 404 (a failed download). */
    public static volatile boolean apkMissing = false;

    /** Login verification (YQFMVerify) is refused: code 1, no uid. */
    public static volatile boolean refuseLoginVerify = false;
    /** "interval" in the login verification answer: seconds between the ad registration queries. */
    public static volatile int advQueryIntervalSeconds = 0;
    /** The next N User/fastReg requests are answered with code 4 (the YQ login has lapsed). */
    public static volatile int yqLoginCode4Times = 0;
    /** Non-zero: WeChat's API answers every call with this errcode. */
    public static volatile int wxErrcode = 0;

    /** Order: the order's own code (0 pay, 1 real-name first, 2 top-up limit); null works it out from the user. */
    public static volatile Integer orderCode = null;
    /** Order: a user without real-name verification must verify before paying (order code 1). */
    public static volatile boolean payNeedsRealName = false;
    /** Cash/cashOut refuses the withdraw (code 1). */
    public static volatile boolean refuseWithdraw = false;

    /** Real-name state of a user who never passed the check here: verified or not. */
    public static volatile boolean realNameVerified = false;
    /** Real-name state of a user who never passed the check here: adult or not. */
    public static volatile boolean realNameAdult = false;
    /** getrninfo: forceAuth (real-name verification is compulsory). */
    public static volatile boolean forceRealName = false;
    /** getrninfo: "interval", the anti-addiction report interval in seconds. */
    public static volatile int reportIntervalSeconds = 300;
    /** Anti-addiction report: the answer's code (0 go on, 1 exit, 2 adult, 3 verify or exit); null works it out. */
    public static volatile Integer antiAddictionCode = null;
    /** Anti-addiction report: non-null answers this body as it is (200, text) in place of the JSON answer. */
    public static volatile String antiAddictionBody = null;
    /** Online seconds a day for an unverified (guest) user before the answer is 3. */
    public static volatile int guestLimitSeconds = 3600;
    /** Online seconds a day for a verified minor before the answer is 1. */
    public static volatile int minorLimitSeconds = 5400;
    /** The server's date (getrninfo "date", day of the online-time count, age); null is today. */
    public static volatile LocalDate serverDate = null;

    /** YQFM app key (YQFM_APPKEY); when set, YQFM requests with a wrong sign get code 1. */
    public static volatile String yqfmAppKey = null;
    /** YQ app key (the manifest's AppKey); when set, YQ requests with a wrong sign get code 1. */
    public static volatile String yqAppKey = null;

    /** Operation/sdkSwitch: the feature switches answered ("1" show, "0" hide). */
    public static final Map<String, String> yqSwitches = new ConcurrentHashMap<>();
    /** Default channel: interface states answered as InterfaceStatus at /Index/login ("0" = not yet integrated). */
    public static final Map<String, String> interfaceStatus = new ConcurrentHashMap<>();

    static {
        resetSwitches();
    }

    // ---- the request log ----

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Query and form parameters, in the order they came. */
        public final Map<String, String> params;
        final Map<String, String> headers;
        final String base;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, String base) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.headers = headers;
            this.base = base;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A request header (first value), e.g. "Range"; null when not sent. */
        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        @Override
        public String toString() {
            String range = header("Range");
            return method + " " + path + " " + params + (range != null ? " Range: " + range : "");
        }
    }

    private static final List<Request> LOG = new ArrayList<>();

    /** All requests since the last clear, oldest first. */
    public static List<Request> requests() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /** The requests whose path ends with pathEnd (e.g. "/yqfm/auth", "User/fastReg"). */
    public static List<Request> requests(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The latest request whose path ends with pathEnd, or null. */
    public static Request lastRequest(String pathEnd) {
        List<Request> found = requests(pathEnd);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Waits up to timeoutMs for a request whose path ends with pathEnd (one already logged counts). */
    public static Request awaitRequest(String pathEnd, long timeoutMs) throws InterruptedException {
        // java.time's clock: Robolectric swaps System.currentTimeMillis for its paused clock in code it loads
        Clock clock = Clock.systemUTC();
        long end = clock.millis() + timeoutMs;
        synchronized (LOG) {
            while (true) {
                for (Request request : LOG) {
                    if (request.path.endsWith(pathEnd)) {
                        return request;
                    }
                }
                long left = end - clock.millis();
                if (left <= 0) {
                    return null;
                }
                LOG.wait(left);
            }
        }
    }

    public static void clearRequests() {
        synchronized (LOG) {
            LOG.clear();
        }
    }

    /** The log as text, one request a line. */
    public static String logText() {
        StringBuilder text = new StringBuilder();
        for (Request request : requests()) {
            text.append(request).append('\n');
        }
        return text.toString();
    }

    // ---- lifecycle ----

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;

    private StandInServer() {
    }

    public static void start() throws IOException {
        start(DEFAULT_PORT);
    }

    /** Starts the server on 127.0.0.1:port; a server already running on that port is kept. */
    public static synchronized void start(int listenPort) throws IOException {
        if (server != null) {
            if (port == listenPort) {
                return;
            }
            stop();
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort), 0);
        created.createContext("/", StandInServer::handle);
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "standin-http");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.start();
        server = created;
        port = created.getAddress().getPort();
        System.out.println("[standin] listening on " + baseUrl());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            System.out.println("[standin] stopped");
        }
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + (port == 0 ? DEFAULT_PORT : port);
    }

    /** Puts every switch back, forgets what the servers learnt (users, counts) and clears the log. */
    public static void reset() {
        resetSwitches();
        YqfmApi.clear();
        YqApi.clear();
        clearRequests();
    }

    private static void resetSwitches() {
        latestPacketVersion = 0;
        forceUpdate = false;
        apkBytes = null;
        apkSize = 256 * 1024;
        apkMissing = false;
        refuseLoginVerify = false;
        advQueryIntervalSeconds = 0;
        yqLoginCode4Times = 0;
        wxErrcode = 0;
        orderCode = null;
        payNeedsRealName = false;
        refuseWithdraw = false;
        realNameVerified = false;
        realNameAdult = false;
        forceRealName = false;
        reportIntervalSeconds = 300;
        antiAddictionCode = null;
        antiAddictionBody = null;
        guestLimitSeconds = 3600;
        minorLimitSeconds = 5400;
        serverDate = null;
        yqfmAppKey = null;
        yqAppKey = null;
        yqSwitches.clear();
        yqSwitches.put("confirm", "1");
        yqSwitches.put("customer", "1");
        yqSwitches.put("community", "1");
        yqSwitches.put("close", "1");
        yqSwitches.put("quickGame", "0");
        yqSwitches.put("loginRealName", "1");
        interfaceStatus.clear();
    }

    static LocalDate today() {
        LocalDate date = serverDate;
        return date != null ? date : LocalDate.now();
    }

    // ---- HTTP ----

    /** What a handler answers. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", Codec.json(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {"code":0,"data":data} */
    static Reply ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("data", data);
        return Reply.json(answer);
    }

    /** {"code":code,"data":{"msg":msg}} (the SDKs read the message from data.msg) */
    static Reply fail(int code, String msg) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg", msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("data", data);
        return Reply.json(answer);
    }

    /** The answer to a request whose signature does not hold, or null when it holds or is not checked. */
    static Reply badSign(Request request, String appKey) {
        if (appKey == null) {
            return null;
        }
        String sent = request.param("sign");
        if (sent != null && sent.equalsIgnoreCase(Codec.sign(request.params, appKey))) {
            return null;
        }
        return fail(1, "签名错误");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
                }
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = headers.get("content-type");
            if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = headers.get("host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, headers, base);
            synchronized (LOG) {
                LOG.add(request);
                LOG.notifyAll();
            }
            System.out.println("[standin] " + request);

            Reply reply = YqfmApi.route(request);
            if (reply == null) {
                reply = YqApi.route(request);
            }
            if (reply == null) {
                reply = Reply.text(404, "no such address: " + request.path);
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, Reply.text(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            out.set(header.getKey(), header.getValue());
        }
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            out.set("Content-Length", String.valueOf(reply.body.length));
            exchange.sendResponseHeaders(reply.status, -1);
            return;
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream stream = exchange.getResponseBody();
            stream.write(reply.body);
            stream.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // not percent-encoded (the address list's query is joined as it is)
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
