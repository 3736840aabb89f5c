// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers
// NetTool's calls from in-memory users, codes, works and likes, with the works' files kept in a folder
// and the banner data read from stubs/server/data (relative to the project folder, or -Dbackend.data).
// Run it alone with:  java -cp <classes>:<gson.jar> backend.Server [port] [folder]
// Answers are JSON with a "code": 200 when done. A wrong login code answers HTTP 200 with code 400;
// a wrong token answers HTTP 401, an unknown work 404, another user's work 403, bad parameters 400.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server implements HttpHandler {
    public static final int DEFAULT_PORT = 18365;
    private static Server running;

    /** Server settings: the current app version and where to get it. */
    public volatile String version = System.getProperty("backend.version", "1.0");
    public volatile String downloadUrl;
    /** When set, every call is answered with this page instead, as a network's login page answers. */
    public volatile String page;

    private final HttpServer http;
    private final File folder;
    private final File data = new File(System.getProperty("backend.data", "stubs/server/data"));
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Work> works = new ArrayList<>();
    private int nextId = 1;

    private static class User {
        String token = UUID.randomUUID().toString();
        String nickname = "";
        String photo = "";
    }

    private static class Work {
        int id, imageHeight, imageWidth, videoHeight, videoWidth;
        long uploadTime;
        User owner;
        String image, video;
        boolean square;
        Set<User> likers = new HashSet<>();
    }

    private static class Answer extends Exception {
        final int status, code;

        Answer(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public Server(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        // The server binds to the loopback address only, so unlike the real backend it answers
        // only calls made on the same machine.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        downloadUrl = System.getProperty("backend.downloadUrl", "http://127.0.0.1:" + port + "/data/app.apk");
    }

    /** Starts a fresh server (stopping the one running) and returns it. */
    public static synchronized Server start(int port, File folder) throws IOException {
        stop();
        for (int tries = 1; running == null; tries++) {
            try {
                running = new Server(port, folder);
            } catch (BindException e) { // a stopped server's port is freed a moment after stop()
                if (tries == 50) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        running.http.start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last code sent to the phone (there is no SMS), or null. */
    public static synchronized String lastCode(String phone) {
        synchronized (running) {
            return running.codes.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : "target/server-files");
        start(port, folder);
        System.out.println("backend listening on http://127.0.0.1:" + port + "/, files in " + folder);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (page != null) {
                body = page.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("files/") || path.startsWith("data/")) {
                File dir = path.startsWith("files/") ? folder : data;
                File file = new File(dir, new File(path).getName());
                if (!file.isFile()) {
                    throw new Answer(404, 404, "no such file");
                }
                body = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readParams(exchange, params, files);
                synchronized (this) {
                    body = gson.toJson(answer(path, params, files)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Answer e) {
            status = e.status;
            body = gson.toJson(map("code", e.code, "msg", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = gson.toJson(map("code", 400, "msg", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> p, Map<String, byte[]> files) throws Answer, IOException {
        switch (path) {
            case "version":
                return ok(map("data", map("num", version, "url", downloadUrl)));
            case "banner":
                String banner = new String(Files.readAllBytes(new File(data, "banner.json").toPath()), StandardCharsets.UTF_8);
                return ok(map("data", gson.fromJson(banner, Object.class)));
            case "home":
            case "square":
                return map("code", 200, "result", feed(p));
            case "code":
                if (!p.get("phone").matches("\\d{11}")) {
                    throw new Answer(400, 400, "wrong phone number");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phone"), code);
                // The code goes only to this console line and to codes, where lastCode reads it;
                // no text message reaches the phone.
                System.out.println("backend: code for " + p.get("phone") + " is " + code);
                return map("code", 200);
            case "login":
                if (p.get("code").isEmpty() || !p.get("code").equals(codes.get(p.get("phone")))) {
                    return map("code", 400, "msg", "wrong code");
                }
                codes.remove(p.get("phone"));
                return ok(map("token", login("phone:" + p.get("phone")).token));
            case "wechat":
                if (p.get("code").isEmpty()) {
                    return map("code", 400, "msg", "no auth code");
                }
                // the WeChat stand-in's code begins with the WeChat user it stands for: "<user>.<nonce>"
                return ok(map("token", login("wechat:" + p.get("code").split("\\.")[0]).token));
            case "setuserinfo":
                User edited = user(p);
                edited.nickname = p.get("nickname");
                if (files.containsKey("photo")) {
                    edited.photo = "files/head-" + UUID.randomUUID() + ".jpeg";
                    Files.write(new File(folder, new File(edited.photo).getName()).toPath(), files.get("photo"));
                }
                // falls through: answers with the user's info
            case "userinfo":
                User user = user(p);
                return ok(map("userInfo", map("photo", user.photo, "nickname", user.nickname)));
            case "artset":
                List<Object> own = new ArrayList<>();
                User owner = user(p);
                for (Work work : newestFirst()) {
                    if (work.owner == owner) {
                        own.add(map("id", work.id, "square", work.square ? "1" : "0", "uploadTime", work.uploadTime,
                                "photo", photo(work), "video", map("url", "files/" + work.video)));
                    }
                }
                return ok(map("data", own));
            case "like":
                Work liked = work(p, false);
                User liker = user(p);
                if (!liked.likers.remove(liker)) {
                    liked.likers.add(liker);
                }
                return ok(map("liked", liked.likers.contains(liker) ? 1 : 0, "liked_num", liked.likers.size()));
            case "publish":
                Work published = work(p, true);
                published.square = !published.square;
                return ok(map("square", published.square ? "1" : "0"));
            case "delete":
                Work deleted = work(p, true);
                works.remove(deleted);
                new File(folder, deleted.image).delete();
                new File(folder, deleted.video).delete();
                return map("code", 200);
            case "upload":
                return ok(map("id", "" + upload(user(p), p, files).id));
            default:
                throw new Answer(404, 404, "no such call");
        }
    }

    private List<Object> feed(Map<String, String> p) throws Answer {
        User caller = p.containsKey("token") ? user(p) : null;
        List<Work> published = new ArrayList<>();
        for (Work work : newestFirst()) {
            if (work.square) {
                published.add(work);
            }
        }
        int size = Integer.parseInt(p.get("size"));
        int from = Math.max(0, (Integer.parseInt(p.get("page")) - 1) * size);
        List<Object> page = new ArrayList<>();
        for (Work work : published.subList(Math.min(from, published.size()), Math.min(from + size, published.size()))) {
            page.add(map("id", work.id, "liked", work.likers.contains(caller) ? 1 : 0, "liked_num", work.likers.size(),
                    "user", map("photo", work.owner.photo), "photo", photo(work), "video", map("url", "files/" + work.video)));
        }
        return page;
    }

    private Work upload(User owner, Map<String, String> p, Map<String, byte[]> files) throws IOException, Answer {
        if (!files.containsKey("image") || !files.containsKey("video")) {
            throw new Answer(400, 400, "image and video are needed");
        }
        Work work = new Work();
        work.owner = owner;
        work.imageHeight = Integer.parseInt(p.get("imageHeight"));
        work.imageWidth = Integer.parseInt(p.get("imageWidth"));
        work.videoHeight = Integer.parseInt(p.get("videoHeight"));
        work.videoWidth = Integer.parseInt(p.get("videoWidth"));
        work.uploadTime = Long.parseLong(p.get("createTime")) / 1000;
        work.id = nextId++;
        work.image = work.id + ".jpeg";
        work.video = work.id + ".mp4";
        Files.write(new File(folder, work.image).toPath(), files.get("image"));
        Files.write(new File(folder, work.video).toPath(), files.get("video"));
        works.add(work);
        return work;
    }

    private User login(String account) {
        User user = accounts.get(account);
        if (user == null) {
            user = new User();
            accounts.put(account, user);
            tokens.put(user.token, user);
        }
        return user;
    }

    private User user(Map<String, String> p) throws Answer {
        User user = tokens.get(p.get("token"));
        if (user == null) {
            throw new Answer(401, 401, "wrong token");
        }
        return user;
    }

    private Work work(Map<String, String> p, boolean own) throws Answer {
        User user = user(p);
        for (Work work : works) {
            if (("" + work.id).equals(p.get("id"))) {
                if (own && work.owner != user) {
                    throw new Answer(403, 403, "not your work");
                }
                return work;
            }
        }
        throw new Answer(404, 404, "no such work");
    }

    private List<Work> newestFirst() {
        List<Work> list = new ArrayList<>(works);
        java.util.Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> photo(Work work) {
        return map("url", "files/" + work.image, "height", work.imageHeight, "width", work.imageWidth);
    }

    private static Map<String, Object> ok(Object result) {
        return map("code", 200, "result", result);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Query, form and multipart parameters; multipart file parts go into files. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + attribute(type, "boundary");
        for (int at = text.indexOf(boundary); at >= 0 && !text.startsWith("--", at + boundary.length()); ) {
            int content = text.indexOf("\r\n\r\n", at) + 4;
            int end = text.indexOf("\r\n" + boundary, content);
            String headers = text.substring(at, content);
            byte[] value = Arrays.copyOfRange(body, content, end);
            if (attribute(headers, "filename") != null) {
                files.put(attribute(headers, "name"), value);
            } else {
                params.put(attribute(headers, "name"), new String(value, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
    }

    private static String attribute(String header, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=\"?([^\";\r\n]*)").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
