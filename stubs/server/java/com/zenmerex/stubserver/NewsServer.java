// Stand-in news server: a small working replacement for the app's news server (JDK HttpServer, reached as an HTTP proxy).
package com.zenmerex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Serves both of the app's interfaces (HTTP_API and HTTP_API_HOME) from the data files in
 * stubs/server/data, on a loopback port. The app reaches it as an HTTP proxy
 * ({@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT}), so requests arrive as
 * {@code GET http://dx.newsportal.example/mcp/news/chnl?...}; plain paths work too. API calls are
 * routed by the last path segments ({@code /mcp/news/list} or {@code /mcp/news_list}); images
 * ({@code /img/NAME}), uploaded icons ({@code /icon/NAME}) and simple web pages ({@code /about},
 * {@code /share/ID.html}, {@code /page/ID.html}, {@code /error...}) are served on any host, and
 * so is the update package that sys_checkupdate names ({@code .../NAME.apk}). Every start begins
 * again from the data files; all state stays in memory.
 */
public final class NewsServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final NewsStore store;

    private NewsServer(HttpServer http, ExecutorService pool, NewsStore store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data in {@link #defaultDataDir()}. */
    public static NewsServer start(int port) {
        return start(port, defaultDataDir());
    }

    public static NewsServer start(final int port, File dataDir) {
        final NewsStore store = new NewsStore(dataDir);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        // Started from a daemon thread so that the server's own dispatcher thread is a daemon too
        // and never keeps a test JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                    ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                        private final AtomicInteger n = new AtomicInteger();

                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "news-server-" + n.incrementAndGet());
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    NewsServer server = new NewsServer(http, pool, store);
                    http.createContext("/", new HttpHandler() {
                        @Override
                        public void handle(HttpExchange ex) throws IOException {
                            server.handle(ex);
                        }
                    });
                    http.setExecutor(pool);
                    http.start();
                    result.set(server);
                } catch (IOException e) {
                    result.set(e);
                }
            }
        }, "news-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in news server", e);
        }
        Object r = result.get();
        if (r instanceof IOException) {
            throw new UncheckedIOException("stand-in news server: cannot listen on port " + port, (IOException) r);
        }
        return (NewsServer) r;
    }

    /**
     * The data folder: the system property {@code newsserver.data} if set, else
     * {@code stubs/server/data} under the working directory or one of its parents.
     */
    public static File defaultDataDir() {
        String prop = System.getProperty("newsserver.data");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File cand = new File(d, "stubs/server/data");
            if (new File(cand, "server.json").isFile()) {
                return cand;
            }
        }
        return new File(dir, "stubs/server/data");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ accessors for tests

    /** The app_key and app_secret of the server's config (the same as the app's settings). */
    public String appKey() {
        return store.appKey;
    }

    public String appSecret() {
        return store.appSecret;
    }

    /** The signature the server expects for these parameters ({@code sign} itself is ignored). */
    public static String sign(Map<String, String> params, String secret) {
        return NewsStore.sign(params, secret);
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Stored feedback texts, oldest first. */
    public List<String> feedback() {
        return store.feedback();
    }

    /** Stored push registration ids, in order of arrival. */
    public List<String> pushIds() {
        return store.pushIds();
    }

    /** The uid a push id was registered under (the session user at the time), or null. */
    public String pushIdUser(String pushId) {
        return store.pushIdUser(pushId);
    }

    /** Endpoint keys of all API calls received, in order (e.g. "news_chnl", "news_list"). */
    public List<String> requests() {
        return store.requests();
    }

    /** An info's comments as the API sends them, newest first (digg counts, quotes, ...). */
    public JsonArray comments(String infoid) {
        return store.comments(infoid);
    }

    /** Bullets stored for a video's uricode, each {uricode, infoid, c, m}. */
    public JsonArray bullets(String uricode) {
        return store.bullets(uricode);
    }

    /** An info as the list endpoints send it (pageview, share counts, repcount, ...), or null. */
    public JsonObject info(String infoid) {
        return store.info(infoid);
    }

    /** The user of a session token as user_center sends it, or null. */
    public JsonObject user(String token) {
        return store.user(token);
    }

    /** The live update offer sys_checkupdate sends ({version, url, content, force, filesize}); tests may change it. */
    public JsonObject update() {
        return store.update();
    }

    /** The user bound to a phone number, or null. */
    public JsonObject userByPhone(String phone) {
        return store.userByPhone(phone);
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String s) {
            return new Reply(status, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            StubRequest req = StubRequest.read(ex);
            reply = route(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, NewsStore.envelope(500, "服务器内部错误：" + e, "", new JsonObject()));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(StubRequest req) {
        if ("CONNECT".equals(req.method)) {
            return new Reply(405, "text/plain; charset=UTF-8", "CONNECT is not supported".getBytes(StandardCharsets.UTF_8));
        }
        String key = NewsStore.endpointKey(req.segments);
        if (key != null) {
            return Reply.json(200, store.api(key, req));
        }
        List<String> s = req.segments;
        String last = s.isEmpty() ? "" : s.get(s.size() - 1);
        String first = s.isEmpty() ? "" : s.get(0);
        if (first.equals("img") && s.size() == 2) {
            return file(new File(new File(store.dataDir, "img"), last));
        }
        if (first.equals("icon") && s.size() == 2) {
            byte[] b = store.icon(last);
            return b == null ? notFound() : new Reply(200, last.endsWith(".png") ? "image/png" : last.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
        }
        if (last.endsWith(".apk")) {
            byte[] apk = store.updatePackage(last);
            return apk == null ? notFound() : new Reply(200, "application/vnd.android.package-archive", apk);
        }
        if (last.equals("about")) {
            return Reply.html(200, page("关于临江新闻", "<p>临江新闻客户端，为您提供本地要闻、视频、图集与音频节目。</p>"
                    + "<p>本页由替身新闻服务器提供。</p>"));
        }
        if (last.toLowerCase(Locale.ROOT).startsWith("error")) {
            return Reply.html(200, page("暂不支持的内容", "<p>当前版本暂不支持打开此内容（model "
                    + esc(req.param("model")) + "，id " + esc(req.param("id")) + "），请升级到最新版本。</p>"));
        }
        if ((s.contains("share") || s.contains("page")) && last.endsWith(".html")) {
            String id = last.substring(0, last.length() - ".html".length());
            JsonObject info = store.pageInfo(id);
            if (info != null) {
                String img = NewsStore.str(info, "image");
                return Reply.html(200, page(NewsStore.str(info, "title"), "<p>" + esc(NewsStore.str(info, "desc")) + "</p>"
                        + (img.isEmpty() ? "" : "<p><img src=\"" + esc(img) + "\" alt=\"\"></p>")));
            }
        }
        if (first.equals("mcp")) {
            return Reply.json(404, NewsStore.envelope(NewsStore.E_NO_API, "接口不存在：" + req.path, "", new JsonObject()));
        }
        return notFound();
    }

    private String page(String title, String body) {
        return store.pageTmpl.replace("{{title}}", esc(title)).replace("{{body}}", body);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(File f) {
        if (!f.isFile()) {
            return notFound();
        }
        try {
            String n = f.getName().toLowerCase(Locale.ROOT);
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                    : n.endsWith(".gif") ? "image/gif" : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return notFound();
        }
    }

    /** {@code NewsServer [port [dataDir]]}: starts the server (port 0 = free) and prints its port. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
        NewsServer server = start(port, data);
        System.out.println("Stand-in news server listening on 127.0.0.1:" + server.port()
                + " (data " + data.getAbsolutePath() + ")");
        System.out.println("Use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
