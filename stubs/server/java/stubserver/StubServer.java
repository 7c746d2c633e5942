package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Req.Handler;
import stubserver.Store.Row;

/**
 * Replacement for the app's backend server (the original can't be had). It answers every API path
 * of api/APIClient from in-memory state, stores and serves the files the OSS stand-in uploads (PUT
 * and GET on any path that is not *.do or *.html), serves the page URLs and the update APK.
 * Start on its own: {@code java -cp <classes>:gson.jar stubserver.StubServer [port]}; tests use
 * {@link #start(int)}.
 */
public final class StubServer {
    static final String APK_PATH = "/download/originality.apk";
    private static final String JSON = "application/json; charset=UTF-8";

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Paths anyone may call, and paths that need the user of the "userId" header. */
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> member = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        UserApi.register(this, store);
        WorksApi.register(this, store);
        OrderApi.register(this, store);
        store.files.put(APK_PATH, apk());
        store.fileTypes.put(APK_PATH, "application/vnd.android.package-archive");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port from args[0], else system property stubserver.port, else 8123; runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8123);
        StubServer s = start(port);
        System.out.println("stub server listening on " + s.getBaseUrl());
    }

    /** Starts a server on localhost; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code issued for a phone number or e-mail address, or null. */
    public String lastCode(String phoneOrEmail) {
        synchronized (store) {
            Object[] c = store.codes.get(phoneOrEmail);
            return c == null ? null : (String) c[0];
        }
    }

    /** Marks an order (orderNo of a create/pay answer) paid, as Alipay's notice would. */
    public void markPaid(String orderNo) {
        synchronized (store) {
            store.markPaid(orderNo);
        }
    }

    /** Offers versionCode as the newest app version from now on, as publishing a release would. */
    public void publishVersion(int versionCode) {
        synchronized (store) {
            store.versionCode = versionCode;
        }
    }

    /** The text of the last feedback sent, or null. */
    public String lastFeedback() {
        synchronized (store) {
            return store.feedbacks.isEmpty() ? null : store.feedbacks.get(store.feedbacks.size() - 1).s("content");
        }
    }

    /** The reason codes of the reports filed against a feed item, oldest first. */
    public List<String> reportCodes(String itemId) {
        synchronized (store) {
            List<String> codes = new ArrayList<>();
            for (Row report : store.reports) {
                if (report.s("id").equals(itemId)) {
                    codes.add(report.s("code"));
                }
            }
            return codes;
        }
    }

    void open(String path, Handler h) {
        open.put(path, h);
    }

    void member(String path, Handler h) {
        member.put(path, h);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.endsWith(".html")) {
                String html = page(path, parse(ex.getRequestURI().getRawQuery(), new HashMap<>()));
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                        (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (!path.endsWith(".do") && "PUT".equals(method)) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                synchronized (store) {
                    store.files.put(path, body);
                    store.fileTypes.put(path, type == null ? "application/octet-stream" : type);
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                ex.sendResponseHeaders(200, -1);
            } else if (!path.endsWith(".do") && "GET".equals(method)) {
                byte[] body;
                String type;
                synchronized (store) {
                    // an image-processing suffix (key@100w|...) is served as the plain object
                    if (!store.files.containsKey(path) && path.contains("@")) {
                        // A stored object is returned byte for byte, with nothing applied from the
                        // @ parameters. OSS image processing would scale or convert the image
                        // before sending it.
                        path = path.substring(0, path.indexOf('@'));
                    }
                    // the app signs a display URL by dropping only its host, so the bucket comes twice
                    if (!store.files.containsKey(path) && path.startsWith("/" + Store.BUCKET + "/" + Store.BUCKET + "/")) {
                        path = path.substring(Store.BUCKET.length() + 1);
                    }
                    body = store.files.get(path);
                    type = store.fileTypes.get(path);
                }
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, 200, type, body);
                }
            } else {
                api(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("urlencoded")) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        Row resp;
        synchronized (store) {
            Row user = store.users.get(ex.getRequestHeaders().getFirst("userId"));
            Req r = new Req(params, host == null ? "localhost:" + getPort() : host, user);
            try {
                Handler h = member.get(path);
                if (h != null) {
                    resp = user == null ? Req.noLogin() : h.handle(r);
                } else if ((h = open.get(path)) != null) {
                    resp = h.handle(r);
                } else {
                    resp = Req.fail("接口不存在：" + path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                resp = Req.fail("服务器处理出错，请稍后再试");
            }
        }
        send(ex, 200, JSON, gson.toJson(resp).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String form, Map<String, String> into) {
        if (form != null) {
            for (String pair : form.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return into;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The small pages APIClient links to; null for an unknown page. */
    private String page(String path, Map<String, String> query) {
        String title;
        String body;
        switch (path) {
            case "/app_service.html":
                title = "用户服务协议";
                body = "<p>使用本应用登记的作品须为您本人原创或已获授权。</p><p>我们仅在提供存证、版权、专利及商标服务所需的范围内使用您的信息。</p>";
                break;
            case "/app_score.html":
                title = "积分规则";
                body = "<p>每日首次登录：+" + Store.LOGIN_SCORE + " 积分</p><p>发布作品到发现：+" + Store.PUBLISH_SCORE + " 积分</p>";
                break;
            case "/app_common_problem.html":
                title = "常见问题";
                body = "<p>问：什么是作品存证？</p><p>答：将作品的文件指纹（MD5）与登记时间一并保存，作为原创的证明。</p>"
                        + "<p>问：订单如何支付？</p><p>答：在“我的订单”中选择待付款订单，通过支付宝付款。</p>";
                break;
            case "/app_laws.html":
                title = "法律责任";
                body = "<p>用户对其上传作品的合法性负责；侵犯他人权利的，由用户自行承担法律责任。</p>";
                break;
            case "/business/community/community_detail.html":
                title = "作品详情";
                synchronized (store) {
                    Row item = store.feed.get(query.get("ciden"));
                    Row owner = item == null ? null : store.users.get(item.s("userid"));
                    body = item == null ? "<p>作品不存在或已删除</p>"
                            : "<h3>" + esc(owner == null ? "" : owner.s("nickName")) + "</h3><p>" + esc(item.s("description")) + "</p>";
                }
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format(Locale.ROOT, "%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small zip laid out like an APK, served as the update download. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.pelrenia.originalitytreasure\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
